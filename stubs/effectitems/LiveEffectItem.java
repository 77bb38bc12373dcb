package effectitems;

/**
 * Stand-in for the live-effect library's effect item, which can't be had here: it carries only
 * the effect's name.
 */
public class LiveEffectItem {
    private final String name;

    public LiveEffectItem(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}

package effectitems;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the live-effect library's catalogue, which can't be had here: a fixed list of
 * named effects, "none" first.
 */
public class LiveEffectItemLoader {
    private static final String[] NAMES = {"none", "rose2", "peach_blossom1", "effect_3", "effect_4",
            "effect_5", "effect_6", "effect_7", "effect_8", "effect_9"};

    public static List<LiveEffectItem> getItems() {
        List<LiveEffectItem> items = new ArrayList<>();
        for (String name : NAMES) {
            items.add(new LiveEffectItem(name));
        }
        return items;
    }

    /**
     * The item of that name, or null for a name the catalogue does not hold.
     */
    public static LiveEffectItem getItem(String name) {
        for (String n : NAMES) {
            if (n.equals(name)) {
                return new LiveEffectItem(n);
            }
        }
        return null;
    }
}

package geometry;

import android.content.Context;

import app.effects.RayBackground;
import app.effects.ScatterBitmapEffect;
import app.effects.ShwirlCircleRenderer;

/**
 * Makes the base layer that some effects draw over or cut up: a creator of one of the effects
 * whose own defaults need no base layer. The call names are one method.
 */
public class ConfigHelper {

    private static ConfigHelper instance;

    private final Context context;

    private ConfigHelper(Context context) {
        this.context = context;
    }

    public static synchronized ConfigHelper getInstance(Context context) {
        if (instance == null) {
            instance = new ConfigHelper(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * A new base layer; settingsJson null gives random settings. It saves no parallax frames of
     * its own.
     */
    public BitmapCreator load(String settingsJson) {
        BitmapCreator creator;
        switch (RandomUtils.randomInt(0, 2)) {
            case 0:
                creator = new RayBackground(context, settingsJson);
                break;
            case 1:
                creator = new ShwirlCircleRenderer(context, settingsJson);
                break;
            default:
                creator = new ScatterBitmapEffect(context, settingsJson);
                break;
        }
        creator.enabledFlag = false;
        return creator;
    }

    public BitmapCreator getCreator(String settingsJson) {
        return load(settingsJson);
    }

    public BitmapCreator getDefault(String settingsJson) {
        return load(settingsJson);
    }

    public BitmapCreator createBaseCreator(String settingsJson) {
        return load(settingsJson);
    }

    public BitmapCreator getDefaultColors(String settingsJson) {
        return load(settingsJson);
    }

    public BitmapCreator loadOptions(String settingsJson) {
        return load(settingsJson);
    }
}

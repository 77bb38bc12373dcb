package prefs;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.io.File;
import java.util.List;

/**
 * Keeps a list of wallpaper paths in shared preferences: the count under "<key>_size" and each
 * entry under "<key>_<index>". A list written again replaces the one before; entries past the
 * new count are removed. The recommendation lists (key "picPreURL") start with the bare "data"
 * folder followed by paths inside it; the parallax lists hold absolute frame paths.
 */
public class WallpaperUrlStore {
    private static final String DEFAULT_KEY = "picPreURL";

    public static void saveList(List list, SharedPreferences prefs, String key) {
        SharedPreferences.Editor editor = prefs.edit();
        int oldSize = prefs.getInt(key + "_size", 0);
        for (int i = list.size(); i < oldSize; i++) {
            editor.remove(key + "_" + i);
        }
        editor.putInt(key + "_size", list.size());
        for (int i = 0; i < list.size(); i++) {
            editor.putString(key + "_" + i, String.valueOf(list.get(i)));
        }
        editor.apply();
    }

    public static void saveStringList(List<String> list, SharedPreferences prefs, String key) {
        saveList(list, prefs, key);
    }

    /**
     * Drops the stored list of the default key when one of its absolute paths no longer exists
     * (the generated frames were deleted), so nothing points at missing files.
     */
    public static void init(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        int size = prefs.getInt(DEFAULT_KEY + "_size", 0);
        for (int i = 0; i < size; i++) {
            String path = prefs.getString(DEFAULT_KEY + "_" + i, null);
            if (path != null && path.startsWith("/") && !new File(path).exists()) {
                SharedPreferences.Editor editor = prefs.edit();
                for (int j = 0; j < size; j++) {
                    editor.remove(DEFAULT_KEY + "_" + j);
                }
                editor.putInt(DEFAULT_KEY + "_size", 0).apply();
                return;
            }
        }
    }
}

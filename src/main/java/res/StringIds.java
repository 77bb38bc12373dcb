/*
 * Republishes the sidebar cards' string resource ids as public constants of res.StringIds, each
 * equal to the R.string value it is assigned, so code can reference them without importing the
 * launcher's R class.
 */
package res;

import com.soltalor.launcher.R;

/** Strings of the sidebar cards. */
public class StringIds {
    public static final int sidebar_date_pattern = R.string.sidebar_date_pattern;
    /**
     * The constant names drop the sidebar_ prefix that the storage resources carry.
     */
    public static final int storage_free = R.string.sidebar_storage_free;
    public static final int storage_used = R.string.sidebar_storage_used;
    public static final int battery_level_format = R.string.battery_level_format;
    public static final int battery_status = R.string.battery_status;
    public static final int battery_level_unavailable = R.string.battery_level_unavailable;
    public static final int cleanup_freed_format = R.string.cleanup_freed_format;
    public static final int cleanup_detail_format = R.string.cleanup_detail_format;
    /**
     * Three ringer labels, one per ringer state.
     */
    public static final int ringerSilent = R.string.ringerSilent;
    public static final int ringerVibrate = R.string.ringerVibrate;
    public static final int ringerNormal = R.string.ringerNormal;
    public static final int writeSettingsTitle = R.string.writeSettingsTitle;
    public static final int writeSettingsMessage = R.string.writeSettingsMessage;
    public static final int writeSettingsConfirm = R.string.writeSettingsConfirm;
}

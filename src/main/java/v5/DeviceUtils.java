package v5;

import com.soltalor.launcher.R;

/** The date preview's formats on the search bar style screen. */
public class DeviceUtils {
    public static final int date_format = R.string.date_format;
    public static final int detail_format = R.string.detail_format;
    public static final int date_format_alt = R.string.date_format_alt;
    public static final int detail_format_alt = R.string.detail_format_alt;
}

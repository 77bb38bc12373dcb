package v5;

import com.soltalor.launcher.R;

/** Arrays of the search bar style screen: logos, voice logos, and the date preview's names. */
public class ThemeInfo {
    public static final int search_logos = R.array.search_logos;
    public static final int voice_logos = R.array.voice_logos;
    public static final int voice_logo_names = R.array.voice_logo_names;
    public static final int week_days = R.array.week_days;
    public static final int months = R.array.months;
    public static final int week_days_alt = R.array.week_days_alt;
    public static final int months_alt = R.array.months_alt;
}

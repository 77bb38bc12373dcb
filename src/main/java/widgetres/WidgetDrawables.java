package widgetres;

import com.soltalor.launcher.R;

/** Drawables of the calendar/clock widget layouts. */
public final class WidgetDrawables {
    private WidgetDrawables() {
    }

    /** Behind today's date in a week row. */
    public static final int selectedDayBg = R.drawable.calendar_selected_day_bg;
    /** The dial a themed clock shows when its theme has none. */
    public static final int defaultClockDial = R.drawable.clock_dial_default;
}

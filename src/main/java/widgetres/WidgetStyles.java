package widgetres;

import com.soltalor.launcher.R;

/** Styles of the calendar/clock widget layouts. */
public final class WidgetStyles {
    private WidgetStyles() {
    }

    /** The theme the widget layouts are inflated with. */
    public static final int widgetTheme = R.style.CalendarWidgetTheme;
}

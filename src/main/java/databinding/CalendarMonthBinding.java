/*
 * View binding for the calendar_month layout: the month grid, a background image and the month,
 * day and weekday texts, each looked up once by id when inflate builds the tree.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import com.soltalor.launcher.R;

/** The month calendar (nice_calendar_1, nice_calendar_2 on the dark background): the date, weekday and a month grid. */
public final class CalendarMonthBinding implements ViewBinding {
    @NonNull
    private final FrameLayout rootView;
    @NonNull
    public final GridView calendarGrid;
    @NonNull
    public final ImageView backgroundImage;
    @NonNull
    public final TextView monthText;
    @NonNull
    public final TextView dayText;
    @NonNull
    public final TextView weekText;

    private CalendarMonthBinding(@NonNull FrameLayout rootView) {
        this.rootView = rootView;
        // A missing id leaves its field null despite @NonNull, so the layout must define all five.
        calendarGrid = rootView.findViewById(R.id.calendar_grid);
        backgroundImage = rootView.findViewById(R.id.background_image);
        monthText = rootView.findViewById(R.id.month_text);
        dayText = rootView.findViewById(R.id.day_text);
        weekText = rootView.findViewById(R.id.week_text);
    }

    @NonNull
    @Override
    public FrameLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static CalendarMonthBinding inflate(@NonNull LayoutInflater inflater, ViewGroup parent,
            boolean attachToParent) {
        // Inflates unattached and adds the root by hand when asked; a null parent with
        // attachToParent true throws at addView.
        View root = inflater.inflate(R.layout.calendar_month, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return new CalendarMonthBinding((FrameLayout) root);
    }
}

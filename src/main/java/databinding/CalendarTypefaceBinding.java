/*
 * View binding for the calendar_typeface layout: the month grid, the month, day and year texts and
 * one label per weekday, each looked up once by id when inflate builds the tree.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import com.soltalor.launcher.R;

/** The month calendar in the theme typeface (nice_calendar_4). */
public final class CalendarTypefaceBinding implements ViewBinding {
    @NonNull
    private final FrameLayout rootView;
    @NonNull
    public final GridView calendarGrid;
    @NonNull
    public final TextView monthText;
    @NonNull
    public final TextView dayText;
    @NonNull
    public final TextView yearText;
    @NonNull
    public final TextView sundayText;
    @NonNull
    public final TextView mondayText;
    @NonNull
    public final TextView tuesdayText;
    @NonNull
    public final TextView wednesdayText;
    @NonNull
    public final TextView thursdayText;
    @NonNull
    public final TextView fridayText;
    @NonNull
    public final TextView saturdayText;

    private CalendarTypefaceBinding(@NonNull FrameLayout rootView) {
        this.rootView = rootView;
        // Every id below must be in the layout; an absent id leaves its field null despite
        // @NonNull.
        calendarGrid = rootView.findViewById(R.id.calendar_grid);
        monthText = rootView.findViewById(R.id.month_text);
        dayText = rootView.findViewById(R.id.day_text);
        yearText = rootView.findViewById(R.id.year_text);
        // Seven weekday labels, Sunday first, each held in its own field.
        sundayText = rootView.findViewById(R.id.sunday_text);
        mondayText = rootView.findViewById(R.id.monday_text);
        tuesdayText = rootView.findViewById(R.id.tuesday_text);
        wednesdayText = rootView.findViewById(R.id.wednesday_text);
        thursdayText = rootView.findViewById(R.id.thursday_text);
        fridayText = rootView.findViewById(R.id.friday_text);
        saturdayText = rootView.findViewById(R.id.saturday_text);
    }

    @NonNull
    @Override
    public FrameLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static CalendarTypefaceBinding inflate(@NonNull LayoutInflater inflater, ViewGroup parent,
            boolean attachToParent) {
        // The root is inflated unattached and then added to parent on request; the root must be a
        // FrameLayout for the cast below, and a null parent with attachToParent true throws at
        // addView.
        View root = inflater.inflate(R.layout.calendar_typeface, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return new CalendarTypefaceBinding((FrameLayout) root);
    }
}

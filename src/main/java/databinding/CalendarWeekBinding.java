/*
 * View binding for the calendar_week layout, holding only the month grid, which is found once by
 * id when inflate builds the tree.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.GridView;
import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import com.soltalor.launcher.R;

/** The month grid without weekday labels (nice_calendar_3). */
public final class CalendarWeekBinding implements ViewBinding {
    @NonNull
    private final FrameLayout rootView;
    @NonNull
    public final GridView calendarGrid;

    private CalendarWeekBinding(@NonNull FrameLayout rootView) {
        this.rootView = rootView;
        calendarGrid = rootView.findViewById(R.id.calendar_grid);
    }

    @NonNull
    @Override
    public FrameLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static CalendarWeekBinding inflate(@NonNull LayoutInflater inflater, ViewGroup parent,
            boolean attachToParent) {
        // Inflates unattached and adds the root on request; the root must be a FrameLayout, and a
        // null parent with attachToParent true throws.
        View root = inflater.inflate(R.layout.calendar_week, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return new CalendarWeekBinding((FrameLayout) root);
    }
}

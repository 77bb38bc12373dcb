/*
 * View binding for the calendar_events layout. inflate builds the tree, and the constructor looks
 * up the month grid, three event rows with their title and time texts, and a permission button,
 * once each. The numbered fields pair up by suffix, so eventTitle2 and eventTime2 sit inside
 * eventRow2.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import com.soltalor.launcher.R;

/** The month grid with today's first three events (nice_calendar_5). */
public final class CalendarEventsBinding implements ViewBinding {
    @NonNull
    private final FrameLayout rootView;
    @NonNull
    public final GridView calendarGrid;
    @NonNull
    public final LinearLayout eventRow1;
    @NonNull
    public final TextView eventTitle1;
    @NonNull
    public final TextView eventTime1;
    @NonNull
    public final LinearLayout eventRow2;
    @NonNull
    public final TextView eventTitle2;
    @NonNull
    public final TextView eventTime2;
    @NonNull
    public final LinearLayout eventRow3;
    @NonNull
    public final TextView eventTitle3;
    @NonNull
    public final TextView eventTime3;
    @NonNull
    public final TextView permissionButton;

    private CalendarEventsBinding(@NonNull FrameLayout rootView) {
        this.rootView = rootView;
        // Each id must exist in the layout; a missing one leaves its field null despite @NonNull.
        calendarGrid = rootView.findViewById(R.id.calendar_grid);
        eventRow1 = rootView.findViewById(R.id.event_row_1);
        eventTitle1 = rootView.findViewById(R.id.event_title_1);
        eventTime1 = rootView.findViewById(R.id.event_time_1);
        eventRow2 = rootView.findViewById(R.id.event_row_2);
        eventTitle2 = rootView.findViewById(R.id.event_title_2);
        eventTime2 = rootView.findViewById(R.id.event_time_2);
        eventRow3 = rootView.findViewById(R.id.event_row_3);
        eventTitle3 = rootView.findViewById(R.id.event_title_3);
        eventTime3 = rootView.findViewById(R.id.event_time_3);
        permissionButton = rootView.findViewById(R.id.permission_button);
    }

    @NonNull
    @Override
    public FrameLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static CalendarEventsBinding inflate(@NonNull LayoutInflater inflater, ViewGroup parent,
            boolean attachToParent) {
        // The view is inflated unattached and added afterwards, so the returned root is always the
        // layout's own FrameLayout; a null parent with attachToParent true fails at addView.
        View root = inflater.inflate(R.layout.calendar_events, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        // ClassCastException if the layout's root is not a FrameLayout.
        return new CalendarEventsBinding((FrameLayout) root);
    }
}

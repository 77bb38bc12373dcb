/*
 * View binding for the calendar_agenda layout. inflate builds the view tree, and the private
 * constructor looks up the grid, three event rows with their title, time and colour views, and a
 * permission button by id. Each lookup happens once, so the fields keep the views found at
 * inflation. The numbered groups line up by suffix: eventRow1, eventTitle1, eventTime1 and
 * eventColor1 all belong to the first event.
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

/** Today's agenda: three events with their calendar colours, beside the month grid (nice_calendar_6). */
public final class CalendarAgendaBinding implements ViewBinding {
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
    public final View eventColor1;
    @NonNull
    public final View eventColor2;
    @NonNull
    public final View eventColor3;
    @NonNull
    public final TextView permissionButton;

    private CalendarAgendaBinding(@NonNull FrameLayout rootView) {
        this.rootView = rootView;
        // findViewById returns null for an id the layout lacks, despite the @NonNull marks, so the
        // layout must contain every id below.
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
        eventColor1 = rootView.findViewById(R.id.event_color_1);
        eventColor2 = rootView.findViewById(R.id.event_color_2);
        eventColor3 = rootView.findViewById(R.id.event_color_3);
        permissionButton = rootView.findViewById(R.id.permission_button);
    }

    @NonNull
    @Override
    public FrameLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static CalendarAgendaBinding inflate(@NonNull LayoutInflater inflater, ViewGroup parent,
            boolean attachToParent) {
        // Inflates without attaching so the result is the layout's own root, then adds it by hand.
        // If attachToParent is true with a null parent, addView throws a NullPointerException.
        View root = inflater.inflate(R.layout.calendar_agenda, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        // The cast needs the layout's root element to be a FrameLayout; any other root throws
        // ClassCastException here.
        return new CalendarAgendaBinding((FrameLayout) root);
    }
}

/*
 * Wraps R.layout.calendar_two: inflate builds the tree and optionally adds it to parent. The
 * private constructor finds the content layout, the hour, minute, week and date texts and one date
 * cell per weekday, keeping each in a final field.
 */
package widgetbinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import com.soltalor.launcher.R;

/** calendar_2: time and date over this week's days, today marked. */
public final class CalendarTwoBinding implements ViewBinding {
    @NonNull
    private final FrameLayout rootView;
    @NonNull
    public final ConstraintLayout contentLayout;
    @NonNull
    public final TextView hourText;
    @NonNull
    public final TextView minuteText;
    @NonNull
    public final TextView weekText;
    @NonNull
    public final TextView dateText;
    /**
     * Seven day cells from Sunday to Saturday, each its own field; the binding offers no array
     * over them, so a caller walks the week through these seven names.
     */
    @NonNull
    public final TextView sunDate;
    @NonNull
    public final TextView monDate;
    @NonNull
    public final TextView tueDate;
    @NonNull
    public final TextView wedDate;
    @NonNull
    public final TextView thuDate;
    @NonNull
    public final TextView friDate;
    @NonNull
    public final TextView satDate;

    private CalendarTwoBinding(@NonNull FrameLayout rootView) {
        this.rootView = rootView;
        contentLayout = rootView.findViewById(R.id.content_layout);
        // A missing id leaves the field null, and a view of another class throws
        // ClassCastException here, at construction.
        hourText = rootView.findViewById(R.id.hour_text);
        minuteText = rootView.findViewById(R.id.minute_text);
        weekText = rootView.findViewById(R.id.week_text);
        dateText = rootView.findViewById(R.id.date_text);
        sunDate = rootView.findViewById(R.id.sun_date);
        monDate = rootView.findViewById(R.id.mon_date);
        tueDate = rootView.findViewById(R.id.tue_date);
        wedDate = rootView.findViewById(R.id.wed_date);
        thuDate = rootView.findViewById(R.id.thu_date);
        friDate = rootView.findViewById(R.id.fri_date);
        satDate = rootView.findViewById(R.id.sat_date);
    }

    @NonNull
    @Override
    public FrameLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static CalendarTwoBinding inflate(@NonNull LayoutInflater inflater, ViewGroup parent,
            boolean attachToParent) {
        // Unattached inflation with parent as root gives the view parent's layout params; parent
        // is then required only when attachToParent is true.
        View root = inflater.inflate(R.layout.calendar_two, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return new CalendarTwoBinding((FrameLayout) root);
    }
}

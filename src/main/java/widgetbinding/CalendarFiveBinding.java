/*
 * Inflates R.layout.calendar_five and holds its FrameLayout root, its content layout, the time
 * text and fourteen weekday text views, seven dates and seven labels. Each is resolved by id once
 * in the private constructor, and inflate decides whether the new root joins parent.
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

/** calendar_5: time over this week's weekday labels and dates, today selected. */
public final class CalendarFiveBinding implements ViewBinding {
    @NonNull
    private final FrameLayout rootView;
    @NonNull
    public final ConstraintLayout contentLayout;
    @NonNull
    public final TextView timeText;
    /**
     * Dates and labels pair by weekday prefix, sunDate with sunLabel and so on; nothing in the
     * binding ties a pair together beyond the names.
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
    @NonNull
    public final TextView sunLabel;
    @NonNull
    public final TextView monLabel;
    @NonNull
    public final TextView tueLabel;
    @NonNull
    public final TextView wedLabel;
    @NonNull
    public final TextView thuLabel;
    @NonNull
    public final TextView friLabel;
    @NonNull
    public final TextView satLabel;

    private CalendarFiveBinding(@NonNull FrameLayout rootView) {
        this.rootView = rootView;
        // The order of these lookups does not matter: each searches the whole tree under rootView
        // and casts to the field's type, throwing ClassCastException for a mismatched view.
        contentLayout = rootView.findViewById(R.id.content_layout);
        timeText = rootView.findViewById(R.id.time_text);
        sunDate = rootView.findViewById(R.id.sun_date);
        monDate = rootView.findViewById(R.id.mon_date);
        tueDate = rootView.findViewById(R.id.tue_date);
        wedDate = rootView.findViewById(R.id.wed_date);
        thuDate = rootView.findViewById(R.id.thu_date);
        friDate = rootView.findViewById(R.id.fri_date);
        satDate = rootView.findViewById(R.id.sat_date);
        // A label id the layout lacks leaves its field null, @NonNull notwithstanding, because no
        // check follows the lookups.
        sunLabel = rootView.findViewById(R.id.sun_label);
        monLabel = rootView.findViewById(R.id.mon_label);
        tueLabel = rootView.findViewById(R.id.tue_label);
        wedLabel = rootView.findViewById(R.id.wed_label);
        thuLabel = rootView.findViewById(R.id.thu_label);
        friLabel = rootView.findViewById(R.id.fri_label);
        satLabel = rootView.findViewById(R.id.sat_label);
    }

    @NonNull
    @Override
    public FrameLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static CalendarFiveBinding inflate(@NonNull LayoutInflater inflater, ViewGroup parent,
            boolean attachToParent) {
        // Parent serves only to build layout params here; with attachToParent true it must be
        // non-null for addView, and with false the caller attaches getRoot itself.
        View root = inflater.inflate(R.layout.calendar_five, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return new CalendarFiveBinding((FrameLayout) root);
    }
}

/*
 * Wraps R.layout.calendar_four: inflate creates the tree, optionally adds it to parent, and hands
 * the FrameLayout root to the private constructor, which resolves the content layout and five text
 * views by id into final fields.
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

/** calendar_4: time with month, weekday and date. */
public final class CalendarFourBinding implements ViewBinding {
    @NonNull
    private final FrameLayout rootView;
    @NonNull
    public final ConstraintLayout contentLayout;
    @NonNull
    public final TextView timeText;
    @NonNull
    public final TextView dateText;
    @NonNull
    public final TextView monthText;
    @NonNull
    public final TextView weekText;
    @NonNull
    public final TextView dayText;

    private CalendarFourBinding(@NonNull FrameLayout rootView) {
        this.rootView = rootView;
        // Each view is looked up once here; if the layout drops one of these ids the field is
        // null, and a view of another class fails the implicit cast.
        contentLayout = rootView.findViewById(R.id.content_layout);
        timeText = rootView.findViewById(R.id.time_text);
        dateText = rootView.findViewById(R.id.date_text);
        monthText = rootView.findViewById(R.id.month_text);
        weekText = rootView.findViewById(R.id.week_text);
        dayText = rootView.findViewById(R.id.day_text);
    }

    @NonNull
    @Override
    public FrameLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static CalendarFourBinding inflate(@NonNull LayoutInflater inflater, ViewGroup parent,
            boolean attachToParent) {
        // Passing parent with false resolves the root's layout_ attributes against parent without
        // attaching it; the cast below needs a FrameLayout as the layout's root.
        View root = inflater.inflate(R.layout.calendar_four, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return new CalendarFourBinding((FrameLayout) root);
    }
}

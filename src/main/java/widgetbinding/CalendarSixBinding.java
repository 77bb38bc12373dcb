/*
 * Binds R.layout.calendar_six: the static inflate method builds the view tree and adds it to
 * parent only when asked, and the private constructor stores the root and resolves the content
 * layout, time text and date text by id.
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

/** calendar_6: a large time and the date. */
public final class CalendarSixBinding implements ViewBinding {
    @NonNull
    private final FrameLayout rootView;
    @NonNull
    public final ConstraintLayout contentLayout;
    @NonNull
    public final TextView timeText;
    @NonNull
    public final TextView dateText;

    private CalendarSixBinding(@NonNull FrameLayout rootView) {
        this.rootView = rootView;
        contentLayout = rootView.findViewById(R.id.content_layout);
        timeText = rootView.findViewById(R.id.time_text);
        dateText = rootView.findViewById(R.id.date_text);
    }

    @NonNull
    @Override
    public FrameLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static CalendarSixBinding inflate(@NonNull LayoutInflater inflater, ViewGroup parent,
            boolean attachToParent) {
        // The root is only added when attachToParent is true, and parent must then be non-null;
        // the layout's root must be a FrameLayout for the cast below.
        View root = inflater.inflate(R.layout.calendar_six, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return new CalendarSixBinding((FrameLayout) root);
    }
}

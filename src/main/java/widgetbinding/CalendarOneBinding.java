/*
 * Inflates R.layout.calendar_one and gathers its views into final fields: a background view, three
 * card views and five text views under a ConstraintLayout. inflate adds the root to parent only
 * when asked, and the private constructor then looks up every id once.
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

/** calendar_1: time, week of the year and date on cards that darken over a dark wallpaper. */
public final class CalendarOneBinding implements ViewBinding {
    @NonNull
    private final FrameLayout rootView;
    @NonNull
    public final ConstraintLayout contentLayout;
    /**
     * The background and the three cards are typed View, so the layout may use any view class for
     * them without failing the cast; the text fields need a TextView.
     */
    @NonNull
    public final View bgView;
    @NonNull
    public final View timeCard;
    @NonNull
    public final View weekCard;
    @NonNull
    public final View dateCard;
    @NonNull
    public final TextView hourText;
    @NonNull
    public final TextView minuteText;
    @NonNull
    public final TextView weekText;
    @NonNull
    public final TextView dateText;
    @NonNull
    public final TextView monthText;

    private CalendarOneBinding(@NonNull FrameLayout rootView) {
        this.rootView = rootView;
        contentLayout = rootView.findViewById(R.id.content_layout);
        // Lookups search the whole tree under rootView, so the ids of the cards and texts are
        // found at any depth.
        bgView = rootView.findViewById(R.id.bg_view);
        timeCard = rootView.findViewById(R.id.time_card);
        weekCard = rootView.findViewById(R.id.week_card);
        dateCard = rootView.findViewById(R.id.date_card);
        hourText = rootView.findViewById(R.id.hour_text);
        minuteText = rootView.findViewById(R.id.minute_text);
        weekText = rootView.findViewById(R.id.week_text);
        dateText = rootView.findViewById(R.id.date_text);
        monthText = rootView.findViewById(R.id.month_text);
    }

    @NonNull
    @Override
    public FrameLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static CalendarOneBinding inflate(@NonNull LayoutInflater inflater, ViewGroup parent,
            boolean attachToParent) {
        // Inflated against parent without attaching, so its layout params fit parent; addView
        // attaches it when attachToParent is true.
        View root = inflater.inflate(R.layout.calendar_one, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return new CalendarOneBinding((FrameLayout) root);
    }
}

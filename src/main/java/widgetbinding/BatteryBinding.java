/*
 * Inflates R.layout.battery and keeps its FrameLayout root and six child views in fields, each
 * found by id once in the private constructor, so callers reach them through the binding instead
 * of repeated findViewById calls.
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

/** calendar_3: time, date and the battery level. */
public final class BatteryBinding implements ViewBinding {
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
    @NonNull
    public final TextView batteryText;

    private BatteryBinding(@NonNull FrameLayout rootView) {
        this.rootView = rootView;
        // Each assignment casts the result of findViewById to the field type, so an id bound to
        // another view class throws ClassCastException, and an id the layout lacks yields null
        // despite @NonNull.
        contentLayout = rootView.findViewById(R.id.content_layout);
        hourText = rootView.findViewById(R.id.hour_text);
        minuteText = rootView.findViewById(R.id.minute_text);
        weekText = rootView.findViewById(R.id.week_text);
        dateText = rootView.findViewById(R.id.date_text);
        batteryText = rootView.findViewById(R.id.battery_text);
    }

    @NonNull
    @Override
    public FrameLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static BatteryBinding inflate(@NonNull LayoutInflater inflater, ViewGroup parent,
            boolean attachToParent) {
        // Inflated with parent as root but unattached, so its layout params come from parent;
        // addView then attaches it, and parent must be non-null when attachToParent is true.
        View root = inflater.inflate(R.layout.battery, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return new BatteryBinding((FrameLayout) root);
    }
}

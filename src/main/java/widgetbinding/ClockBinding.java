/*
 * Wraps an inflated clock layout and looks up its two AnalogClock views once by id, so callers
 * reach them as fields. The constructor is private, so the static inflate method is the only way
 * to build one here.
 */
package widgetbinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AnalogClock;
import android.widget.FrameLayout;
import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import com.soltalor.launcher.R;

/** clock_1: an analog clock whose hands turn over a second, dial-only clock (two dial layers). */
public final class ClockBinding implements ViewBinding {
    @NonNull
    private final FrameLayout rootView;
    @NonNull
    public final AnalogClock analogClock;
    @NonNull
    public final AnalogClock analogClockDail;

    /**
     * Each field holds whatever findViewById returned for its id inside this root.
     */
    private ClockBinding(@NonNull FrameLayout rootView) {
        this.rootView = rootView;
        analogClock = rootView.findViewById(R.id.analog_clock);
        analogClockDail = rootView.findViewById(R.id.analog_clock_dail);
    }

    @NonNull
    @Override
    public FrameLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ClockBinding inflate(@NonNull LayoutInflater inflater, ViewGroup parent,
            boolean attachToParent) {
        // Passing false makes inflate return the layout's own root instead of parent, so the cast
        // below sees it. A non-null parent still supplies the layout params.
        View root = inflater.inflate(R.layout.clock, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        // The cast requires the clock layout's root to be a FrameLayout; any other root throws
        // ClassCastException.
        return new ClockBinding((FrameLayout) root);
    }
}

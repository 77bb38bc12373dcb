/*
 * View binding for one cell of the theme grid: a preview image and a selection mark, each looked
 * up once by id when inflate builds the tree.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import com.soltalor.launcher.R;

/** One calendar theme of the theme screen (layout item_clock_calender_theme): preview and selection mark. */
public final class ItemClockCalenderThemeBinding implements ViewBinding {
    @NonNull
    private final FrameLayout rootView;
    @NonNull
    public final ImageView iv;
    @NonNull
    public final ImageView selected;

    private ItemClockCalenderThemeBinding(@NonNull FrameLayout rootView) {
        this.rootView = rootView;
        // Both ids must be in the item layout, or the field is null despite @NonNull.
        iv = rootView.findViewById(R.id.iv);
        selected = rootView.findViewById(R.id.selected);
    }

    @NonNull
    @Override
    public FrameLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ItemClockCalenderThemeBinding inflate(@NonNull LayoutInflater inflater, ViewGroup parent,
            boolean attachToParent) {
        // Inflates unattached and adds the root when asked; a null parent with attachToParent true
        // throws at addView.
        View root = inflater.inflate(R.layout.item_clock_calender_theme, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return new ItemClockCalenderThemeBinding((FrameLayout) root);
    }
}

/*
 * Binds the theme screen's views to typed fields once, at construction, and keeps one dirty flag
 * for the data-binding runtime. mapBindings walks the root and fills a five-slot array from the id
 * table built in the static block. The private constructor casts each slot to its field, clears
 * the root's tag and marks the binding dirty. The layout has no variables, so executeBindings only
 * clears the flag and a rebind changes no view.
 */
package databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.soltalor.launcher.R;

/**
 * Data binding of the clock-calendar theme screen (layout activity_clock_calender_theme): the theme
 * grid, the loading cover and the back/apply buttons. The layout declares no variables.
 */
public class ActivityClockCalenderThemeBinding extends ViewDataBinding {
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        // Slot 0 is the root, found by its layout tag; the ids below fill slots 1 to 4.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.recycler_view, 1);
        sViewsWithIds.put(R.id.loading_view, 2);
        sViewsWithIds.put(R.id.back, 3);
        sViewsWithIds.put(R.id.confirm, 4);
    }
    @NonNull
    public final RecyclerView recyclerView;
    @NonNull
    public final FrameLayout loadingView;
    @NonNull
    public final TextView back;
    @NonNull
    public final TextView confirm;
    /**
     * Starts with all bits set, so a new binding reports pending bindings until the first
     * executeBindings.
     */
    private long mDirtyFlags = -1L;

    public ActivityClockCalenderThemeBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // 5 is the slot count: the root plus the four mapped ids.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 5, null, sViewsWithIds));
    }

    private ActivityClockCalenderThemeBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0);
        recyclerView = (RecyclerView) bindings[1];
        loadingView = (FrameLayout) bindings[2];
        back = (TextView) bindings[3];
        confirm = (TextView) bindings[4];
        ((View) bindings[0]).setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
            // Bit 0 is the only flag; any nonzero value counts as pending.
            mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            return mDirtyFlags != 0;
        }
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        // Returns true for every id and ignores the value, because there are no variables to set.
        return true;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, @Nullable Object object, int fieldId) {
        // The local field count is 0, so no field change ever asks for a rebind.
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized(this) {
            mDirtyFlags = 0;
        }
    }
}

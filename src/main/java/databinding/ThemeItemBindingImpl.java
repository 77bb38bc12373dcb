/*
 * Concrete data binding for one grid item. mapBindings fills a three-slot array (root, icon,
 * label) from the static id table. The constructor hands the icon and label to ThemeItemBinding's
 * fields and keeps the root LinearLayout here. invalidateAll sets the dirty flag and asks for a
 * rebind, executeBindings clears it, and hasPendingBindings reads it, all under the same lock.
 */
package databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.soltalor.launcher.R;

/**
 * The layout declares no variables or observable fields, so binding state is only the dirty flag.
 */
public class ThemeItemBindingImpl extends ThemeItemBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        // The layout includes no other layouts, so mapBindings receives null for them.
        sIncludes = null;
        // Slot 0 is the root, found by its layout tag; the ids below fill slots 1 and 2.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.preview_item_icon, 1);
        sViewsWithIds.put(R.id.preview_item_label, 2);
    }
    @NonNull
    private final LinearLayout mboundView0;
    /**
     * All bits set, so a new binding reports pending bindings until executeBindings runs.
     */
    private long mDirtyFlags = -1L;

    public ThemeItemBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // 3 slots: the root plus the two mapped ids.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds));
    }

    private ThemeItemBindingImpl(DataBindingComponent bindingComponent, View root, @Nullable Object[] bindings) {
        // 0 local fields; the cast order must match the slot numbers in the static table, so slot
        // 1 is the icon and slot 2 the label.
        super(bindingComponent, root, 0
            , (ImageView) bindings[1]
            , (TextView) bindings[2]
            );
        this.mboundView0 = (LinearLayout) bindings[0];
        // Clears the root view's tag now that mapping is done; setRootTag then stores this binding
        // on the root.
        this.mboundView0.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        // Returns true for every id and sets nothing, because the layout has no variables.
        return true;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, @Nullable Object object, int fieldId) {
        // Nothing is observed, so no field change ever triggers a rebind.
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized(this) {
            mDirtyFlags = 0;
        }
    }
}

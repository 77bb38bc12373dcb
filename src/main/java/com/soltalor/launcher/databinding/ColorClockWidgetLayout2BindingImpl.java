/*
 * Concrete binding for color_clock_widget_layout_2 that declares no variables or expressions. The
 * constructor has mapBindings gather the inflated views into an array, casts the slots into the
 * parent's fields, tags the root with this binding and marks it dirty. invalidateAll and
 * executeBindings share mDirtyFlags under a lock. Because executeBindings only clears that flag, a
 * rebind changes no view.
 */
package com.soltalor.launcher.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.AnalogClock;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.soltalor.launcher.R;

public class ColorClockWidgetLayout2BindingImpl extends ColorClockWidgetLayout2Binding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // Maps view ids to slots in the bindings array: j0 to 1, h0 to 2 and k0 to 3, while slot 0
        // holds the root.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.j0, 1);
        sViewsWithIds.put(R.id.h0, 2);
        sViewsWithIds.put(R.id.k0, 3);
    }
    /**
     * Starts with every bit set; the constructor's invalidateAll then narrows it to 0x1.
     */
    private long mDirtyFlags = -1L;

    public ColorClockWidgetLayout2BindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // An array size of 4 covers the root plus the three id-mapped views.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds));
    }
    private ColorClockWidgetLayout2BindingImpl(DataBindingComponent bindingComponent, View root, @Nullable Object[] bindings) {
        // Slot order follows sViewsWithIds: slot 2 (h0) becomes clock, slot 0 rootLayout, slot 1
        // (j0) firstImage and slot 3 (k0) secondImage.
        super(bindingComponent, root, 0
            , (AnalogClock) bindings[2]
            , (ConstraintLayout) bindings[0]
            , (ImageView) bindings[1]
            , (ImageView) bindings[3]
            );
        // Clears the tag the layout put on the root before setRootTag stores this binding on the
        // root view.
        this.rootLayout.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        // The flag is set under the lock, while requestRebind is called outside it so that the
        // base class can schedule executeBindings.
        synchronized(this) {
                mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // The flag is non-zero from invalidateAll until the next executeBindings resets it.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        // No variables exist, so any id returns true and the value is ignored.
        boolean variableSet = true;
            return variableSet;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, @Nullable Object object, int fieldId) {
        // The field count passed up is 0, so no observed change ever triggers a rebind.
        return false;
    }


    @Override
    protected void executeBindings() {
        synchronized(this) {
            // Only resets the flag, since there are no expressions to apply to the views.
            mDirtyFlags = 0;
        }
    }
}

/*
 * Gathers the views of an inflated layout into a 22-slot array, passes slots 1 to 21 to the
 * superclass as typed views and keeps slot 0 as its own root layout; no data variables exist. The
 * public constructor builds the array with mapBindings and sViewsWithIds, and the private one
 * casts the slots, tags the root and calls invalidateAll. invalidateAll sets the dirty flag and
 * schedules executeBindings, which only clears it, and hasPendingBindings reports it.
 */
package com.soltalor.launcher.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

public class GeometryClockActivityLayoutBindingImpl extends GeometryClockActivityLayoutBinding  {

    private static final ViewDataBinding.IncludedLayouts sIncludes;
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // Maps view ids to slots 1 to 21; slot 0, read as the root layout, has no entry.
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(com.soltalor.launcher.R.id.B2, 1);
        sViewsWithIds.put(com.soltalor.launcher.R.id.b3, 2);
        sViewsWithIds.put(com.soltalor.launcher.R.id.F1, 3);
        sViewsWithIds.put(com.soltalor.launcher.R.id.d5, 4);
        sViewsWithIds.put(com.soltalor.launcher.R.id.c5, 5);
        sViewsWithIds.put(com.soltalor.launcher.R.id.M3, 6);
        sViewsWithIds.put(com.soltalor.launcher.R.id.v5, 7);
        sViewsWithIds.put(com.soltalor.launcher.R.id.b4, 8);
        sViewsWithIds.put(com.soltalor.launcher.R.id.l5, 9);
        sViewsWithIds.put(com.soltalor.launcher.R.id.y2, 10);
        sViewsWithIds.put(com.soltalor.launcher.R.id.V, 11);
        sViewsWithIds.put(com.soltalor.launcher.R.id.m5, 12);
        sViewsWithIds.put(com.soltalor.launcher.R.id.n5, 13);
        sViewsWithIds.put(com.soltalor.launcher.R.id.z2, 14);
        sViewsWithIds.put(com.soltalor.launcher.R.id.W, 15);
        sViewsWithIds.put(com.soltalor.launcher.R.id.o5, 16);
        sViewsWithIds.put(com.soltalor.launcher.R.id.Y3, 17);
        sViewsWithIds.put(com.soltalor.launcher.R.id.t4, 18);
        sViewsWithIds.put(com.soltalor.launcher.R.id.V3, 19);
        sViewsWithIds.put(com.soltalor.launcher.R.id.o0, 20);
        sViewsWithIds.put(com.soltalor.launcher.R.id.s0, 21);
    }
    // views
    private final androidx.constraintlayout.widget.ConstraintLayout rootLayout;

    public GeometryClockActivityLayoutBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // 22 is one more than the highest slot, 21.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 22, sIncludes, sViewsWithIds));
    }
    private GeometryClockActivityLayoutBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 0 registers no observable fields. The slots are passed in the superclass's parameter
        // order, not slot order, so the first view is slot 11.
        super(bindingComponent, root, 0
            , (android.widget.ImageView) bindings[11]
            , (android.widget.ImageView) bindings[15]
            , (androidx.recyclerview.widget.RecyclerView) bindings[20]
            , (android.widget.ImageView) bindings[21]
            , (com.soltalor.launcher.widget.custom.GeometryClockView) bindings[3]
            , (android.widget.ImageView) bindings[10]
            , (android.widget.ImageView) bindings[14]
            , (android.view.View) bindings[1]
            , (android.widget.FrameLayout) bindings[2]
            , (android.widget.ImageView) bindings[6]
            , (android.widget.TextView) bindings[19]
            , (android.widget.TextView) bindings[17]
            , (android.widget.TextView) bindings[8]
            , (androidx.recyclerview.widget.RecyclerView) bindings[18]
            , (androidx.appcompat.widget.Toolbar) bindings[5]
            , (android.widget.FrameLayout) bindings[4]
            , (android.widget.RelativeLayout) bindings[9]
            , (android.widget.TextView) bindings[12]
            , (android.widget.RelativeLayout) bindings[13]
            , (android.widget.TextView) bindings[16]
            , (android.widget.LinearLayout) bindings[7]
            );
        this.rootLayout = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        // Clears the tag on the root once mapping has used it.
        this.rootLayout.setTag(null);
        setRootTag(root);
        // Runs after every field is assigned so the scheduled rebind sees a complete binding.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Sets just bit 0 under the same lock that hasPendingBindings and executeBindings
                // use.
                mDirtyFlags = 0x1L;
        }
        // Defers binding: requestRebind schedules executeBindings instead of running it here.
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Example: 0x1 after invalidateAll yields true; 0 after executeBindings yields false.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        // No variables are declared, so nothing is stored and true is returned for any id.
        boolean variableSet = true;
            return variableSet;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Returns false because no observable fields were registered.
        return false;
    }

    @Override
    protected void executeBindings() {
        // With no expressions to evaluate, binding only resets the flag.
        synchronized(this) {
            mDirtyFlags = 0;
        }
    }
    // dirty flag
    private long mDirtyFlags = 0xffffffffffffffffL;
}

/*
 * Binds the roll-photo edit layout: mapBindings fills a 15-slot array from the root, which takes
 * slot 0, and the 14 ids in sViewsWithIds, and the private constructor hands those views, cast to
 * their widget types, to the superclass. setVariable stores nothing and no field is observed, so
 * only the dirty-flag cycle runs: invalidateAll marks the binding dirty and requests a rebind, and
 * executeBindings just clears the flag.
 */
package com.soltalor.launcher.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.NestedScrollView;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.soltalor.launcher.R;

public class RollPhotoEditActivityLayoutBindingImpl extends RollPhotoEditActivityLayoutBinding {

    /**
     * Null because the layout has no included layouts for mapBindings to bind.
     */
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Maps each view id to its slot in the bindings array; slot 0 is reserved for the root, so the
     * ids use slots 1 through 14.
     */
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();

    static {
        sViewsWithIds.put(R.id.baz, 1);
        sViewsWithIds.put(R.id.qux, 2);
        sViewsWithIds.put(R.id.rox, 3);
        sViewsWithIds.put(R.id.tv_start_time, 4);
        sViewsWithIds.put(R.id.tv_end_time, 5);
        sViewsWithIds.put(R.id.time_card, 6);
        sViewsWithIds.put(R.id.tv_duration, 7);
        sViewsWithIds.put(R.id.off, 8);
        sViewsWithIds.put(R.id.gone, 9);
        sViewsWithIds.put(R.id.oft, 10);
        sViewsWithIds.put(R.id.quantity_count, 11);
        sViewsWithIds.put(R.id.quantity_count_tv, 12);
        sViewsWithIds.put(R.id.quantity_unit, 13);
        sViewsWithIds.put(R.id.duration_count_tv, 14);
    }

    /**
     * Starts at -1 so every bit reads dirty until the constructor's invalidateAll narrows it to
     * the single bit 0x1.
     */
    private long mDirtyFlags = -1L;

    public RollPhotoEditActivityLayoutBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // 15 is the root plus the 14 mapped ids; the count must exceed the highest slot used, 14.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 15, sIncludes, sViewsWithIds));
    }
    private RollPhotoEditActivityLayoutBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 0 is the number of observed local fields, and the arguments follow the superclass
        // parameter order, not slot order: tv_duration, mapped to 7, goes first, and slot 0, the
        // root, is the tenth argument, cast to ConstraintLayout.
        super(bindingComponent, root, 0
            , (LinearLayout) bindings[7]
            , (LinearLayout) bindings[9]
            , (ConstraintLayout) bindings[11]
            , (TextView) bindings[14]
            , (RecyclerView) bindings[12]
            , (TextView) bindings[13]
            , (LinearLayout) bindings[6]
            , (ImageView) bindings[2]
            , (CheckBox) bindings[8]
            , (ConstraintLayout) bindings[0]
            , (NestedScrollView) bindings[5]
            , (LinearLayout) bindings[4]
            , (RelativeLayout) bindings[1]
            , (TextView) bindings[10]
            , (TextView) bindings[3]
            );
        // Clears the tag on rootLayout before setRootTag records this binding on root, so the
        // binding can be found from the root view.
        this.rootLayout.setTag(null);
        setRootTag(root);
        // Marks the binding dirty so that a first executeBindings is scheduled.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 0x1L;
        }
        // Called after the lock is released, so scheduling the rebind never holds this object's
        // monitor.
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Read under the same lock as invalidateAll and executeBindings, so a flag change made
            // on another thread is seen.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        // Any id is reported as set and the value is dropped, so no view changes.
        boolean variableSet = true;
        return variableSet;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No fields are observed because the local field count is 0, so no change can trigger a
        // rebind.
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized(this) {
            // Resetting to 0 makes hasPendingBindings return false; no view values are written
            // here.
            mDirtyFlags = 0;
        }
    }
}

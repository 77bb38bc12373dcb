/*
 * Concrete binding for the wallpaper recommendation page. It maps a title, a preview list, four
 * preview slots (each with a LinearLayout, a ParallaxPreviewView and a RadioButton) and one more
 * text view by id into a bindings array, hands them to the base constructor and marks itself
 * dirty. The layout has no variables, so a rebind only clears the dirty flag and changes no view.
 */
package com.soltalor.launcher.databinding;

import com.lib.parallax.wallpaper.ParallaxPreviewView;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.soltalor.launcher.R;

public class WallpaperRecomendSelectLayoutBindingImpl extends WallpaperRecomendSelectLayoutBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // Slot 0 is the root, found by its layout tag; the ids below fill slots 1 to 15.
        sViewsWithIds = new SparseIntArray();
        // The slot number is the index the private constructor reads; bindings[4], for example, is
        // cast to the first ParallaxPreviewView, so a changed slot needs the matching cast changed
        // too.
        sViewsWithIds.put(R.id.title, 1);
        sViewsWithIds.put(R.id.preview_list, 2);
        sViewsWithIds.put(R.id.preview_layout_1, 3);
        sViewsWithIds.put(R.id.preview_view_1, 4);
        sViewsWithIds.put(R.id.radio_button_1, 5);
        sViewsWithIds.put(R.id.preview_layout_2, 6);
        sViewsWithIds.put(R.id.preview_view_2, 7);
        sViewsWithIds.put(R.id.radio_button_2, 8);
        sViewsWithIds.put(R.id.preview_layout_3, 9);
        sViewsWithIds.put(R.id.preview_view_3, 10);
        sViewsWithIds.put(R.id.radio_button_3, 11);
        sViewsWithIds.put(R.id.preview_layout_4, 12);
        sViewsWithIds.put(R.id.preview_view_4, 13);
        sViewsWithIds.put(R.id.radio_button_4, 14);
        sViewsWithIds.put(R.id.L5, 15);
    }
    /**
     * The base class has no field for the root, so it is held here to clear its tag.
     */
    @NonNull
    private final ConstraintLayout mboundView0;
    /**
     * -1 sets every bit, so the binding counts as pending from construction; invalidateAll narrows
     * it to the single bit 0x1.
     */
    private long mDirtyFlags = -1L;

    public WallpaperRecomendSelectLayoutBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // 16 is the bindings array length: the root plus the ids listed above.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 16, sIncludes, sViewsWithIds));
    }
    private WallpaperRecomendSelectLayoutBindingImpl(DataBindingComponent bindingComponent, View root, @Nullable Object[] bindings) {
        // Arguments follow the base constructor's parameter order, not slot order: the four
        // layouts, the list, the four preview views, the four radio buttons, then L5 and the
        // title.
        super(bindingComponent, root, 0
            , (LinearLayout) bindings[3]
            , (LinearLayout) bindings[6]
            , (LinearLayout) bindings[9]
            , (LinearLayout) bindings[12]
            , (RecyclerView) bindings[2]
            , (ParallaxPreviewView) bindings[4]
            , (ParallaxPreviewView) bindings[7]
            , (ParallaxPreviewView) bindings[10]
            , (ParallaxPreviewView) bindings[13]
            , (RadioButton) bindings[5]
            , (RadioButton) bindings[8]
            , (RadioButton) bindings[11]
            , (RadioButton) bindings[14]
            , (TextView) bindings[15]
            , (TextView) bindings[1]
            );
        this.mboundView0 = (ConstraintLayout) bindings[0];
        // The layout tag, which mapBindings used to find the root, is cleared before setRootTag
        // stores this binding on the root.
        this.mboundView0.setTag(null);
        setRootTag(root);
        // Marks the binding dirty and schedules a rebind, which here only resets the flag.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        // The lock guards mDirtyFlags, which executeBindings clears under the same lock.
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
        boolean variableSet = true;
            // The layout declares no variables, so any id is accepted.
            return variableSet;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, @Nullable Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized(this) {
            // With nothing to bind, a finished rebind leaves hasPendingBindings false.
            mDirtyFlags = 0;
        }
    }
}

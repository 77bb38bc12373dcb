/*
 * Collects the views of an inflated layout into a 28-slot array and passes them to the superclass,
 * which holds the typed view fields; no data variables exist. The public constructor builds the
 * array with mapBindings and sViewsWithIds, and the private one casts the slots, wraps slots 3 to
 * 6 and ends with invalidateAll. invalidateAll marks the dirty flag and schedules executeBindings,
 * which only clears it, while hasPendingBindings reads it.
 */
package com.soltalor.launcher.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

public class DockBgSettingBindingImpl extends DockBgSettingBinding  {

    private static final ViewDataBinding.IncludedLayouts sIncludes;
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // Maps view ids to array slots 7 to 27; slots 0 to 6 have no entry here, so mapBindings
        // places them by the layout's binding tags.
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(com.soltalor.launcher.R.id.c5, 7);
        sViewsWithIds.put(com.soltalor.launcher.R.id.N0, 8);
        sViewsWithIds.put(com.soltalor.launcher.R.id.O0, 9);
        sViewsWithIds.put(com.soltalor.launcher.R.id.P0, 10);
        sViewsWithIds.put(com.soltalor.launcher.R.id.u4, 11);
        sViewsWithIds.put(com.soltalor.launcher.R.id.Y0, 12);
        sViewsWithIds.put(com.soltalor.launcher.R.id.shape_type_2, 13);
        sViewsWithIds.put(com.soltalor.launcher.R.id.shape_type_3, 14);
        sViewsWithIds.put(com.soltalor.launcher.R.id.shape_type_4, 15);
        sViewsWithIds.put(com.soltalor.launcher.R.id.shape_type_1, 16);
        sViewsWithIds.put(com.soltalor.launcher.R.id.q0, 17);
        sViewsWithIds.put(com.soltalor.launcher.R.id.color_preview, 18);
        sViewsWithIds.put(com.soltalor.launcher.R.id.T3, 19);
        sViewsWithIds.put(com.soltalor.launcher.R.id.M0, 20);
        sViewsWithIds.put(com.soltalor.launcher.R.id.U3, 21);
        sViewsWithIds.put(com.soltalor.launcher.R.id.R0, 22);
        sViewsWithIds.put(com.soltalor.launcher.R.id.T0, 23);
        sViewsWithIds.put(com.soltalor.launcher.R.id.navigation_bar_switch, 24);
        sViewsWithIds.put(com.soltalor.launcher.R.id.c3, 25);
        sViewsWithIds.put(com.soltalor.launcher.R.id.f3, 26);
        sViewsWithIds.put(com.soltalor.launcher.R.id.W0, 27);
    }
    // views
    private final android.widget.RelativeLayout rootLayout;
    private final android.widget.LinearLayout contentLayout;
    /**
     * Each is null when mapBindings left its slot empty.
     */
    private final com.soltalor.launcher.databinding.DockSettingLineViewBinding lineView1;
    private final com.soltalor.launcher.databinding.DockSettingLineViewBinding lineView2;
    private final com.soltalor.launcher.databinding.DockSettingLineViewBinding lineView3;
    private final com.soltalor.launcher.databinding.DockSettingLineViewBinding lineView4;

    public DockBgSettingBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // 28 slots cover indices 0 to 27, the highest index in sViewsWithIds.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 28, sIncludes, sViewsWithIds));
    }
    private DockBgSettingBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 0 means no observable fields are registered. Each later argument is a slot cast to
        // the view type the superclass expects in that position.
        super(bindingComponent, root, 0
            , (android.widget.TextView) bindings[17]
            , (android.widget.LinearLayout) bindings[2]
            , (android.widget.SeekBar) bindings[20]
            , (android.widget.LinearLayout) bindings[8]
            , (android.widget.TextView) bindings[9]
            , (androidx.appcompat.widget.SwitchCompat) bindings[10]
            , (androidx.appcompat.widget.AppCompatImageView) bindings[18]
            , (android.widget.LinearLayout) bindings[22]
            , (androidx.appcompat.widget.SwitchCompat) bindings[24]
            , (android.widget.TextView) bindings[23]
            , (androidx.recyclerview.widget.RecyclerView) bindings[27]
            , (android.widget.RadioGroup) bindings[12]
            , (android.widget.RelativeLayout) bindings[25]
            , (android.widget.TextView) bindings[26]
            , (android.widget.TextView) bindings[19]
            , (android.widget.TextView) bindings[21]
            , (androidx.appcompat.widget.AppCompatRadioButton) bindings[16]
            , (androidx.appcompat.widget.AppCompatRadioButton) bindings[13]
            , (androidx.appcompat.widget.AppCompatRadioButton) bindings[14]
            , (androidx.appcompat.widget.AppCompatRadioButton) bindings[15]
            , (android.widget.TextView) bindings[11]
            , (androidx.appcompat.widget.Toolbar) bindings[7]
            );
        // Clears the tag left on the view once mapping has used it.
        this.settingsPanel.setTag(null);
        this.rootLayout = (android.widget.RelativeLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.contentLayout = (android.widget.LinearLayout) bindings[1];
        this.contentLayout.setTag(null);
        // bind throws NullPointerException for a null view, so the slot is tested first.
        this.lineView1 = bindings[3] != null ? com.soltalor.launcher.databinding.DockSettingLineViewBinding.bind((android.view.View) bindings[3]) : null;
        this.lineView2 = bindings[4] != null ? com.soltalor.launcher.databinding.DockSettingLineViewBinding.bind((android.view.View) bindings[4]) : null;
        this.lineView3 = bindings[5] != null ? com.soltalor.launcher.databinding.DockSettingLineViewBinding.bind((android.view.View) bindings[5]) : null;
        this.lineView4 = bindings[6] != null ? com.soltalor.launcher.databinding.DockSettingLineViewBinding.bind((android.view.View) bindings[6]) : null;
        setRootTag(root);
        // Called last so the rebind it schedules sees every field assigned.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Sets just bit 0; the lock guards the flag shared with hasPendingBindings and
                // executeBindings.
                mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // After invalidateAll the flag is 0x1, giving true; once executeBindings writes 0,
            // this gives false.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        // Nothing is stored, and true is returned for any id and value.
        boolean variableSet = true;
            return variableSet;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // With zero observable fields, there is no change to react to.
        return false;
    }

    @Override
    protected void executeBindings() {
        // No expressions exist, so binding just resets the flag to 0.
        synchronized(this) {
            mDirtyFlags = 0;
        }
    }
    // dirty flag
    private long mDirtyFlags = 0xffffffffffffffffL;
}

package com.soltalor.launcher.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.GridLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.lifecycle.LifecycleOwner;

import com.soltalor.launcher.R;

/**
 * Binds the geometry clock widget. Its four sections are included layouts with bindings of their
 * own; this binding only passes rebinds, pending state and the lifecycle owner on to them.
 */
public class GeometryClockWidgetBindingImpl extends GeometryClockWidgetBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        // The includes are direct children of the root (slot 0). They are matched by the layout tag
        // of their own root, in this order, which must be their order in the layout file.
        sIncludes = new ViewDataBinding.IncludedLayouts(5);
        sIncludes.setIncludes(0,
            new String[] {"geometry_clock_widget_clock_item", "geometry_clock_widget_date_item",
                "geometry_clock_widget_schedule_item", "geometry_clock_widget_weather_item"},
            new int[] {1, 2, 3, 4},
            new int[] {R.layout.geometry_clock_widget_clock_item, R.layout.geometry_clock_widget_date_item,
                R.layout.geometry_clock_widget_schedule_item, R.layout.geometry_clock_widget_weather_item});
        sViewsWithIds = null;
    }
    /**
     * The base class has no field for the root, so it is held here to clear its tag.
     */
    @NonNull
    private final GridLayout mboundView0;
    /**
     * Starts all-ones so the binding counts as pending until the first executeBindings.
     */
    private long mDirtyFlags = -1L;

    public GeometryClockWidgetBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // 5 is the bindings array length: the root plus the four included bindings.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds));
    }
    private GeometryClockWidgetBindingImpl(DataBindingComponent bindingComponent, View root, @Nullable Object[] bindings) {
        super(bindingComponent, root, 0
            , (GeometryClockWidgetClockItemBinding) bindings[1]
            , (GeometryClockWidgetDateItemBinding) bindings[2]
            , (GeometryClockWidgetScheduleItemBinding) bindings[3]
            , (GeometryClockWidgetWeatherItemBinding) bindings[4]
            );
        // An included binding asks this one to rebind instead of scheduling its own.
        setContainedBinding(this.clockLayout);
        setContainedBinding(this.dateLayout);
        setContainedBinding(this.scheduleLayout);
        setContainedBinding(this.weatherLayout);
        this.mboundView0 = (GridLayout) bindings[0];
        // Clears the tag that mapping relied on, so the view's tag is free for other uses.
        this.mboundView0.setTag(null);
        // Links the root to this binding so it can be looked up again from the view.
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 0x1L;
        }
        clockLayout.invalidateAll();
        dateLayout.invalidateAll();
        scheduleLayout.invalidateAll();
        weatherLayout.invalidateAll();
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        // Pending work in any section counts as pending for the whole widget.
        if (clockLayout.hasPendingBindings()) {
            return true;
        }
        if (dateLayout.hasPendingBindings()) {
            return true;
        }
        if (scheduleLayout.hasPendingBindings()) {
            return true;
        }
        if (weatherLayout.hasPendingBindings()) {
            return true;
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
    public void setLifecycleOwner(@Nullable LifecycleOwner lifecycleOwner) {
        super.setLifecycleOwner(lifecycleOwner);
        clockLayout.setLifecycleOwner(lifecycleOwner);
        dateLayout.setLifecycleOwner(lifecycleOwner);
        scheduleLayout.setLifecycleOwner(lifecycleOwner);
        weatherLayout.setLifecycleOwner(lifecycleOwner);
    }

    @Override
    protected boolean onFieldChange(int localFieldId, @Nullable Object object, int fieldId) {
        // Nothing is observed, so no field change ever triggers a rebind.
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized(this) {
            // No expressions of its own; a rebind clears the state and runs the sections' bindings.
            mDirtyFlags = 0;
        }
        executeBindingsOn(clockLayout);
        executeBindingsOn(dateLayout);
        executeBindingsOn(scheduleLayout);
        executeBindingsOn(weatherLayout);
    }
}

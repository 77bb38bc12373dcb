/*
 * Answers the data-binding library's lookups for a single layout, the clock-calendar theme screen:
 * getDataBinder builds its binding from an inflated root, getLayoutId turns a root tag back into a
 * layout id, and convertBrIdToString names binding property ids.
 */
package com.lib.widgetbox.clockcalenderwidget;

import android.util.SparseArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.soltalor.launcher.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import databinding.ActivityClockCalenderThemeBinding;

/**
 * Resolves this module's one data-binding layout, the clock-calendar theme screen, to its binding.
 * The layout is accepted only if both its id and its root view tag match; other ids return null.
 */
public class DataBinderMapperImpl extends DataBinderMapper {

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
    if (layoutId == R.layout.activity_clock_calender_theme) {
      final Object tag = view.getTag();
      // An untagged root throws rather than returning null, so a missing binding is never silent.
      if (tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      if ("layout/activity_clock_calender_theme_0".equals(tag)) {
        return new ActivityClockCalenderThemeBinding(component, view);
      }
      throw new IllegalArgumentException("The tag for activity_clock_calender_theme is invalid. Received: " + tag);
    }
    return null;
  }

  /**
   * Multi-root inflation yields no binding for any layout; for the theme layout it first insists
   * that the first view carries a tag.
   */
  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
    if (views == null || views.length == 0) {
      return null;
    }
    if (layoutId == R.layout.activity_clock_calender_theme && views[0].getTag() == null) {
      throw new RuntimeException("view must have a tag");
    }
    return null;
  }

  @Override
  public int getLayoutId(String tag) {
    if (tag == null) {
      return 0;
    }
    // For example "layout/activity_clock_calender_theme_0" gives
    // R.layout.activity_clock_calender_theme; any other tag gives 0.
    Integer tmpVal = InnerLayoutIdLookup.sKeys.get(tag);
    return tmpVal == null ? 0 : tmpVal;
  }

  @Override
  public String convertBrIdToString(int localId) {
    // Only id 0 ("_all") has a name; every other id gives null.
    return InnerBrLookup.sKeys.get(localId);
  }

  @Override
  public List<DataBinderMapper> collectDependencies() {
    // No other modules' mappers are merged in.
    return new ArrayList<DataBinderMapper>(0);
  }

  private static class InnerBrLookup {
    static final SparseArray<String> sKeys = new SparseArray<String>(1);

    static {
      sKeys.put(0, "_all");
    }
  }

  private static class InnerLayoutIdLookup {
    static final HashMap<String, Integer> sKeys = new HashMap<String, Integer>(1);

    static {
      sKeys.put("layout/activity_clock_calender_theme_0", R.layout.activity_clock_calender_theme);
    }
  }
}

/*
 * Maps data-binding layouts and BR ids for this module, but both the layout table and the
 * tag-required table are empty. As a result, every binder lookup returns null and every tag lookup
 * returns 0. The only BR name registered is "_all" at id 0.
 */
package com.welrovan.sidebar;

import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DataBinderMapperImpl extends DataBinderMapper {
  /**
   * Empty, so get() returns 0 for any layout id and the tag checks below never throw.
   */
  private static final SparseIntArray tagRequired = new SparseIntArray(0);

  private abstract static class BrIds {
    static final SparseArray brIdNames = new SparseArray(1);
    static {
      // Id 0 maps to "_all"; convertBrIdToString returns null for any other id.
      brIdNames.put(0, "_all");
    }
  }

  private abstract static class LayoutIds {
    static final HashMap layoutIdMap = new HashMap<>(0);
  }

  @Override
  public List<DataBinderMapper> collectDependencies() {
    // The modules this one depended on have no mapper in the build, so the list is empty.
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(0);
    return result;
  }

  @Override
  public String convertBrIdToString(int id) {
    return (String) BrIds.brIdNames.get(id);
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View root,
      int layoutId) {
    // With tagRequired empty, this condition is false for every layoutId, so the method falls
    // through to null.
    if (tagRequired.get(layoutId) > 0 && root.getTag() == null) {
      throw new RuntimeException("view must have a tag");
    }
    return null;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View[] roots,
      int layoutId) {
    // Guards the roots[0] access below: a null or empty array yields null.
    if (roots == null || roots.length == 0) {
      return null;
    }
    if (tagRequired.get(layoutId) > 0 && roots[0].getTag() == null) {
      throw new RuntimeException("view must have a tag");
    }
    return null;
  }

  @Override
  public int getLayoutId(String tag) {
    if (tag == null) {
      return 0;
    }
    Integer tmpVal = (Integer) LayoutIds.layoutIdMap.get(tag);
    // Null tags and unknown tags both map to 0, since the map holds no entries.
    return tmpVal == null ? 0 : tmpVal;
  }
}

/*
 * Data binding passes a layout resource id to getDataBinder, and layoutIds translates it to a
 * local constant. The root view's tag must then match the expected string before a binding class
 * is built. getLayoutId maps the same tag strings back to resource ids. The two lookup tables list
 * the same two layouts and tags; a layout added to only one of them would resolve by tag but
 * return null when bound.
 */
package com.welrovan.lib.theme;

import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.soltalor.launcher.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import databinding.ThemeItemBindingImpl;
import databinding.ThemePreviewBindingImpl;

/**
 * Resolves the theme store's data-binding layouts (the theme preview and its app cell) to their
 * binding classes. A layout is accepted only if both its id and its root view tag match; other ids
 * return null.
 */
public class DataBinderMapperImpl extends DataBinderMapper {
  private static final int LAYOUT_THEMEPREVIEW = 1;
  private static final int LAYOUT_THEMEITEM = 2;

  /**
   * SparseIntArray.get returns 0 for an absent key, so the local constants start at 1 and 0 means
   * the layout is not one of these.
   */
  private static final SparseIntArray layoutIds = new SparseIntArray(2);

  static {
    layoutIds.put(R.layout.theme_preview, LAYOUT_THEMEPREVIEW);
    layoutIds.put(R.layout.theme_item, LAYOUT_THEMEITEM);
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
    // For R.layout.theme_item this yields 2; for any other layout it yields 0, which skips to the
    // final return null.
    int localizedLayoutId = layoutIds.get(layoutId);
    if (localizedLayoutId > 0) {
      final Object tag = view.getTag();
      // A missing tag on a known layout is a hard error rather than a null result.
      if (tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      switch (localizedLayoutId) {
        case LAYOUT_THEMEPREVIEW: {
          // Only this exact string is accepted; any other tag throws and reports the tag received.
          if ("layout/theme_preview_0".equals(tag)) {
            return new ThemePreviewBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for theme_preview is invalid. Received: " + tag);
        }
        case LAYOUT_THEMEITEM: {
          if ("layout/theme_item_0".equals(tag)) {
            return new ThemeItemBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for theme_item is invalid. Received: " + tag);
        }
      }
    }
    return null;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
    // This overload never builds a binding: it checks that the first root of a known layout
    // carries a tag, then returns null in every case.
    if (views == null || views.length == 0) {
      return null;
    }
    int localizedLayoutId = layoutIds.get(layoutId);
    if (localizedLayoutId > 0 && views[0].getTag() == null) {
      throw new RuntimeException("view must have a tag");
    }
    return null;
  }

  @Override
  public int getLayoutId(String tag) {
    if (tag == null) {
      return 0;
    }
    // Unknown tags map to 0, the same "no layout" value used by getDataBinder.
    Integer tmpVal = InnerLayoutIdLookup.sKeys.get(tag);
    return tmpVal == null ? 0 : tmpVal;
  }

  @Override
  public String convertBrIdToString(int localId) {
    // Only BR id 0 ("_all") is registered; SparseArray returns null for any other id.
    return InnerBrLookup.sKeys.get(localId);
  }

  @Override
  public List<DataBinderMapper> collectDependencies() {
    // No other mappers are chained in.
    return new ArrayList<DataBinderMapper>(0);
  }

  private static class InnerBrLookup {
    static final SparseArray<String> sKeys = new SparseArray<String>(1);

    static {
      sKeys.put(0, "_all");
    }
  }

  private static class InnerLayoutIdLookup {
    static final HashMap<String, Integer> sKeys = new HashMap<String, Integer>(2);

    static {
      sKeys.put("layout/theme_preview_0", R.layout.theme_preview);
      sKeys.put("layout/theme_item_0", R.layout.theme_item);
    }
  }
}

/*
 * Maps layout resource ids to binding classes for the data binding framework. A layout id is first
 * translated through INTERNAL_LAYOUT_ID_LOOKUP into a small internal number from 1 to 22.
 * getDataBinder switches on that number, checks the root view's tag against the expected
 * "layout/<name>_0" string and builds the matching binding. getLayoutId goes the other way, from
 * tag string to layout id, through the LayoutIdHolder table, and convertBrIdToString serves the
 * single entry in BrNameHolder. The constants, the lookup table, the switch cases and the tag
 * table must list the same 22 layouts for a layout to resolve in both directions.
 */
package com.galnerel.edit.studio;

import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import layouts.LayoutIds;

import bindings.ActivityMainBinding;
import bindings.ItemIconConfigBinding;
import bindings.LibColorEditBottomContainerBinding;
import bindings.LibColorSelectFragmentLayoutBinding;
import bindings.LibDecorationConfigBottomContainerBinding;
import bindings.LibDecorationDisplayItemBinding;
import bindings.LibGlossyConfigBottomContainerBinding;
import bindings.LibHomeActivityLayoutBinding;
import bindings.LibIconEditFragmentContainerBinding;
import bindings.LibIconEditItemLayoutBinding;
import bindings.LibIconPreviewLayoutBinding;
import bindings.LibIconpackSelectLayoutBinding;
import bindings.LibImageSelectContainerBinding;
import bindings.LibItemIconPreviewBinding;
import bindings.LibLogoBlurBottomContainerBinding;
import bindings.LibLogoEditBottomContainerBinding;
import bindings.LibLongShadowBottomContainerBinding;
import bindings.LibSeekbarContainerBinding;
import bindings.LibShadowBottomContainerBinding;
import bindings.LibShapeEditBottomContainerBinding;
import bindings.LibStrokeBottomContainerBinding;
import bindings.LibTextureConfigBottomContainerBinding;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DataBinderMapperImpl extends DataBinderMapper {

  /**
   * Internal numbers start at 1 and must stay unique because SparseIntArray.get returns 0 for a
   * missing key and getDataBinder treats 0 as unknown. A constant of 0 could never be reached, and
   * a duplicate would make two layouts share one switch case.
   */
  private static final int LAYOUT_ACTIVITYMAIN = 1;

  private static final int LAYOUT_ITEMICONCONFIG = 2;

  private static final int LAYOUT_LIBCOLOREDITBOTTOMCONTAINER = 3;

  private static final int LAYOUT_LIBCOLORSELECTFRAGMENTLAYOUT = 4;

  private static final int LAYOUT_LIBDECORATIONCONFIGBOTTOMCONTAINER = 5;

  private static final int LAYOUT_LIBDECORATIONDISPLAYITEM = 6;

  private static final int LAYOUT_LIBGLOSSYCONFIGBOTTOMCONTAINER = 7;

  private static final int LAYOUT_LIBHOMEACTIVITYLAYOUT = 8;

  private static final int LAYOUT_LIBICONEDITFRAGMENTCONTAINER = 9;

  private static final int LAYOUT_LIBICONEDITITEMLAYOUT = 10;

  private static final int LAYOUT_LIBICONPREVIEWLAYOUT = 11;

  private static final int LAYOUT_LIBICONPACKSELECTLAYOUT = 12;

  private static final int LAYOUT_LIBIMAGESELECTCONTAINER = 13;

  private static final int LAYOUT_LIBITEMICONPREVIEW = 14;

  private static final int LAYOUT_LIBLOGOBLURBOTTOMCONTAINER = 15;

  private static final int LAYOUT_LIBLOGOEDITBOTTOMCONTAINER = 16;

  private static final int LAYOUT_LIBLONGSHADOWBOTTOMCONTAINER = 17;

  private static final int LAYOUT_LIBSEEKBARCONTAINER = 18;

  private static final int LAYOUT_LIBSHADOWBOTTOMCONTAINER = 19;

  private static final int LAYOUT_LIBSHAPEEDITBOTTOMCONTAINER = 20;

  private static final int LAYOUT_LIBSTROKEBOTTOMCONTAINER = 21;

  private static final int LAYOUT_LIBTEXTURECONFIGBOTTOMCONTAINER = 22;

  /**
   * Keyed by layout resource id and valued by the internal constants above, with an initial
   * capacity sized for the 22 entries put in the static block.
   */
  private static final SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP = new SparseIntArray(22);

  static {
    // Filled once when the class is initialized, before any getDataBinder call can read it. Adding
    // a layout means adding a put here, a new constant, a switch case and a tag entry in
    // LayoutIdHolder.
    INTERNAL_LAYOUT_ID_LOOKUP.put(LayoutIds.activity_main, LAYOUT_ACTIVITYMAIN);
    INTERNAL_LAYOUT_ID_LOOKUP.put(LayoutIds.item_icon_config, LAYOUT_ITEMICONCONFIG);
    INTERNAL_LAYOUT_ID_LOOKUP.put(LayoutIds.lib_color_edit_bottom_container, LAYOUT_LIBCOLOREDITBOTTOMCONTAINER);
    INTERNAL_LAYOUT_ID_LOOKUP.put(LayoutIds.lib_color_select_fragment_layout, LAYOUT_LIBCOLORSELECTFRAGMENTLAYOUT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(LayoutIds.lib_decoration_config_bottom_container, LAYOUT_LIBDECORATIONCONFIGBOTTOMCONTAINER);
    INTERNAL_LAYOUT_ID_LOOKUP.put(LayoutIds.lib_decoration_display_item, LAYOUT_LIBDECORATIONDISPLAYITEM);
    INTERNAL_LAYOUT_ID_LOOKUP.put(LayoutIds.lib_glossy_config_bottom_container, LAYOUT_LIBGLOSSYCONFIGBOTTOMCONTAINER);
    INTERNAL_LAYOUT_ID_LOOKUP.put(LayoutIds.lib_home_activity_layout, LAYOUT_LIBHOMEACTIVITYLAYOUT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(LayoutIds.lib_icon_edit_fragment_container, LAYOUT_LIBICONEDITFRAGMENTCONTAINER);
    INTERNAL_LAYOUT_ID_LOOKUP.put(LayoutIds.lib_icon_edit_item_layout, LAYOUT_LIBICONEDITITEMLAYOUT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(LayoutIds.lib_icon_preview_layout, LAYOUT_LIBICONPREVIEWLAYOUT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(LayoutIds.lib_iconpack_select_layout, LAYOUT_LIBICONPACKSELECTLAYOUT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(LayoutIds.lib_image_select_container, LAYOUT_LIBIMAGESELECTCONTAINER);
    INTERNAL_LAYOUT_ID_LOOKUP.put(LayoutIds.lib_item_icon_preview, LAYOUT_LIBITEMICONPREVIEW);
    INTERNAL_LAYOUT_ID_LOOKUP.put(LayoutIds.lib_logo_blur_bottom_container, LAYOUT_LIBLOGOBLURBOTTOMCONTAINER);
    INTERNAL_LAYOUT_ID_LOOKUP.put(LayoutIds.lib_logo_edit_bottom_container, LAYOUT_LIBLOGOEDITBOTTOMCONTAINER);
    INTERNAL_LAYOUT_ID_LOOKUP.put(LayoutIds.lib_long_shadow_bottom_container, LAYOUT_LIBLONGSHADOWBOTTOMCONTAINER);
    INTERNAL_LAYOUT_ID_LOOKUP.put(LayoutIds.lib_seekbar_container, LAYOUT_LIBSEEKBARCONTAINER);
    INTERNAL_LAYOUT_ID_LOOKUP.put(LayoutIds.lib_shadow_bottom_container, LAYOUT_LIBSHADOWBOTTOMCONTAINER);
    INTERNAL_LAYOUT_ID_LOOKUP.put(LayoutIds.lib_shape_edit_bottom_container, LAYOUT_LIBSHAPEEDITBOTTOMCONTAINER);
    INTERNAL_LAYOUT_ID_LOOKUP.put(LayoutIds.lib_stroke_bottom_container, LAYOUT_LIBSTROKEBOTTOMCONTAINER);
    INTERNAL_LAYOUT_ID_LOOKUP.put(LayoutIds.lib_texture_config_bottom_container, LAYOUT_LIBTEXTURECONFIGBOTTOMCONTAINER);
  }

  @Override
  public List<DataBinderMapper> collectDependencies() {
    // Returns the three other mappers this one depends on, in a new list on each call, so the
    // framework can consult them as well; the capacity of 3 matches the three adds.
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(3);
    result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    result.add(new com.extra.iconshape.DataBinderMapperImpl());
    result.add(new com.midelor.util.DataBinderMapperImpl());
    return result;
  }

  /**
   * Builds the binding for a layout whose root is one view. It returns null for an unmapped id,
   * throws for a missing or wrong tag, or returns a new binding constructed from component and
   * view.
   */
  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
    // An unknown layout id yields 0 from SparseIntArray.get, fails the > 0 test and falls through
    // to return null without any tag check. LayoutIds.lib_seekbar_container, for example, yields
    // 18 and reaches the LAYOUT_LIBSEEKBARCONTAINER case.
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      Object tag = view.getTag();
      // The tag is required only for mapped layouts: a view without one throws here before any
      // case is tried, while an unmapped layout with no tag still returns null.
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      switch(localizedLayoutId) {
        case  LAYOUT_ACTIVITYMAIN: {
          // Each case accepts only the exact tag string recorded for that layout. equals also
          // rejects a non-String tag, and any mismatch throws IllegalArgumentException naming the
          // layout and the received tag instead of falling through to the next case.
          if ("layout/activity_main_0".equals(tag)) {
            return new ActivityMainBinding(component, view);
          }
          // Throwing rather than returning null means a view whose tag belongs to another layout
          // is reported instead of being bound as the wrong binding type.
          throw new IllegalArgumentException("The tag for activity_main is invalid. Received: " + tag);
        }
        case  LAYOUT_ITEMICONCONFIG: {
          if ("layout/item_icon_config_0".equals(tag)) {
            return new ItemIconConfigBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for item_icon_config is invalid. Received: " + tag);
        }
        case  LAYOUT_LIBCOLOREDITBOTTOMCONTAINER: {
          if ("layout/lib_color_edit_bottom_container_0".equals(tag)) {
            return new LibColorEditBottomContainerBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for lib_color_edit_bottom_container is invalid. Received: " + tag);
        }
        case  LAYOUT_LIBCOLORSELECTFRAGMENTLAYOUT: {
          if ("layout/lib_color_select_fragment_layout_0".equals(tag)) {
            return new LibColorSelectFragmentLayoutBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for lib_color_select_fragment_layout is invalid. Received: " + tag);
        }
        case  LAYOUT_LIBDECORATIONCONFIGBOTTOMCONTAINER: {
          if ("layout/lib_decoration_config_bottom_container_0".equals(tag)) {
            return new LibDecorationConfigBottomContainerBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for lib_decoration_config_bottom_container is invalid. Received: " + tag);
        }
        case  LAYOUT_LIBDECORATIONDISPLAYITEM: {
          if ("layout/lib_decoration_display_item_0".equals(tag)) {
            return new LibDecorationDisplayItemBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for lib_decoration_display_item is invalid. Received: " + tag);
        }
        case  LAYOUT_LIBGLOSSYCONFIGBOTTOMCONTAINER: {
          if ("layout/lib_glossy_config_bottom_container_0".equals(tag)) {
            return new LibGlossyConfigBottomContainerBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for lib_glossy_config_bottom_container is invalid. Received: " + tag);
        }
        case  LAYOUT_LIBHOMEACTIVITYLAYOUT: {
          if ("layout/lib_home_activity_layout_0".equals(tag)) {
            return new LibHomeActivityLayoutBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for lib_home_activity_layout is invalid. Received: " + tag);
        }
        case  LAYOUT_LIBICONEDITFRAGMENTCONTAINER: {
          if ("layout/lib_icon_edit_fragment_container_0".equals(tag)) {
            return new LibIconEditFragmentContainerBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for lib_icon_edit_fragment_container is invalid. Received: " + tag);
        }
        case  LAYOUT_LIBICONEDITITEMLAYOUT: {
          if ("layout/lib_icon_edit_item_layout_0".equals(tag)) {
            return new LibIconEditItemLayoutBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for lib_icon_edit_item_layout is invalid. Received: " + tag);
        }
        case  LAYOUT_LIBICONPREVIEWLAYOUT: {
          if ("layout/lib_icon_preview_layout_0".equals(tag)) {
            return new LibIconPreviewLayoutBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for lib_icon_preview_layout is invalid. Received: " + tag);
        }
        case  LAYOUT_LIBICONPACKSELECTLAYOUT: {
          if ("layout/lib_iconpack_select_layout_0".equals(tag)) {
            return new LibIconpackSelectLayoutBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for lib_iconpack_select_layout is invalid. Received: " + tag);
        }
        case  LAYOUT_LIBIMAGESELECTCONTAINER: {
          if ("layout/lib_image_select_container_0".equals(tag)) {
            return new LibImageSelectContainerBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for lib_image_select_container is invalid. Received: " + tag);
        }
        case  LAYOUT_LIBITEMICONPREVIEW: {
          if ("layout/lib_item_icon_preview_0".equals(tag)) {
            return new LibItemIconPreviewBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for lib_item_icon_preview is invalid. Received: " + tag);
        }
        case  LAYOUT_LIBLOGOBLURBOTTOMCONTAINER: {
          if ("layout/lib_logo_blur_bottom_container_0".equals(tag)) {
            return new LibLogoBlurBottomContainerBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for lib_logo_blur_bottom_container is invalid. Received: " + tag);
        }
        case  LAYOUT_LIBLOGOEDITBOTTOMCONTAINER: {
          if ("layout/lib_logo_edit_bottom_container_0".equals(tag)) {
            return new LibLogoEditBottomContainerBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for lib_logo_edit_bottom_container is invalid. Received: " + tag);
        }
        case  LAYOUT_LIBLONGSHADOWBOTTOMCONTAINER: {
          if ("layout/lib_long_shadow_bottom_container_0".equals(tag)) {
            return new LibLongShadowBottomContainerBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for lib_long_shadow_bottom_container is invalid. Received: " + tag);
        }
        case  LAYOUT_LIBSEEKBARCONTAINER: {
          if ("layout/lib_seekbar_container_0".equals(tag)) {
            return new LibSeekbarContainerBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for lib_seekbar_container is invalid. Received: " + tag);
        }
        case  LAYOUT_LIBSHADOWBOTTOMCONTAINER: {
          if ("layout/lib_shadow_bottom_container_0".equals(tag)) {
            return new LibShadowBottomContainerBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for lib_shadow_bottom_container is invalid. Received: " + tag);
        }
        case  LAYOUT_LIBSHAPEEDITBOTTOMCONTAINER: {
          if ("layout/lib_shape_edit_bottom_container_0".equals(tag)) {
            return new LibShapeEditBottomContainerBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for lib_shape_edit_bottom_container is invalid. Received: " + tag);
        }
        case  LAYOUT_LIBSTROKEBOTTOMCONTAINER: {
          if ("layout/lib_stroke_bottom_container_0".equals(tag)) {
            return new LibStrokeBottomContainerBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for lib_stroke_bottom_container is invalid. Received: " + tag);
        }
        case  LAYOUT_LIBTEXTURECONFIGBOTTOMCONTAINER: {
          if ("layout/lib_texture_config_bottom_container_0".equals(tag)) {
            return new LibTextureConfigBottomContainerBinding(component, view);
          }
          throw new IllegalArgumentException("The tag for lib_texture_config_bottom_container is invalid. Received: " + tag);
        }
      }
    }
    // Reached only when the layout id is not in INTERNAL_LAYOUT_ID_LOOKUP, because every one of
    // the 22 cases above either returns a binding or throws.
    return null;
  }

  /**
   * Overload for layouts whose roots are passed as an array of views.
   */
  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
    // A null or empty array yields null before any lookup, so views[0] below is always present.
    if(views == null || views.length == 0) {
      return null;
    }
    // Same translation as the single-view overload. Only the first view's tag is checked, a
    // missing tag on a mapped layout throws, and every path that does not throw returns null.
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      Object tag = views[0].getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
    }
    return null;
  }

  /**
   * Reverse lookup from a view tag string to a layout resource id.
   */
  @Override
  public int getLayoutId(String tag) {
    // A null tag returns 0, the same value as an unknown tag, so 0 always means no matching
    // layout.
    if (tag == null) {
      return 0;
    }
    // The first access to LayoutIdHolder triggers its static initializer, so the tag table is
    // built on the first call here rather than when this class loads.
    // "layout/lib_seekbar_container_0" returns LayoutIds.lib_seekbar_container, and an unlisted
    // tag gets null from the map and returns 0.
    Integer tmpVal = LayoutIdHolder.layoutIdsByTag.get(tag);
    return tmpVal == null ? 0 : tmpVal;
  }

  /**
   * Turns a numeric id into the name stored for it in BrNameHolder.
   */
  @Override
  public String convertBrIdToString(int localId) {
    // Only id 0 is registered, mapping to "_all". SparseArray.get returns null for every other id,
    // so callers receive null rather than an exception.
    String tmpVal = BrNameHolder.brNames.get(localId);
    return tmpVal;
  }

  /**
   * Abstract and private so it is never instantiated; Java initializes its name table the first
   * time brNames is read.
   */
  private abstract static class BrNameHolder {
    private static final SparseArray<String> brNames;
    static  {
      brNames = new SparseArray<String>(1);
      brNames.put(0, "_all");
    }
  }

  /**
   * Holds the tag-to-layout-id table in a nested class so it is built on first use by getLayoutId.
   * Each key must equal the tag string tested in the matching getDataBinder case, or a layout
   * found by getLayoutId would be rejected by getDataBinder.
   */
  private abstract static class LayoutIdHolder {
    private static final HashMap<String, Integer> layoutIdsByTag;
    static {
      // The 22 keys mirror the tag strings in the getDataBinder switch, one per internal constant.
      layoutIdsByTag = new HashMap<String, Integer>(22);
      layoutIdsByTag.put("layout/activity_main_0", LayoutIds.activity_main);
      layoutIdsByTag.put("layout/item_icon_config_0", LayoutIds.item_icon_config);
      layoutIdsByTag.put("layout/lib_color_edit_bottom_container_0", LayoutIds.lib_color_edit_bottom_container);
      layoutIdsByTag.put("layout/lib_color_select_fragment_layout_0", LayoutIds.lib_color_select_fragment_layout);
      layoutIdsByTag.put("layout/lib_decoration_config_bottom_container_0", LayoutIds.lib_decoration_config_bottom_container);
      layoutIdsByTag.put("layout/lib_decoration_display_item_0", LayoutIds.lib_decoration_display_item);
      layoutIdsByTag.put("layout/lib_glossy_config_bottom_container_0", LayoutIds.lib_glossy_config_bottom_container);
      layoutIdsByTag.put("layout/lib_home_activity_layout_0", LayoutIds.lib_home_activity_layout);
      layoutIdsByTag.put("layout/lib_icon_edit_fragment_container_0", LayoutIds.lib_icon_edit_fragment_container);
      layoutIdsByTag.put("layout/lib_icon_edit_item_layout_0", LayoutIds.lib_icon_edit_item_layout);
      layoutIdsByTag.put("layout/lib_icon_preview_layout_0", LayoutIds.lib_icon_preview_layout);
      layoutIdsByTag.put("layout/lib_iconpack_select_layout_0", LayoutIds.lib_iconpack_select_layout);
      layoutIdsByTag.put("layout/lib_image_select_container_0", LayoutIds.lib_image_select_container);
      layoutIdsByTag.put("layout/lib_item_icon_preview_0", LayoutIds.lib_item_icon_preview);
      layoutIdsByTag.put("layout/lib_logo_blur_bottom_container_0", LayoutIds.lib_logo_blur_bottom_container);
      layoutIdsByTag.put("layout/lib_logo_edit_bottom_container_0", LayoutIds.lib_logo_edit_bottom_container);
      layoutIdsByTag.put("layout/lib_long_shadow_bottom_container_0", LayoutIds.lib_long_shadow_bottom_container);
      layoutIdsByTag.put("layout/lib_seekbar_container_0", LayoutIds.lib_seekbar_container);
      layoutIdsByTag.put("layout/lib_shadow_bottom_container_0", LayoutIds.lib_shadow_bottom_container);
      layoutIdsByTag.put("layout/lib_shape_edit_bottom_container_0", LayoutIds.lib_shape_edit_bottom_container);
      layoutIdsByTag.put("layout/lib_stroke_bottom_container_0", LayoutIds.lib_stroke_bottom_container);
      layoutIdsByTag.put("layout/lib_texture_config_bottom_container_0", LayoutIds.lib_texture_config_bottom_container);
    }
  }
}

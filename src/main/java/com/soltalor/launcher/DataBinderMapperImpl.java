/*
 * Maps 26 of the launcher's layout resource ids to the binding class for each layout, and maps
 * back from a view's tag string to the resource id. The static layoutIds table turns a resource id
 * into a local number from 1 to 26. getDataBinder switches on that number and checks the root
 * view's tag against the expected string before it builds the binding. getLayoutId reads a
 * separate tag-to-id HashMap in InnerLayoutIdLookup, so both tables must list the same layouts
 * with the same tag strings. collectDependencies lists three other mappers next to this one.
 */
package com.soltalor.launcher;

import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.soltalor.launcher.databinding.ColorClockWidgetLayout2BindingImpl;
import com.soltalor.launcher.databinding.ColorClockWidgetLayout3BindingImpl;
import com.soltalor.launcher.databinding.ColorClockWidgetLayoutBindingImpl;
import com.soltalor.launcher.databinding.ColorSimpleCalendarWidgetLayout2BindingImpl;
import com.soltalor.launcher.databinding.ColorSimpleCalendarWidgetLayout3BindingImpl;
import com.soltalor.launcher.databinding.ColorSimpleCalendarWidgetLayoutBindingImpl;
import com.soltalor.launcher.databinding.CustomTextClockLayoutBindingImpl;
import com.soltalor.launcher.databinding.DockBgSettingBindingImpl;
import com.soltalor.launcher.databinding.GeometryClockActivityLayoutBindingImpl;
import com.soltalor.launcher.databinding.GeometryClockColorItemBindingImpl;
import com.soltalor.launcher.databinding.GeometryClockShapeItemBindingImpl;
import com.soltalor.launcher.databinding.GeometryClockWidgetBindingImpl;
import com.soltalor.launcher.databinding.GeometryClockWidgetClockItemBindingImpl;
import com.soltalor.launcher.databinding.GeometryClockWidgetDateItemBindingImpl;
import com.soltalor.launcher.databinding.GeometryClockWidgetScheduleItemBindingImpl;
import com.soltalor.launcher.databinding.GeometryClockWidgetWeatherItemBindingImpl;
import com.soltalor.launcher.databinding.RollPhotoEditActivityLayoutBindingImpl;
import com.soltalor.launcher.databinding.ThemeIconShape2layoutBindingImpl;
import com.soltalor.launcher.databinding.ThemeIconShapeItem2BindingImpl;
import com.soltalor.launcher.databinding.ThemeIconShapeLayoutBindingImpl;
import com.soltalor.launcher.databinding.ThemeIconSizeLayoutBindingImpl;
import com.soltalor.launcher.databinding.ThemeSelectItemLayoutBindingImpl;
import com.soltalor.launcher.databinding.ThemeSelectLayoutBindingImpl;
import com.soltalor.launcher.databinding.WallpaperRecSurfaceviewItemBindingImpl;
import com.soltalor.launcher.databinding.WallpaperRecomendSelectLayoutBindingImpl;
import com.soltalor.launcher.databinding.WidgetThemesItemLayoutBindingImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DataBinderMapperImpl extends DataBinderMapper {
  /**
   * Keyed by R.layout id, with the value being the case number used by getDataBinder. An id that
   * was never put here reads back as SparseIntArray's default of 0, and both getDataBinder methods
   * treat 0 as a layout this mapper does not handle. The capacity of 26 matches the number of
   * entries put below.
   */
  private static final SparseIntArray layoutIds = new SparseIntArray(26);

  static {
    // Numbers run from 1 to 26 with no gaps, and each must match a case label in getDataBinder.
    // Because 0 means absent, no layout may be given 0.
    layoutIds.put(R.layout.color_clock_widget_layout, 1);
    layoutIds.put(R.layout.color_clock_widget_layout_2, 2);
    layoutIds.put(R.layout.color_clock_widget_layout_3, 3);
    layoutIds.put(R.layout.color_simple_calendar_widget_layout, 4);
    layoutIds.put(R.layout.color_simple_calendar_widget_layout_2, 5);
    layoutIds.put(R.layout.color_simple_calendar_widget_layout_3, 6);
    layoutIds.put(R.layout.custom_text_clock_layout, 7);
    layoutIds.put(R.layout.dock_bg_setting, 8);
    layoutIds.put(R.layout.geometry_clock_activity_layout, 9);
    layoutIds.put(R.layout.geometry_clock_color_item, 10);
    layoutIds.put(R.layout.geometry_clock_shape_item, 11);
    layoutIds.put(R.layout.geometry_clock_widget, 12);
    layoutIds.put(R.layout.geometry_clock_widget_clock_item, 13);
    layoutIds.put(R.layout.geometry_clock_widget_date_item, 14);
    layoutIds.put(R.layout.geometry_clock_widget_schedule_item, 15);
    layoutIds.put(R.layout.geometry_clock_widget_weather_item, 16);
    layoutIds.put(R.layout.roll_photo_edit_activity_layout, 17);
    layoutIds.put(R.layout.theme_icon_shape_2layout, 18);
    layoutIds.put(R.layout.theme_icon_shape_item_2, 19);
    layoutIds.put(R.layout.theme_icon_shape_layout, 20);
    layoutIds.put(R.layout.theme_icon_size_layout, 21);
    layoutIds.put(R.layout.theme_select_item_layout, 22);
    layoutIds.put(R.layout.theme_select_layout, 23);
    layoutIds.put(R.layout.wallpaper_rec_surfaceview_item, 24);
    layoutIds.put(R.layout.wallpaper_recomend_select_layout, 25);
    layoutIds.put(R.layout.widget_themes_item_layout, 26);
  }

  /**
   * Builds the binding for one inflated root view in three steps: resource id to local number,
   * reject a view with no tag, then require the exact tag string for that layout. For example,
   * R.layout.dock_bg_setting gives 8, so the view's tag must equal layout/dock_bg_setting_0, or an
   * IllegalArgumentException reports the tag it received. A layoutId not in layoutIds returns null
   * without reading the view.
   */
  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
    // A result of 0 means no entry in this mapper has that resource id.
    int localizedLayoutId = layoutIds.get(layoutId);
    // Only numbers from 1 to 26 get past this guard, so the view's tag is never read for ids
    // outside the table.
    if(localizedLayoutId > 0) {
      // The tag is compared with String.equals, so a tag that is not a String fails every case and
      // falls through to the invalid-tag exception.
      final Object tag = view.getTag();
      // Checked before the switch so that a view with no tag fails with its own message, not with
      // the per-layout invalid-tag message.
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      // Each case accepts only the tag ending in _0 for its layout. That string must equal the key
      // stored for the same layout in InnerLayoutIdLookup, or the two lookups would disagree.
      switch(localizedLayoutId) {
        case  1: {
          if ("layout/color_clock_widget_layout_0".equals(tag)) {
            return new ColorClockWidgetLayoutBindingImpl(component, view);
          }
          // The message includes the received tag, which shows when a view from a different layout
          // was passed with this layout's id.
          throw new IllegalArgumentException("The tag for color_clock_widget_layout is invalid. Received: " + tag);
        }
        case  2: {
          if ("layout/color_clock_widget_layout_2_0".equals(tag)) {
            return new ColorClockWidgetLayout2BindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for color_clock_widget_layout_2 is invalid. Received: " + tag);
        }
        case  3: {
          if ("layout/color_clock_widget_layout_3_0".equals(tag)) {
            return new ColorClockWidgetLayout3BindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for color_clock_widget_layout_3 is invalid. Received: " + tag);
        }
        case  4: {
          if ("layout/color_simple_calendar_widget_layout_0".equals(tag)) {
            return new ColorSimpleCalendarWidgetLayoutBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for color_simple_calendar_widget_layout is invalid. Received: " + tag);
        }
        case  5: {
          if ("layout/color_simple_calendar_widget_layout_2_0".equals(tag)) {
            return new ColorSimpleCalendarWidgetLayout2BindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for color_simple_calendar_widget_layout_2 is invalid. Received: " + tag);
        }
        case  6: {
          if ("layout/color_simple_calendar_widget_layout_3_0".equals(tag)) {
            return new ColorSimpleCalendarWidgetLayout3BindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for color_simple_calendar_widget_layout_3 is invalid. Received: " + tag);
        }
        case  7: {
          if ("layout/custom_text_clock_layout_0".equals(tag)) {
            return new CustomTextClockLayoutBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for custom_text_clock_layout is invalid. Received: " + tag);
        }
        case  8: {
          if ("layout/dock_bg_setting_0".equals(tag)) {
            return new DockBgSettingBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for dock_bg_setting is invalid. Received: " + tag);
        }
        case  9: {
          if ("layout/geometry_clock_activity_layout_0".equals(tag)) {
            return new GeometryClockActivityLayoutBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for geometry_clock_activity_layout is invalid. Received: " + tag);
        }
        case  10: {
          if ("layout/geometry_clock_color_item_0".equals(tag)) {
            return new GeometryClockColorItemBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for geometry_clock_color_item is invalid. Received: " + tag);
        }
        case  11: {
          if ("layout/geometry_clock_shape_item_0".equals(tag)) {
            return new GeometryClockShapeItemBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for geometry_clock_shape_item is invalid. Received: " + tag);
        }
        case  12: {
          if ("layout/geometry_clock_widget_0".equals(tag)) {
            return new GeometryClockWidgetBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for geometry_clock_widget is invalid. Received: " + tag);
        }
        case  13: {
          if ("layout/geometry_clock_widget_clock_item_0".equals(tag)) {
            return new GeometryClockWidgetClockItemBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for geometry_clock_widget_clock_item is invalid. Received: " + tag);
        }
        case  14: {
          if ("layout/geometry_clock_widget_date_item_0".equals(tag)) {
            return new GeometryClockWidgetDateItemBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for geometry_clock_widget_date_item is invalid. Received: " + tag);
        }
        case  15: {
          if ("layout/geometry_clock_widget_schedule_item_0".equals(tag)) {
            return new GeometryClockWidgetScheduleItemBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for geometry_clock_widget_schedule_item is invalid. Received: " + tag);
        }
        case  16: {
          if ("layout/geometry_clock_widget_weather_item_0".equals(tag)) {
            return new GeometryClockWidgetWeatherItemBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for geometry_clock_widget_weather_item is invalid. Received: " + tag);
        }
        case  17: {
          if ("layout/roll_photo_edit_activity_layout_0".equals(tag)) {
            return new RollPhotoEditActivityLayoutBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for roll_photo_edit_activity_layout is invalid. Received: " + tag);
        }
        case  18: {
          if ("layout/theme_icon_shape_2layout_0".equals(tag)) {
            return new ThemeIconShape2layoutBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for theme_icon_shape_2layout is invalid. Received: " + tag);
        }
        case  19: {
          if ("layout/theme_icon_shape_item_2_0".equals(tag)) {
            return new ThemeIconShapeItem2BindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for theme_icon_shape_item_2 is invalid. Received: " + tag);
        }
        case  20: {
          if ("layout/theme_icon_shape_layout_0".equals(tag)) {
            return new ThemeIconShapeLayoutBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for theme_icon_shape_layout is invalid. Received: " + tag);
        }
        case  21: {
          if ("layout/theme_icon_size_layout_0".equals(tag)) {
            return new ThemeIconSizeLayoutBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for theme_icon_size_layout is invalid. Received: " + tag);
        }
        case  22: {
          if ("layout/theme_select_item_layout_0".equals(tag)) {
            return new ThemeSelectItemLayoutBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for theme_select_item_layout is invalid. Received: " + tag);
        }
        case  23: {
          if ("layout/theme_select_layout_0".equals(tag)) {
            return new ThemeSelectLayoutBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for theme_select_layout is invalid. Received: " + tag);
        }
        case  24: {
          if ("layout/wallpaper_rec_surfaceview_item_0".equals(tag)) {
            return new WallpaperRecSurfaceviewItemBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for wallpaper_rec_surfaceview_item is invalid. Received: " + tag);
        }
        case  25: {
          if ("layout/wallpaper_recomend_select_layout_0".equals(tag)) {
            return new WallpaperRecomendSelectLayoutBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for wallpaper_recomend_select_layout is invalid. Received: " + tag);
        }
        case  26: {
          if ("layout/widget_themes_item_layout_0".equals(tag)) {
            return new WidgetThemesItemLayoutBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for widget_themes_item_layout is invalid. Received: " + tag);
        }
      }
    }
    // Reached only when layoutId is not in layoutIds, because every number from 1 to 26 has a
    // case, and each case either returns or throws.
    return null;
  }

  /**
   * Variant for a layout whose root inflates to several views. After the empty-array guard, it
   * only checks that the first view has a tag. No layout is matched here, so for a non-empty array
   * it either throws on a missing tag or returns null.
   */
  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
    // A null or empty array returns null before views[0] is read, so no index error can occur.
    if(views == null || views.length == 0) {
      return null;
    }
    // Same step as the single-view method: an unknown id skips the tag check and goes straight to
    // the null return.
    int localizedLayoutId = layoutIds.get(layoutId);
    if(localizedLayoutId > 0) {
      // Only the first view's tag is checked; the other views in the array are not read.
      final Object tag = views[0].getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
    }
    return null;
  }

  /**
   * Reverse lookup from a view tag to its R.layout id. For example, layout/theme_select_layout_0
   * gives R.layout.theme_select_layout. A null tag or a tag not in the map gives 0.
   */
  @Override
  public int getLayoutId(String tag) {
    if (tag == null) {
      return 0;
    }
    Integer tmpVal = InnerLayoutIdLookup.sKeys.get(tag);
    // The check against null comes before unboxing, because unboxing a null Integer would throw
    // NullPointerException.
    return tmpVal == null ? 0 : tmpVal;
  }

  /**
   * Turns a binding variable id into its name through InnerBrLookup. Only id 0 is known, and it
   * gives _all. SparseArray.get returns null for any other id, and that null is passed back to the
   * caller.
   */
  @Override
  public String convertBrIdToString(int localId) {
    String tmpVal = InnerBrLookup.sKeys.get(localId);
    return tmpVal;
  }

  /**
   * Builds a new list and new mapper instances on each call, so a caller can change the returned
   * list without affecting later calls.
   */
  @Override
  public List<DataBinderMapper> collectDependencies() {
    // The capacity of 3 equals the number of mappers added below. Each one resolves layouts from
    // its own package; the modules whose mappers are not in the build are left out.
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(3);
    result.add(new com.welrovan.sidebar.DataBinderMapperImpl());
    result.add(new com.midelor.DataBinderMapperImpl());
    result.add(new com.lib.widgetbox.clockcalenderwidget.DataBinderMapperImpl());
    return result;
  }

  /**
   * Holds the table from binding variable id to name. It sits in a nested class, so the table is
   * filled only when convertBrIdToString first uses it.
   */
  private static class InnerBrLookup {
    /**
     * An initial capacity of 1 fits the single entry put below.
     */
    static final SparseArray<String> sKeys = new SparseArray<String>(1);

    static {
      // Id 0 is the only entry, so every other id has no name.
      sKeys.put(0, "_all");
    }
  }

  /**
   * Table from tag string to R.layout id for getLayoutId, filled on first use in the same way as
   * InnerBrLookup. It holds the same 26 layouts as layoutIds, keyed by the tag strings that
   * getDataBinder accepts. Adding a layout means updating layoutIds, the switch and this map
   * together.
   */
  private static class InnerLayoutIdLookup {
    /**
     * The capacity of 26 is only a starting size, and the HashMap grows if more keys are put.
     */
    static final HashMap<String, Integer> sKeys = new HashMap<String, Integer>(26);

    static {
      // Each key is layout/, then the resource name, then _0, and each value is the resource id
      // for that same name.
      sKeys.put("layout/color_clock_widget_layout_0", com.soltalor.launcher.R.layout.color_clock_widget_layout);
      sKeys.put("layout/color_clock_widget_layout_2_0", com.soltalor.launcher.R.layout.color_clock_widget_layout_2);
      sKeys.put("layout/color_clock_widget_layout_3_0", com.soltalor.launcher.R.layout.color_clock_widget_layout_3);
      sKeys.put("layout/color_simple_calendar_widget_layout_0", com.soltalor.launcher.R.layout.color_simple_calendar_widget_layout);
      sKeys.put("layout/color_simple_calendar_widget_layout_2_0", com.soltalor.launcher.R.layout.color_simple_calendar_widget_layout_2);
      sKeys.put("layout/color_simple_calendar_widget_layout_3_0", com.soltalor.launcher.R.layout.color_simple_calendar_widget_layout_3);
      sKeys.put("layout/custom_text_clock_layout_0", com.soltalor.launcher.R.layout.custom_text_clock_layout);
      sKeys.put("layout/dock_bg_setting_0", com.soltalor.launcher.R.layout.dock_bg_setting);
      sKeys.put("layout/geometry_clock_activity_layout_0", com.soltalor.launcher.R.layout.geometry_clock_activity_layout);
      sKeys.put("layout/geometry_clock_color_item_0", com.soltalor.launcher.R.layout.geometry_clock_color_item);
      sKeys.put("layout/geometry_clock_shape_item_0", com.soltalor.launcher.R.layout.geometry_clock_shape_item);
      sKeys.put("layout/geometry_clock_widget_0", com.soltalor.launcher.R.layout.geometry_clock_widget);
      sKeys.put("layout/geometry_clock_widget_clock_item_0", com.soltalor.launcher.R.layout.geometry_clock_widget_clock_item);
      sKeys.put("layout/geometry_clock_widget_date_item_0", com.soltalor.launcher.R.layout.geometry_clock_widget_date_item);
      sKeys.put("layout/geometry_clock_widget_schedule_item_0", com.soltalor.launcher.R.layout.geometry_clock_widget_schedule_item);
      sKeys.put("layout/geometry_clock_widget_weather_item_0", com.soltalor.launcher.R.layout.geometry_clock_widget_weather_item);
      sKeys.put("layout/roll_photo_edit_activity_layout_0", com.soltalor.launcher.R.layout.roll_photo_edit_activity_layout);
      sKeys.put("layout/theme_icon_shape_2layout_0", com.soltalor.launcher.R.layout.theme_icon_shape_2layout);
      sKeys.put("layout/theme_icon_shape_item_2_0", com.soltalor.launcher.R.layout.theme_icon_shape_item_2);
      sKeys.put("layout/theme_icon_shape_layout_0", com.soltalor.launcher.R.layout.theme_icon_shape_layout);
      sKeys.put("layout/theme_icon_size_layout_0", com.soltalor.launcher.R.layout.theme_icon_size_layout);
      sKeys.put("layout/theme_select_item_layout_0", com.soltalor.launcher.R.layout.theme_select_item_layout);
      sKeys.put("layout/theme_select_layout_0", com.soltalor.launcher.R.layout.theme_select_layout);
      sKeys.put("layout/wallpaper_rec_surfaceview_item_0", com.soltalor.launcher.R.layout.wallpaper_rec_surfaceview_item);
      sKeys.put("layout/wallpaper_recomend_select_layout_0", com.soltalor.launcher.R.layout.wallpaper_recomend_select_layout);
      sKeys.put("layout/widget_themes_item_layout_0", com.soltalor.launcher.R.layout.widget_themes_item_layout);
    }
  }
}

/*
 * Robolectric tests check that the generated binding classes inflate the app's layouts with every
 * public view field filled. setUp gives each test a fresh AppCompatActivity, inflater and
 * FrameLayout parent. Bindings come either from DataBindingUtil, through setContentView or
 * inflate, or from the generated static inflate methods. assertBound reflects over a binding's
 * public instance fields and recurses into nested bindings, so a null field or a field that is not
 * a View fails. Some checks also pin the ids, parents and layout params that the calling code
 * depends on.
 */
package com.soltalor.launcher.databinding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.viewbinding.ViewBinding;

import com.soltalor.launcher.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

/** Data binding: the registry resolves the app's layouts to their bindings, with their views. */
@RunWith(RobolectricTestRunner.class)
public class DataBindingTest {
    private AppCompatActivity activity;
    private LayoutInflater inflater;
    private FrameLayout parent;

    @Before
    public void setUp() {
        // setup() takes the activity to resumed, so setContentView can replace its content.
        activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        inflater = LayoutInflater.from(activity);
        // The parent is never added to the activity's window. It supplies layout params, and it
        // takes the roots inflated with attachToParent true.
        parent = new FrameLayout(activity);
    }

    @Test
    public void dockBgSettingContentViewIsBound() {
        DockBgSettingBinding binding = DataBindingUtil.setContentView(activity, R.layout.dock_bg_setting);

        // DataBindingUtil returns the generated Impl subclass, which is what this layout maps to.
        assertTrue(binding instanceof DockBgSettingBindingImpl);
        assertBound(binding);
        // DataBindingUtil tags the root view with its binding, so getBinding on the root returns
        // this same instance.
        assertSame(binding, DataBindingUtil.getBinding(binding.getRoot()));
        // DockBgSettingActivity tells its controls apart by these ids.
        assertSame(activity.findViewById(R.id.settings_panel), binding.settingsPanel);
        assertSame(activity.findViewById(R.id.color_preview), binding.colorPreview);
        assertSame(activity.findViewById(R.id.navigation_bar_switch), binding.navigationBarSwitch);
        // Only ids are compared for the shape buttons, while the parent check ties shapeType2 to
        // shapeGroup.
        assertEquals(R.id.shape_type_1, binding.shapeType1.getId());
        assertEquals(R.id.shape_type_4, binding.shapeType4.getId());
        assertSame(binding.shapeGroup, binding.shapeType2.getParent());
        // RelativeLayout params show that previewContainer sits directly in a RelativeLayout.
        assertTrue(binding.previewContainer.getLayoutParams() instanceof android.widget.RelativeLayout.LayoutParams);
    }

    @Test
    public void themeSelectItemInflatesBound() {
        ThemeSelectItemLayoutBinding binding =
            DataBindingUtil.inflate(inflater, R.layout.theme_select_item_layout, parent, false);

        assertTrue(binding instanceof ThemeSelectItemLayoutBindingImpl);
        assertBound(binding);
        // For this layout, the root view itself is also exposed as the rootLayout field.
        assertSame(binding.rootLayout, binding.getRoot());
        assertSame(binding.checkBox, binding.getRoot().findViewById(R.id.check_box));
    }

    @Test
    public void everyBindingUsedOutsideDatabindingInflates() {
        // As ColorClockWidgetView, ColorSimpleCalendarWidgetView, ComposeWidgetView,
        // ClockFreeStyleView, GeometryClockView, GeometryClockSettingActivity,
        // ClockFreeStyleBottomDialogFragment and the quick setting pages inflate them.
        assertBound(ColorClockWidgetLayoutBinding.inflate(inflater, parent, true));
        // These widget bindings pass attachToParent true, so their roots are added to the shared
        // parent, which gains children over the test.
        assertBound(ColorClockWidgetLayout2Binding.inflate(inflater, parent, true));
        assertBound(ColorClockWidgetLayout3Binding.inflate(inflater, parent, true));
        assertBound(ColorSimpleCalendarWidgetLayoutBinding.inflate(inflater, parent, true));
        assertBound(ColorSimpleCalendarWidgetLayout2Binding.inflate(inflater, parent, true));
        assertBound(ColorSimpleCalendarWidgetLayout3Binding.inflate(inflater, parent, true));
        // From here attachToParent is false: the parent only supplies layout params, and the root
        // stays detached.
        assertBound(CustomTextClockLayoutBinding.inflate(inflater, parent, false));
        assertBound(ClockFreeStyleTextClockLayoutBinding.inflate(inflater, parent, false));
        assertBound(CustomWidgetTextViewChildBinding.inflate(inflater, parent, false));
        assertBound(CustomWidgetMarqueeTextViewChildBinding.inflate(inflater, parent, false));
        assertBound(CustomWidgetTextClockChildBinding.inflate(inflater, parent, false));
        assertBound(CustomWidgetImageViewChildBinding.inflate(inflater, parent, false));
        assertBound(CustomWidgetShapeImageViewChildBinding.inflate(inflater, parent, false));
        GeometryClockWidgetBinding widget = GeometryClockWidgetBinding.inflate(inflater, parent, true);
        assertBound(widget);
        // Attached to a FrameLayout parent, the root gets FrameLayout params.
        assertTrue(widget.getRoot().getLayoutParams() instanceof FrameLayout.LayoutParams);
        // scheduleLayout is an included binding whose root sits directly in the widget's root.
        assertSame(widget.getRoot(), widget.scheduleLayout.getRoot().getParent());
        assertBound(GeometryClockColorItemBinding.inflate(inflater, parent, false));
        assertBound(GeometryClockShapeItemBinding.inflate(inflater, parent, false));
        assertBound(ThemeIconShapeItem2Binding.inflate(inflater, parent, false));
        assertBound(WallpaperRecSurfaceviewItemBinding.inflate(inflater, parent, false));
        // This overload takes no parent, so the root gets no layout params from one.
        assertBound(WidgetThemesItemLayoutBinding.inflate(inflater));
        assertBound(DataBindingUtil.inflate(inflater, R.layout.theme_icon_shape_2layout, parent, false));
        assertBound(DataBindingUtil.inflate(inflater, R.layout.theme_icon_shape_layout, parent, false));
        assertBound(DataBindingUtil.inflate(inflater, R.layout.theme_icon_size_layout, parent, false));
        assertBound(DataBindingUtil.inflate(inflater, R.layout.theme_select_layout, parent, false));
        assertBound(DataBindingUtil.inflate(inflater, R.layout.theme_select_item_layout, parent, false));
        assertBound(DataBindingUtil.inflate(inflater, R.layout.wallpaper_recomend_select_layout, parent, false));
        // Each setContentView call on the one activity replaces the previous content. Each binding
        // is therefore checked right after its own call.
        assertBound(DataBindingUtil.setContentView(activity, R.layout.geometry_clock_activity_layout));
        assertBound(DataBindingUtil.setContentView(activity, R.layout.roll_photo_edit_activity_layout));
        assertBound(DataBindingUtil.setContentView(activity, R.layout.dock_bg_setting));
    }

    /** The binding has its root and every view (or included binding) field its callers read. */
    private static void assertBound(ViewBinding binding) {
        assertNotNull(binding);
        assertNotNull(binding.getClass().getSimpleName() + " root", binding.getRoot());
        // getFields returns public fields only, including inherited ones. Static ones are skipped
        // next, leaving the instance fields the callers read.
        for (Field field : binding.getClass().getFields()) {
            if (Modifier.isStatic(field.getModifiers())) {
                continue;
            }
            Object value;
            try {
                value = field.get(binding);
            } catch (IllegalAccessException e) {
                throw new AssertionError(e);
            }
            assertNotNull(binding.getClass().getSimpleName() + "." + field.getName(), value);
            // Nested bindings from include tags are checked recursively. Every other field must be
            // a View, and the field's name serves as the failure message.
            if (value instanceof ViewDataBinding) {
                assertBound((ViewDataBinding) value);
            } else {
                assertTrue(field.getName(), value instanceof View);
            }
        }
    }
}

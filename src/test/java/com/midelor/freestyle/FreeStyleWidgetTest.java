/*
 * Checks that a free-style widget placed on a newly started Launcher opens the app chooser when an
 * empty slot is tapped, fills its slots from the chosen list once the result comes back, and
 * starts an app when its filled slot is tapped. Each test first gets a fresh launcher app state.
 * Slots are found by the ComponentName stored as their view tag.
 */
package com.midelor.freestyle;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.soltalor.launcher.ChoseAppsActivity;
import com.soltalor.launcher.Launcher;
import com.soltalor.launcher.TestApps;
import com.soltalor.launcher.widget.custom.FreeStyleWidget;
import com.soltalor.launcher.widget.custom.FreeStyleWrapView;
import com.soltalor.launcher.widget.custom.TemplateWidgets;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;

/** The free-style widget: apps chosen for its slots, and a tap on a slot starting its app. */
@RunWith(RobolectricTestRunner.class)
public class FreeStyleWidgetTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void newAppState() throws ReflectiveOperationException {
        // Gives each test its own launcher app state for the current application, so state from an
        // earlier test's launcher is not reused.
        TestApps.newLauncherAppState();
    }

    /**
     * Scans direct children only and returns the first one whose tag equals tag, or null when none
     * matches; a caller that then calls getId on the result would throw a NullPointerException.
     */
    private static View slotOf(ViewGroup shape, Object tag) {
        for (int i = 0; i < shape.getChildCount(); i++) {
            if (tag.equals(shape.getChildAt(i).getTag())) return shape.getChildAt(i);
        }
        return null;
    }

    @Test
    public void twoChosenAppsFillTwoSlotsAndATapStartsTheApp() throws Exception {
        TestApps.install(context, "com.example.calc", "Calculator");
        TestApps.install(context, "com.example.camera", "Camera");
        Launcher launcher = TestApps.startLauncher();
        FreeStyleWidgetView widget = TemplateWidgets.place(launcher, FreeStyleWidget.class, FreeStyleWrapView.class).widgetView;
        // The slots are the children of the widget's first child view.
        ViewGroup shape = (ViewGroup) widget.getChildAt(0);

        // A tap on an empty slot opens the app chooser
        shape.getChildAt(0).performClick();
        ShadowActivity shadow = shadowOf(launcher);
        // Takes the request the click just made, so its intent can be handed back through
        // receiveResult below.
        ShadowActivity.IntentForResult request = shadow.getNextStartedActivityForResult();
        assertEquals(ChoseAppsActivity.class.getName(), request.intent.getComponent().getClassName());
        assertEquals(FreeStyleWidgetView.REQUEST_CHOSE_APPS, request.requestCode);

        ComponentName calc = new ComponentName("com.example.calc", "com.example.calc.MainActivity");
        ComponentName camera = new ComponentName("com.example.camera", "com.example.camera.MainActivity");
        ArrayList<ComponentName> chosen = new ArrayList<>();
        chosen.add(calc);
        chosen.add(camera);
        // Returns RESULT_OK with the two components under the "intent_key_apps" extra, calc first
        // and camera second.
        shadow.receiveResult(request.intent, Activity.RESULT_OK, new Intent().putParcelableArrayListExtra("intent_key_apps", chosen));

        // Read again instead of reusing the earlier reference, so the assertions see whatever
        // first child the widget shows after the result.
        shape = (ViewGroup) widget.getChildAt(0);
        // The shape still has ten children with only two apps chosen, so the unchosen slots are
        // still there.
        assertEquals(10, shape.getChildCount());
        View calcSlot = slotOf(shape, calc);
        // Slot ids follow the chosen order: calc, first in the list, gets id 0 and camera gets id
        // 1.
        assertEquals(0, calcSlot.getId());
        assertEquals(1, slotOf(shape, camera).getId());

        calcSlot.performClick();
        // A tap on a filled slot starts the component stored as that slot's tag.
        assertEquals(calc, shadow.getNextStartedActivity().getComponent());
    }
}

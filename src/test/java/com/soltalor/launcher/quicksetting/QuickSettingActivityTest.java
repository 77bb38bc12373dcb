/*
 * Runs QuickSettingActivity in three ways: the full wizard, a shape-only mode opened with extras,
 * and the privacy-policy panel at first run. The static flags isRunning and policyAccepted are
 * cleared before each test, together with a fresh LauncherAppState. The results are read from
 * com.midelor.settings.SettingsProvider, default shared preferences, IconShapePrefs and
 * LauncherClings. Icon bitmaps are also read from a launcher's workspace. startQuickSetting and
 * click both run the main looper's posted work for one second after acting, so assertions see
 * finished work.
 */
package com.soltalor.launcher.quicksetting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.Color;
import android.os.Process;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.midelor.AppInfo;
import com.soltalor.launcher.BubbleTextView;
import com.soltalor.launcher.FastBitmapDrawable;
import com.soltalor.launcher.Launcher;
import com.soltalor.launcher.LauncherAppState;
import com.soltalor.launcher.LauncherClings;
import com.soltalor.launcher.R;
import com.soltalor.launcher.ShortcutInfo;
import com.soltalor.launcher.TestApps;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowProcess;

import java.util.concurrent.TimeUnit;

import iconshape.IconShapePrefs;

/** The quick-setting wizard, its shape-only mode and its privacy-policy panel. */
@RunWith(RobolectricTestRunner.class)
public class QuickSettingActivityTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws ReflectiveOperationException {
        // LauncherAppState is a static singleton: a new one for this test's application.
        TestApps.newLauncherAppState();
        // Static fields can carry values from one test to the next, so both flags start each test
        // false.
        QuickSettingActivity.isRunning = false;
        QuickSettingActivity.policyAccepted = false;
    }

    private static void idle() {
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    }

    private QuickSettingActivity startQuickSetting(Intent intent) {
        QuickSettingActivity activity = Robolectric.buildActivity(QuickSettingActivity.class, intent)
                .setup().get();
        idle();
        return activity;
    }

    /**
     * The assertion makes a missing id fail as an assertion rather than as a NullPointerException.
     */
    private static void click(QuickSettingActivity activity, int id) {
        View view = activity.findViewById(id);
        assertNotNull(view);
        view.performClick();
        idle();
    }

    /**
     * Returns the bitmap of the first BubbleTextView whose ShortcutInfo intent targets the
     * component, or null. An icon that is not a FastBitmapDrawable throws a ClassCastException.
     */
    private static Bitmap iconOf(View root, ComponentName component) {
        if (root instanceof BubbleTextView && root.getTag() instanceof ShortcutInfo
                && component.equals(((ShortcutInfo) root.getTag()).intent.getComponent())) {
            return ((FastBitmapDrawable) ((BubbleTextView) root).getIcon()).getBitmap();
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                Bitmap found = iconOf(((ViewGroup) root).getChildAt(i), component);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void wizardChoicesAreStoredAndReadByTheDrawer() {
        QuickSettingActivity activity = startQuickSetting(new Intent(context, QuickSettingActivity.class));
        // C3 is clicked before each of the five choices and once more at the end.
        click(activity, R.id.C3);
        click(activity, R.id.F3); // page 1: dark background
        click(activity, R.id.C3);
        click(activity, R.id.F3); // page 2: circle animation
        click(activity, R.id.C3);
        click(activity, R.id.Q1); // page 3: horizontal pages
        click(activity, R.id.C3);
        click(activity, R.id.l2); // page 4: large icons
        click(activity, R.id.C3);
        click(activity, R.id.Y); // page 5: keep the current home app
        click(activity, R.id.C3); // Done

        // The drawer reads the launcher settings through its own provider.
        assertEquals(context.getColor(R.color.u),
                com.midelor.settings.SettingsProvider.getInt(context, "ui_drawer_background", 0));
        // The circle animation is stored as "circle", and the horizontal pages as the drawer style
        // "horizontal".
        assertEquals("circle", com.midelor.settings.SettingsProvider.getString(context, "ui_drawer_animate", ""));
        assertEquals("horizontal", com.midelor.settings.SettingsProvider.getDrawerStyle(context));
        // Large icons are stored as a scale of 1.1 for both the desktop and the drawer, checked to
        // within 0.001.
        assertEquals(1.1f, com.midelor.settings.SettingsProvider.getFloat(context, "ui_desktop_icon_scale", 1f), 0.001f);
        assertEquals(1.1f, com.midelor.settings.SettingsProvider.getFloat(context, "ui_drawer_icon_scale", 1f), 0.001f);
        // Done goes to the home screen.
        Intent home = shadowOf(activity).getNextStartedActivity();
        assertTrue(home.hasCategory(Intent.CATEGORY_HOME));
    }

    @Test
    public void shapeOnlyModeStoresTheShapeAndTheLauncherRedrawsItsIcons() throws InterruptedException {
        ComponentName calc = TestApps.install(context, "com.example.calc", "Calculator");
        // An icon that doesn't fill its square: a red dot on transparent.
        ComponentName dot = TestApps.install(context, "com.example.dot", "Dot");
        // The dot icon is a 96 x 96 bitmap with a red circle of radius 24 at its centre, so its
        // corners and edges are transparent.
        Bitmap redDot = Bitmap.createBitmap(96, 96, Bitmap.Config.ARGB_8888);
        Paint red = new Paint(Paint.ANTI_ALIAS_FLAG);
        red.setColor(Color.RED);
        new Canvas(redDot).drawCircle(48, 48, 24, red);
        shadowOf(context.getPackageManager()).setUnbadgedApplicationIcon("com.example.dot",
                new BitmapDrawable(context.getResources(), redDot));
        // Acceptance is recorded first; firstRunShowsThePolicyAndNoExits shows that without it,
        // the launcher opens the wizard with the policy.
        LauncherClings.markPolicyAccepted(context);
        Launcher launcher = TestApps.startLauncher();
        // Every loaded app is moved to the desktop so iconOf can find it in the workspace.
        for (AppInfo app : launcher.getModel().allAppsList.data) {
            launcher.moveShortcutToDesktop(new ShortcutInfo(app));
        }
        Bitmap before = iconOf(launcher.getWorkspace(), calc);
        assertNotNull(before);

        // As the theme settings open it.
        Intent intent = new Intent(context, QuickSettingActivity.class)
                .putExtra("extra_show_policy", false)
                .putExtra("extra_only_theme_shape", true);
        QuickSettingActivity activity = startQuickSetting(intent);
        RecyclerView pages = activity.findViewById(R.id.shape_list);
        // Scrolling only records the target position. The explicit measure and layout make the
        // list bind position 2, so its holder can be found.
        pages.scrollToPosition(2);
        pages.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        pages.layout(0, 0, 1080, 1920);
        RecyclerView.ViewHolder squircle = pages.findViewHolderForAdapterPosition(2);
        assertNotNull(squircle);
        squircle.itemView.performClick();
        idle();
        click(activity, R.id.approve);
        // Approving leads to this process being killed. The test waits until ShadowProcess has
        // recorded the kill before reading the stored shape.
        TestApps.waitFor(() -> ShadowProcess.wasKilled(Process.myPid()));

        // The chosen page is stored as the shape name "squircle".
        assertEquals("squircle", android.preference.PreferenceManager.getDefaultSharedPreferences(context)
                .getString("pref_icon_shape_name", null));
        assertTrue(IconShapePrefs.isIconShapeEnabled(context));
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));

        // The launcher that starts again draws the app in the squircle: the corner is cut away,
        // a point the circle would cut stays.
        Bitmap after = iconOf(TestApps.startLauncher().getWorkspace(), calc);
        assertNotNull(after);
        assertFalse(after.sameAs(before));
        int w = after.getWidth();
        int h = after.getHeight();
        // A circle as wide as the icon would cut away (w/10, h/10): that point is 0.4w·√2 ≈ 0.566w
        // from the centre, beyond the 0.5w radius. The squircle must keep it opaque and clear only
        // the very corner.
        assertEquals(0, Color.alpha(after.getPixel(0, 0)));
        assertEquals(255, Color.alpha(after.getPixel(w / 10, h / 10)));
        assertEquals(255, Color.alpha(after.getPixel(w / 2, h / 2)));
        // The dot is drawn smaller, on its own edge colour rather than on white.
        Bitmap dotAfter = iconOf(TestApps.startLauncher().getWorkspace(), dot);
        // The sample at a tenth of the width and height lies outside the red circle on the
        // original icon. It must now be opaque and red, with the hex ARGB value shown if it is
        // not.
        int behind = dotAfter.getPixel(dotAfter.getWidth() / 10, dotAfter.getHeight() / 10);
        assertEquals(255, Color.alpha(behind));
        assertTrue(Integer.toHexString(behind), Color.red(behind) > 200 && Color.green(behind) < 50);
    }

    @Test
    public void firstRunShowsThePolicyAndNoExits() {
        Launcher launcher = TestApps.startLauncher();
        // A first-run launcher starts the wizard and asks it to show the policy.
        Intent wizard = shadowOf(launcher).getNextStartedActivity();
        assertEquals(QuickSettingActivity.class.getName(), wizard.getComponent().getClassName());
        assertTrue(wizard.getBooleanExtra("extra_show_policy", false));

        QuickSettingActivity activity = startQuickSetting(wizard);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.X2).getVisibility());
        // Clicking B4 on the visible policy panel declines.
        click(activity, R.id.B4);

        assertTrue(activity.isFinishing());
        // The launcher finishes only after the posted work runs, and no acceptance is recorded.
        ShadowLooper.idleMainLooper();
        assertTrue(launcher.isFinishing());
        assertFalse(LauncherClings.isPolicyAccepted(context));
    }

    @Test
    public void policyYesRecordsAcceptanceAndTheLauncherStopsAsking() {
        QuickSettingActivity activity = startQuickSetting(new Intent(context, QuickSettingActivity.class)
                .putExtra("extra_show_policy", true));
        // Clicking C4 accepts; the panel hides, and the wizard stays open.
        click(activity, R.id.C4);

        assertTrue(LauncherClings.isPolicyAccepted(context));
        assertEquals(View.GONE, activity.findViewById(R.id.X2).getVisibility());
        assertFalse(activity.isFinishing());

        // The wizard above is still open, so the static flag is cleared before the launcher
        // starts, as in setUp.
        QuickSettingActivity.isRunning = false;
        Launcher launcher = TestApps.startLauncher();
        Intent started;
        // Drains every activity the launcher started; none may be the wizard, and a start with no
        // component compares as null.
        while ((started = shadowOf(launcher).getNextStartedActivity()) != null) {
            assertFalse(QuickSettingActivity.class.getName().equals(
                    started.getComponent() == null ? null : started.getComponent().getClassName()));
        }
    }
}

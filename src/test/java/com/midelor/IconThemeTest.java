/*
 * Exercises how IconCache picks an app's icon under three kinds of theme. One is an icon pack APK
 * built with aapt and registered with the shadow package manager; another is a downloaded theme
 * folder of PNGs under the external files path; the third is the launcher's default theme. Fake
 * apps are installed through ShadowPackageManager and wrapped as LauncherActivityInfo through its
 * hidden constructor, and icons are read from a new AppInfo. The pack and folder images are solid
 * colours, so each check samples single pixels. The last two tests start a full Launcher and apply
 * a theme the way the store does. They then find the redrawn icon by walking the workspace views.
 */
package com.midelor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.IncrementalStatesInfo;
import android.content.pm.LauncherActivityInfo;
import android.content.pm.LauncherActivityInfoInternal;
import android.content.pm.PackageInfo;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Process;

import com.midelor.compat.LauncherActivityInfoCompat;
import com.midelor.compat.UserHandleCompat;
import com.midelor.theme.ThemeUtil;
import com.soltalor.launcher.BubbleTextView;
import com.soltalor.launcher.FastBitmapDrawable;
import com.soltalor.launcher.Launcher;
import com.soltalor.launcher.LauncherApplication;
import com.soltalor.launcher.LauncherClings;
import com.soltalor.launcher.TestApps;
import com.welrovan.lib.theme.IconPackView;
import android.view.View;
import android.view.ViewGroup;
import model.ThemeItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPackageManager;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.Constructor;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

/** Icon themes through IconCache: an installed icon pack, a theme folder, the default theme. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class IconThemeTest {
    /**
     * Framework resources that aapt links the pack against; this file must exist on the machine
     * running the tests.
     */
    private static final String FRAMEWORK = "/usr/share/android-framework-res/framework-res.apk";
    private static final String PACK = "com.test.iconpack";
    /**
     * Opaque ARGB colours filled into the pack's and theme's PNGs and then sampled back from the
     * rendered icons.
     */
    private static final int RED = 0xFFFF0000;
    private static final int BLUE = 0xFF0000FF;
    private static final int GREEN = 0xFF00FF00;

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void installedIconPackMapsListedAppsAndPutsOthersOnItsBack() throws Exception {
        File apk = buildIconPack();
        installPackage(PACK, apk);
        ComponentName a = new ComponentName("com.test.a", "com.test.a.MainActivity");
        ComponentName b = new ComponentName("com.test.b", "com.test.b.MainActivity");
        LauncherActivityInfoCompat infoA = installApp(a);
        LauncherActivityInfoCompat infoB = installApp(b);

        ThemeUtil.setThemePackageName(app, PACK);
        // Each test stores its theme choice first and then builds a fresh IconCache.
        IconCache cache = new IconCache(app, new InvariantDeviceProfile(app));

        Bitmap iconA = icon(cache, infoA);
        Bitmap iconB = icon(cache, infoB);
        // A is mapped to icon_a, so its centre must be pure red.
        assertEquals(RED, iconA.getPixel(iconA.getWidth() / 2, iconA.getHeight() / 2));
        // B is drawn at 80% over the back, so the back shows at the corner.
        assertEquals(BLUE, iconB.getPixel(1, 1));
        // B's centre must not be the blue back, since B's own icon is drawn over it there.
        assertNotEquals(BLUE, iconB.getPixel(iconB.getWidth() / 2, iconB.getHeight() / 2));
    }

    @Test
    public void themeFolderPngReplacesTheListedAppsIcon() throws Exception {
        // A downloaded theme: not installed, its icons in .ThemePlay/<theme file name>/.
        ComponentName settings = new ComponentName("com.android.settings", "com.android.settings.Settings");
        LauncherActivityInfoCompat info = installApp(settings);
        // mkdirs is asserted so a folder that could not be created fails here rather than at the
        // pixel check.
        File folder = new File(LauncherApplication.externalFilesPath, ".ThemePlay/mytheme");
        assertTrue(folder.mkdirs());
        writePng(new File(folder, "settings.png"), GREEN);

        ThemeUtil.setThemePackageName(app, "com.test.downloaded");
        ThemeUtil.setThemeFileName(app, "mytheme");
        IconCache cache = new IconCache(app, new InvariantDeviceProfile(app));

        Bitmap icon = icon(cache, info);
        // The folder's settings.png must replace the Settings icon; its centre must be pure green.
        assertEquals(GREEN, icon.getPixel(icon.getWidth() / 2, icon.getHeight() / 2));
    }

    @Test
    public void defaultThemeKeepsTheAppsOwnIcon() throws Exception {
        ComponentName settings = new ComponentName("com.android.settings", "com.android.settings.Settings");
        LauncherActivityInfoCompat info = installApp(settings);

        // The app's own package name followed by androidL is stored as the theme.
        ThemeUtil.setThemePackageName(app, app.getPackageName() + "androidL");
        IconCache cache = new IconCache(app, new InvariantDeviceProfile(app));

        // The app's own icon, made into a bitmap with Utilities.createIconBitmap, must match the
        // cache's icon pixel for pixel.
        Bitmap own = Utilities.createIconBitmap(info.getIcon(app, 0), app);
        assertTrue(own.sameAs(icon(cache, info)));
        // The label must also come through unchanged.
        assertEquals(info.getLabel().toString(), cache.getLabel(settings).toString());
    }

    @Test
    public void iconPackCalendarIsDrawnAsTodaysCalendarFace() throws Exception {
        installPackage(PACK, buildIconPack());
        ComponentName cal = new ComponentName("com.test.cal", "com.test.cal.MainActivity");
        LauncherActivityInfoCompat info = installApp(cal);

        ThemeUtil.setThemePackageName(app, PACK);
        Bitmap icon = icon(new IconCache(app, new InvariantDeviceProfile(app)), info);

        // Not the pack's day picture: the launcher's calendar face with today's day on it.
        assertNotEquals(RED, icon.getPixel(icon.getWidth() / 2, icon.getHeight() / 2));
        // The corner must not show the pack's blue back either.
        assertNotEquals(BLUE, icon.getPixel(1, 1));
    }

    @Test
    public void applyingAnIconPackFromTheListRedrawsTheLaunchersIcons() throws Exception {
        TestApps.newLauncherAppState();
        installPackage(PACK, buildIconPack());
        ComponentName a = TestApps.install(app, "com.test.a", "A");
        ComponentName b = TestApps.install(app, "com.test.b", "B");
        LauncherClings.markPolicyAccepted(app);
        Launcher launcher = TestApps.startLauncher();
        // Every app in the model gets a desktop shortcut, so each has a BubbleTextView in the
        // workspace to sample after the theme changes.
        for (AppInfo info : launcher.getModel().allAppsList.data) {
            launcher.moveShortcutToDesktop(new com.soltalor.launcher.ShortcutInfo(info));
        }

        // The user taps the pack in the theme store's icon-pack list.
        IconPackView packs = new IconPackView(launcher);
        // The icon-pack list is created by hand, with no saved state.
        packs.onCreate(null);
        ThemeItem pack = new ThemeItem();
        pack.packageName = PACK;
        pack.name = "Test pack";
        // The tap is simulated at position 0, with an item naming the test pack.
        packs.onThemeClick(0, pack);
        // Runs up to a second of main-looper work so the apply and the icon redraw can complete.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);

        Bitmap iconA = workspaceIcon(launcher.getWorkspace(), a);
        Bitmap iconB = workspaceIcon(launcher.getWorkspace(), b);
        assertEquals(RED, iconA.getPixel(iconA.getWidth() / 2, iconA.getHeight() / 2));
        assertEquals(BLUE, iconB.getPixel(1, 1));
    }

    @Test
    public void applyingADownloadedThemeRedrawsTheLaunchersIcons() throws Exception {
        TestApps.newLauncherAppState();
        ComponentName settings = TestApps.install(app,
                new ComponentName("com.android.settings", "com.android.settings.Settings"), "Settings");
        LauncherClings.markPolicyAccepted(app);
        Launcher launcher = TestApps.startLauncher();
        for (AppInfo info : launcher.getModel().allAppsList.data) {
            launcher.moveShortcutToDesktop(new com.soltalor.launcher.ShortcutInfo(info));
        }
        File folder = new File(LauncherApplication.externalFilesPath, ".ThemePlay/mytheme");
        assertTrue(folder.mkdirs());
        writePng(new File(folder, "settings.png"), GREEN);

        // What the store's "apply" stores and sends for a downloaded theme (ThemeStoreTest).
        ThemeUtil.setThemeFileName(app, "mytheme");
        ThemeUtil.setThemePackageName(app, "com.test.downloaded");
        // The broadcast is limited to this app's package and names the theme package in
        // EXTRA_THEME_PKG.
        app.sendBroadcast(new android.content.Intent(Launcher.ACTION_APPLY_THEME)
                .setPackage(app.getPackageName()).putExtra("EXTRA_THEME_PKG", "com.test.downloaded"));
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);

        Bitmap icon = workspaceIcon(launcher.getWorkspace(), settings);
        // The workspace's Settings shortcut must now show the folder's green PNG.
        assertEquals(GREEN, icon.getPixel(icon.getWidth() / 2, icon.getHeight() / 2));
    }

    /**
     * Depth-first search of the view tree for a BubbleTextView whose ShortcutInfo intent targets
     * the component. It returns the first match's bitmap, or null when none is found. The match's
     * icon is cast to FastBitmapDrawable without a check.
     */
    private static Bitmap workspaceIcon(View root, ComponentName component) {
        if (root instanceof BubbleTextView && root.getTag() instanceof com.soltalor.launcher.ShortcutInfo
                && component.equals(((com.soltalor.launcher.ShortcutInfo) root.getTag()).intent.getComponent())) {
            return ((FastBitmapDrawable) ((BubbleTextView) root).getIcon()).getBitmap();
        }
        // The loop condition also guards the cast: for a view that is not a ViewGroup, the loop
        // runs zero times.
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            Bitmap found = workspaceIcon(((ViewGroup) root).getChildAt(i), component);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private Bitmap icon(IconCache cache, LauncherActivityInfoCompat info) {
        // Building an AppInfo against the cache makes it resolve the icon under the current theme;
        // iconBitmap holds the result.
        AppInfo appInfo = new AppInfo(app, info, UserHandleCompat.myUserHandle(), cache);
        return appInfo.iconBitmap;
    }

    private LauncherActivityInfoCompat installApp(ComponentName component) throws Exception {
        // Registers a package with one enabled, exported activity. The package and class names
        // double as the app and activity labels.
        ApplicationInfo appInfo = new ApplicationInfo();
        appInfo.packageName = component.getPackageName();
        appInfo.nonLocalizedLabel = component.getPackageName();
        appInfo.enabled = true;
        ActivityInfo activity = new ActivityInfo();
        activity.packageName = component.getPackageName();
        activity.name = component.getClassName();
        activity.nonLocalizedLabel = component.getClassName();
        activity.applicationInfo = appInfo;
        activity.enabled = true;
        activity.exported = true;
        PackageInfo info = new PackageInfo();
        info.packageName = component.getPackageName();
        info.applicationInfo = appInfo;
        info.activities = new ActivityInfo[] {activity};
        shadowOf(app.getPackageManager()).installPackage(info);

        // LauncherActivityInfo has no public constructor, so its (Context,
        // LauncherActivityInfoInternal) one is called by reflection. The IncrementalStatesInfo
        // marks the app as not loading, with progress complete.
        LauncherActivityInfoInternal internal = new LauncherActivityInfoInternal(activity,
                new IncrementalStatesInfo(false, 1f, 0), Process.myUserHandle());
        Constructor<LauncherActivityInfo> ctor = LauncherActivityInfo.class
                .getDeclaredConstructor(Context.class, LauncherActivityInfoInternal.class);
        ctor.setAccessible(true);
        return new LauncherActivityInfoCompat(ctor.newInstance(app, internal));
    }

    private void installPackage(String pkg, File apk) {
        // The package's source dirs point at the built APK.
        ApplicationInfo appInfo = new ApplicationInfo();
        appInfo.packageName = pkg;
        appInfo.sourceDir = apk.getAbsolutePath();
        appInfo.publicSourceDir = apk.getAbsolutePath();
        appInfo.enabled = true;
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = appInfo;
        shadowOf(app.getPackageManager()).installPackage(info);

        AssetManager assets = new AssetManager();
        assets.addAssetPath(apk.getAbsolutePath());
        // The package name is mapped to Resources built over the APK's own assets, so resource
        // lookups for that package read the pack's appfilter and drawables.
        ShadowPackageManager.resources.put(pkg, new Resources(assets,
                app.getResources().getDisplayMetrics(), app.getResources().getConfiguration()));
    }

    /**
     * An icon pack as theme apps ship it: xml/appfilter maps app A to a red drawable and puts
     * every other app at 80% on a blue back.
     */
    private File buildIconPack() throws IOException, InterruptedException {
        // Writes a minimal manifest and res tree into a new temp directory, then packages it with
        // aapt.
        File dir = Files.createTempDirectory("iconpack").toFile();
        write(new File(dir, "AndroidManifest.xml"),
                "<manifest xmlns:android=\"http://schemas.android.com/apk/res/android\" package=\""
                        + PACK + "\"><application /></manifest>");
        // appfilter maps A to icon_a and the calendar component to drawables prefixed calendar_.
        // It names one iconback image and sets a 0.8 scale.
        write(new File(dir, "res/xml/appfilter.xml"), "<resources>"
                + "<item component=\"ComponentInfo{com.test.a/com.test.a.MainActivity}\" drawable=\"icon_a\" />"
                + "<calendar component=\"ComponentInfo{com.test.cal/com.test.cal.MainActivity}\" prefix=\"calendar_\" />"
                + "<iconback img1=\"iconback\" />"
                + "<scale factor=\"0.8\" />"
                + "</resources>");
        writePng(new File(dir, "res/drawable-nodpi/icon_a.png"), RED);
        writePng(new File(dir, "res/drawable-nodpi/iconback.png"), BLUE);
        // Only day 31 has a picture, and it is red.
        writePng(new File(dir, "res/drawable-nodpi/calendar_31.png"), RED);
        File apk = new File(dir, "pack.apk");
        // aapt must be on the PATH. Its stdout and stderr are merged into one stream and become
        // the assertion message if the exit code is not 0.
        java.lang.Process aapt = new ProcessBuilder("aapt", "package", "-f",
                "-M", new File(dir, "AndroidManifest.xml").getPath(),
                "-S", new File(dir, "res").getPath(), "-I", FRAMEWORK, "-F", apk.getPath())
                .redirectErrorStream(true).start();
        // Reading the output fully before waitFor keeps aapt from blocking on a full pipe.
        String out = new String(aapt.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        assertEquals(out, 0, aapt.waitFor());
        return apk;
    }

    private static void write(File file, String text) throws IOException {
        // Creates parent directories so nested res paths can be written.
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
    }

    private static void writePng(File file, int argb) throws IOException {
        file.getParentFile().mkdirs();
        // A 96×96 ARGB image filled with one colour, so any sampled pixel of the scaled icon keeps
        // that colour.
        BufferedImage image = new BufferedImage(96, 96, BufferedImage.TYPE_INT_ARGB);
        for (int y = 0; y < 96; y++) {
            for (int x = 0; x < 96; x++) {
                image.setRGB(x, y, argb);
            }
        }
        ImageIO.write(image, "png", file);
    }
}

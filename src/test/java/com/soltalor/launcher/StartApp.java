/*
 * A single Robolectric test works as a launcher for any activity of the app. It installs the
 * requested test packages, builds the activity's intent from system properties and drives the
 * activity to resumed. It then prints the decor view tree to standard output and renders the
 * window to a PNG. start does the setup and the output, while print walks the views recursively.
 * Native graphics mode is set so that drawing into a Bitmap produces real pixels.
 */
package com.soltalor.launcher;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Starts the app in its host (README): builds an Activity with Robolectric, takes it to
 * resumed, prints its view tree and writes a PNG of its window to target/start/.
 * System properties: start.activity (a class name; default: the manifest's HOME activity),
 * start.extras ("key=value,..."; whole numbers become ints, true/false booleans),
 * start.apps ("pkg:Title,..." launchable test packages to install first).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    @SuppressWarnings("unchecked")
    public void start() throws Exception {
        android.content.Context context = RuntimeEnvironment.getApplication();
        String apps = System.getProperty("start.apps", "");
        // An empty property splits to one empty entry, which the isEmpty check skips. A name
        // without a colon is used as its own title, e.g. "com.example.alpha" installs with the
        // title com.example.alpha.
        for (String app : apps.split(",")) {
            if (app.isEmpty()) continue;
            String[] parts = app.split(":", 2);
            TestApps.install(context, parts[0], parts.length > 1 ? parts[1] : parts[0]);
        }
        String name = System.getProperty("start.activity", "");
        Intent intent;
        // With no class named, the HOME intent limited to this package is resolved to find the
        // activity. resolveActivity yields null when nothing matches, so a package without a HOME
        // activity needs start.activity set.
        if (name.isEmpty()) {
            intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME)
                    .setPackage(context.getPackageName());
            ResolveInfo home = context.getPackageManager().resolveActivity(intent, 0);
            name = home.activityInfo.name;
        } else {
            // A named activity gets a plain intent, and the class is set on it below in both
            // cases.
            intent = new Intent();
        }
        // The cast cannot be checked at run time, hence the suppression. forName needs the fully
        // qualified name.
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(name);
        intent.setClassName(context, name);
        for (String extra : System.getProperty("start.extras", "").split(",")) {
            if (extra.isEmpty()) continue;
            String[] kv = extra.split("=", 2);
            String value = kv.length > 1 ? kv[1] : "";
            // Values are typed as follows: "count=3" and "n=-2" become int extras, "flag=true"
            // becomes a boolean, and anything else becomes a String. That includes "x=1.5", and a
            // key with no "=" gets an empty String. Digit strings beyond int range still match the
            // pattern and make parseInt throw.
            if (value.matches("-?\\d+")) {
                intent.putExtra(kv[0], Integer.parseInt(value));
            } else if (value.equals("true") || value.equals("false")) {
                intent.putExtra(kv[0], Boolean.parseBoolean(value));
            } else {
                intent.putExtra(kv[0], value);
            }
        }
        // setup() runs create, start, postCreate, resume and visible. The extra second of
        // main-looper time lets posted work run before the tree is read.
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        View root = activity.getWindow().getDecorView();
        StringBuilder tree = new StringBuilder();
        print(root, 0, tree);
        System.out.println(tree);
        File dir = new File("target/start");
        dir.mkdirs();
        File png = new File(dir, type.getSimpleName() + ".png");
        // A window that was never laid out has zero size. createBitmap rejects zero sizes, so in
        // that case no PNG is written, though the tree is still printed.
        if (root.getWidth() > 0 && root.getHeight() > 0) {
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(),
                    Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            try (FileOutputStream out = new FileOutputStream(png)) {
                // PNG is lossless, so the quality argument of 100 has no effect.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("PNG: " + png.getAbsolutePath());
        }
    }

    /**
     * Appends one line per view, indented two spaces per level. Each line holds the class name,
     * the id's entry name when the view has an id, the text of a TextView, and the visibility. It
     * then recurses into the children in index order.
     */
    private static void print(View view, int depth, StringBuilder out) {
        out.append("  ".repeat(depth)).append(view.getClass().getName());
        if (view.getId() != View.NO_ID) {
            try {
                out.append(" id=").append(view.getResources().getResourceEntryName(view.getId()));
            } catch (RuntimeException e) {
                out.append(" id=").append(view.getId());
            }
        }
        if (view instanceof TextView) {
            out.append(" text=\"").append(((TextView) view).getText()).append('"');
        }
        String[] visibility = {"VISIBLE", "INVISIBLE", "GONE"};
        // The visibility constants are 0, 4 and 8, so dividing by 4 indexes this array: GONE,
        // which is 8, gives index 2.
        out.append(' ').append(visibility[view.getVisibility() / 4]).append('\n');
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i), depth + 1, out);
            }
        }
    }
}

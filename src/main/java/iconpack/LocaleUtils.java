package iconpack;

import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.util.TypedValue;

import com.midelor.util.Utilities;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import model.ThemeInfo;

/**
 * Small helpers of the theme store: the UI language, icon bitmaps, and opening apps or their store
 * pages.
 */
public abstract class LocaleUtils {

    /** True when the default locale's language is Chinese: the config's "_cn" names are shown. */
    public static boolean isChinese() {
        return Locale.getDefault().getLanguage().startsWith("zh");
    }

    public static int dpToPx(int dp, DisplayMetrics metrics) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, metrics);
    }

    /** The bitmap drawn as a launcher icon (the launcher's icon size). */
    public static Bitmap createIconBitmap(Context context, Bitmap bitmap) {
        return Utilities.createIconBitmap(new BitmapDrawable(context.getResources(), bitmap), 1f, context);
    }

    public static Bitmap drawableToBitmap(Drawable drawable, Context context) {
        return Utilities.createIconBitmap(drawable, 1f, context);
    }

    /** Opens the package's page in the app store, or its web page when no store app is there. */
    public static void openPackageInStore(Context context, String packageName) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + packageName));
            try {
                context.startActivity(intent);
            } catch (ActivityNotFoundException ignored) {
            }
        }
    }

    public static void launchApp(Context context, String packageName) {
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
        if (intent != null) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            try {
                context.startActivity(intent);
            } catch (ActivityNotFoundException ignored) {
            }
        }
    }

    /**
     * Up to count launchable apps, each with its label, component and own icon (as a launcher
     * icon bitmap).
     */
    public static List<ThemeInfo> loadAppItems(Context context, int count) {
        ArrayList<ThemeInfo> items = new ArrayList<>();
        PackageManager pm = context.getPackageManager();
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        for (ResolveInfo info : pm.queryIntentActivities(main, 0)) {
            if (items.size() >= count) {
                break;
            }
            ThemeInfo item = new ThemeInfo();
            item.name = String.valueOf(info.loadLabel(pm));
            item.componentName = new ComponentName(info.activityInfo.packageName, info.activityInfo.name);
            item.bitmap = drawableToBitmap(info.loadIcon(pm), context);
            items.add(item);
        }
        return items;
    }
}

/*
 * Builds the list of installed icon packs shown to the user and opens Play Store searches for
 * more. getIconPacks queries activities for two theme intent actions and adds one ThemeItem per
 * package not yet listed, in query order. It ends the list with a search-more entry, and each
 * item's position equals its index in the list. openPlayStoreSearch tries the Play Store app
 * first, then falls back to a web URL, and shows a toast if neither opens.
 */
package iconpack;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import model.ThemeItem;

public abstract class IconPackUtils {

    /**
     * Adds one unapplied icon-pack item for each package not yet listed, named with the matched
     * activity's label and placed at its list index. A package matching several activities, or
     * both actions, keeps only its first entry.
     */
    private static void addPacksFromResolved(PackageManager packageManager, List resolved, List allPacks) {
        for (ResolveInfo info : (Iterable<ResolveInfo>) resolved) {
            ActivityInfo activityInfo = info.activityInfo;
            if (activityInfo == null) {
                continue;
            }
            String packageName = activityInfo.packageName;
            if (!containsPack(allPacks, packageName)) {
                ThemeItem item = new ThemeItem();
                item.packageName = packageName;
                item.name = info.activityInfo.loadLabel(packageManager).toString();
                item.isIconPack = true;
                item.applied = false;
                item.position = allPacks.size();
                allPacks.add(item);
            }
        }
    }

    private static void addSearchMorePack(Context context, List allPacks) {
        ThemeItem moreItem = new ThemeItem();
        // This fixed package name, together with isSearchMore, marks the entry that stands for a
        // Play Store search rather than an installed pack.
        moreItem.packageName = "search_more_iconpacks";
        moreItem.name = "Search more IconPacks";
        moreItem.isSearchMore = true;
        moreItem.position = allPacks.size();
        allPacks.add(moreItem);
    }

    private static boolean containsPack(List allPacks, String packageName) {
        for (ThemeItem existing : (Iterable<ThemeItem>) allPacks) {
            if (TextUtils.equals(existing.packageName, packageName)) {
                return true;
            }
        }
        return false;
    }

    public static List getIconPacks(Context context) {
        ArrayList allPacks = new ArrayList<>();
        // A null context yields an empty list, without the search entry.
        if (context == null) {
            return allPacks;
        }
        PackageManager packageManager = context.getPackageManager();
        List resolved1 = queryThemeActivities(packageManager, "org.adw.launcher.THEMES");
        addPacksFromResolved(packageManager, resolved1, allPacks);
        List resolved2 = queryThemeActivities(packageManager, "com.gau.go.launcherex.theme");
        addPacksFromResolved(packageManager, resolved2, allPacks);
        // Added last, so it always follows the installed packs.
        addSearchMorePack(context, allPacks);
        return allPacks;
    }

    public static void openPlayStoreSearch(Context context, String query) {
        Intent marketIntent = new Intent("android.intent.action.VIEW");
        // The market scheme is tried in the Play Store app first. On ActivityNotFoundException the
        // web search address is tried with the package restriction cleared, so any app that
        // handles it can open it.
        marketIntent.setData(Uri.parse("market://search?q=" + query));
        marketIntent.setPackage("com.android.vending");
        if (tryStartActivity(context, marketIntent)) {
            return;
        }
        marketIntent.setData(Uri.parse("https://play.google.com/store/search?q=" + query));
        marketIntent.setPackage(null);
        if (!tryStartActivity(context, marketIntent)) {
            Toast.makeText(context, "No Google Play app found", Toast.LENGTH_SHORT).show();
        }
    }

    public static void openPlayStoreIconPacks(Context context) {
        openPlayStoreSearch(context, "IconPack");
    }

    private static List queryThemeActivities(PackageManager packageManager, String action) {
        return packageManager.queryIntentActivities(new Intent(action), 0);
    }

    private static boolean tryStartActivity(Context context, Intent intent) {
        try {
            context.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException ignored) {
        }
        return false;
    }
}

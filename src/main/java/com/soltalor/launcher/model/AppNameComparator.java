/*
 * Supplies comparators that sort launcher items and section labels by title. compareNames puts
 * titles starting with a letter or digit first, then orders by the default-locale Collator. The
 * item comparator puts this launcher's own package first, then compares titles, then the component
 * names of two AppInfo entries, and finally the user order from AbstractUserComparator. The string
 * comparator applies compareNames to plain labels, so sections follow the same order as titles.
 */
package com.soltalor.launcher.model;

import android.content.Context;

import com.midelor.AppInfo;
import com.midelor.ItemInfo;

import java.text.Collator;
import java.util.Comparator;

public class AppNameComparator {

    private final Comparator stringComparator;
    private final Collator collator;

    private final AbstractUserComparator userComparator;

    public AppNameComparator(final Context context) {
        // Captures the default locale's Collator once, when the comparator is built.
        collator = Collator.getInstance();
        userComparator = new AbstractUserComparator<ItemInfo>(context) {
            @Override
            public final int compare(ItemInfo a, ItemInfo b) {
                // The launcher's own package comes first, then order by title.
                if (a instanceof PackageItemInfo &&
                        ((PackageItemInfo) a).packageName.equals(
                                context.getPackageName()) &&
                        !(b instanceof PackageItemInfo &&
                                ((PackageItemInfo) b).packageName.equals(
                                        context.getPackageName()))) {
                    // Returns -1 only when a alone belongs to this package; when both do, the
                    // titles decide.
                    return -1;
                }
                if (b instanceof PackageItemInfo &&
                        ((PackageItemInfo) b).packageName.equals(
                                context.getPackageName()) &&
                        !(a instanceof PackageItemInfo &&
                                ((PackageItemInfo) a).packageName.equals(
                                        context.getPackageName()))) {
                    return 1;
                }
                // Both titles must be non-null. Equal titles fall through to the component and
                // user tie-breaks.
                int result = compareNames(a.title.toString(), b.title.toString());
                if (result == 0) {
                    if (a instanceof AppInfo && b instanceof AppInfo) {
                        AppInfo aInfo = (AppInfo) a;
                        AppInfo bInfo = (AppInfo) b;
                        result = aInfo.componentName.compareTo(bInfo.componentName);
                        if (result == 0) {
                            // Identical components across profiles order current user first, then
                            // by user serial number.
                            return super.compare(a, b);
                        }
                    }
                }
                return result;
            }
        };
        stringComparator = new Comparator<String>() {
            @Override
            public int compare(String i1, String i2) {
                return compareNames(i1, i2);
            }
        };
    }

    /**
     * For example, "#Tools" versus "Apps" gives 1, so "Apps" sorts first; an empty title counts as
     * having no letter or digit.
     */
    int compareNames(String lhs, String rhs) {
        // Ensure that non-letter or digit titles are never at the front
        final boolean lContainsLetterOrDigit = lhs.length() > 0 &&
                Character.isLetterOrDigit(lhs.codePointAt(0));
        final boolean rContainsLetterOrDigit = rhs.length() > 0 &&
                Character.isLetterOrDigit(rhs.codePointAt(0));
        if (lContainsLetterOrDigit && !rContainsLetterOrDigit) {
            return -1;
        }
        if (!lContainsLetterOrDigit && rContainsLetterOrDigit) {
            return 1;
        }
        return collator.compare(lhs, rhs);
    }

    public Comparator getUserComparator() {
        return userComparator;
    }

    /** Apps by title (as getUserComparator). */
    public Comparator getAppInfoComparator() {
        // Returns the same instance as getUserComparator.
        return userComparator;
    }

    /** Section labels, in the same order as titles. */
    public Comparator getSectionNameComparator() {
        return stringComparator;
    }



}

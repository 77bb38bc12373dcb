package com.soltalor.launcher.model;

import android.content.Context;

import com.midelor.ItemInfo;
import com.midelor.compat.UserHandleCompat;
import com.midelor.compat.UserManagerCompat;

import java.util.Comparator;

/**
 * Abstract subclass of comparator which sorts the items by user. The current
 * profile takes precedence and user profiles are added in the order of their serial no.
 */
public abstract class AbstractUserComparator<T extends ItemInfo> implements Comparator<T> {

    private final UserHandleCompat currentUser;
    private final UserManagerCompat userManager;

    /**
     * The current user is captured once, at construction.
     */
    public AbstractUserComparator(Context context) {
        userManager = UserManagerCompat.getInstance(context);
        currentUser = UserHandleCompat.myUserHandle();
    }

    @Override
    public int compare(ItemInfo a, ItemInfo b) {
        // Items of the current user come first. Otherwise items order by user serial number,
        // smallest first.
        if (currentUser.equals(a.user) || currentUser.equals(b.user)) {
            return currentUser.equals(a.user) == currentUser.equals(b.user) ? 0
                    : currentUser.equals(a.user) ? -1 : 1;
        }
        return Long.valueOf(userManager.getSerialNumberForUser(a.user))
                .compareTo(userManager.getSerialNumberForUser(b.user));
    }
}

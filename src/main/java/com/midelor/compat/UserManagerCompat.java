/*
 * A singleton over UserManager and the package manager's badging. It maps between UserHandleCompat
 * and the profile serial numbers, which can be stored and resolved back, and it badges icons and
 * labels for a profile.
 */
package com.midelor.compat;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.UserHandle;
import android.os.UserManager;

import java.util.ArrayList;
import java.util.List;

/** The device's user profiles (over android's UserManager). */
public class UserManagerCompat {
    private static UserManagerCompat instance;
    private final UserManager userManager;
    private final Context context;

    private UserManagerCompat(Context context) {
        this.context = context;
        userManager = (UserManager) context.getSystemService(Context.USER_SERVICE);
    }

    public static synchronized UserManagerCompat getInstance(Context context) {
        if (instance == null) {
            // The application context is kept, so the singleton does not hold on to an activity.
            instance = new UserManagerCompat(context.getApplicationContext());
        }
        return instance;
    }

    public List<UserHandleCompat> getUserProfiles() {
        List<UserHandleCompat> users = new ArrayList<>();
        // Each profile of the current user is wrapped in the order UserManager returns them.
        for (UserHandle user : userManager.getUserProfiles()) {
            users.add(UserHandleCompat.fromUser(user));
        }
        return users;
    }

    /**
     * An invalid user gives -1. A serial number can be stored and later turned back into a profile
     * with getUserForSerialNumber.
     */
    public long getSerialNumberForUser(UserHandleCompat user) {
        return userManager.getSerialNumberForUser(user.getUser());
    }

    public UserHandleCompat getUserForSerialNumber(long serialNumber) {
        // An unknown serial number gives a null UserHandle, which fromUser turns into null.
        return UserHandleCompat.fromUser(userManager.getUserForSerialNumber(serialNumber));
    }

    /**
     * user must not be null here, unlike in getBadgedLabelForUser, because getUser is called on it
     * directly.
     */
    public Drawable getBadgedDrawableForUser(Drawable unbadged, UserHandleCompat user) {
        return context.getPackageManager().getUserBadgedIcon(unbadged, user.getUser());
    }

    public CharSequence getBadgedLabelForUser(CharSequence label, UserHandleCompat user) {
        // With no user, the label is returned unbadged.
        if (user == null) {
            return label;
        }
        return context.getPackageManager().getUserBadgedLabel(label, user.getUser());
    }
}

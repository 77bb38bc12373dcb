/*
 * Pairs a component with a user profile so that equal pairs compare and hash alike, and turns the
 * pair into a string and back. The string leaves out the user for the current profile, so text
 * without '#' is read back as the current user. Other profiles travel as serial numbers through
 * UserManagerCompat.
 */
package com.midelor.util;

import android.content.ComponentName;
import android.content.Context;

import com.midelor.compat.UserHandleCompat;
import com.midelor.compat.UserManagerCompat;

import java.util.Arrays;

/** A component of one user profile: the key of icons, apps and widgets. */
public class ComponentKey {
    public final ComponentName componentName;
    public final UserHandleCompat user;
    private final int hashCode;

    public ComponentKey(ComponentName componentName, UserHandleCompat user) {
        this.componentName = componentName;
        this.user = user;
        // The hash is worked out once; both fields are final, so it stays in step with equals.
        hashCode = Arrays.hashCode(new Object[] {componentName, user});
    }

    /** Reads a key written by {@link #flattenToString(Context)}: "pkg/cls" or "pkg/cls#serial". */
    public ComponentKey(Context context, String flattened) {
        int userIndex = flattened.indexOf('#');
        if (userIndex < 0) {
            componentName = ComponentName.unflattenFromString(flattened);
            user = UserHandleCompat.myUserHandle();
        } else {
            componentName = ComponentName.unflattenFromString(flattened.substring(0, userIndex));
            // A suffix that is not a whole number, as in "pkg/cls#x", throws
            // NumberFormatException.
            long serial = Long.parseLong(flattened.substring(userIndex + 1));
            user = UserManagerCompat.getInstance(context).getUserForSerialNumber(serial);
        }
        hashCode = Arrays.hashCode(new Object[] {componentName, user});
    }

    /** The component, with the user's serial number after '#' for other profiles. */
    public String flattenToString(Context context) {
        String flattened = componentName.flattenToString();
        // A null user also gets no suffix, so it reads back as the current user rather than null.
        if (user != null && !user.equals(UserHandleCompat.myUserHandle())) {
            flattened += "#" + UserManagerCompat.getInstance(context).getSerialNumberForUser(user);
        }
        return flattened;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof ComponentKey)) {
            return false;
        }
        ComponentKey other = (ComponentKey) o;
        // Requires a non-null componentName on this key.
        return componentName.equals(other.componentName)
                && (user == null ? other.user == null : user.equals(other.user));
    }

    @Override
    public int hashCode() {
        return hashCode;
    }

    @Override
    public String toString() {
        // Shows the user handle itself rather than its serial, so this text can't be read back by
        // the parsing constructor.
        return componentName + "#" + user;
    }
}

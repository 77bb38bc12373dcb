/*
 * An immutable wrapper of UserHandle whose equality, hash and text come from the wrapped handle.
 * Two wrappers of the same profile are therefore equal and work as map keys. fromUser maps null to
 * null, and myUserHandle, getCurrentUser and current all give the calling process's profile.
 */
package com.midelor.compat;

import android.os.Process;
import android.os.UserHandle;

/** A user profile of the device (wraps android's UserHandle). */
public class UserHandleCompat {
    private final UserHandle user;

    private UserHandleCompat(UserHandle user) {
        this.user = user;
    }

    public static UserHandleCompat fromUser(UserHandle user) {
        return user == null ? null : new UserHandleCompat(user);
    }

    public static UserHandleCompat myUserHandle() {
        return new UserHandleCompat(Process.myUserHandle());
    }

    public static UserHandleCompat getCurrentUser() {
        return myUserHandle();
    }

    public static UserHandleCompat current() {
        return myUserHandle();
    }

    public UserHandle getUser() {
        return user;
    }

    public UserHandle getHandle() {
        return user;
    }

    public UserHandle toUserHandle() {
        return user;
    }

    @Override
    public boolean equals(Object other) {
        // The wrapped handle is never null, because fromUser returns null instead of wrapping one
        // and Process.myUserHandle supplies a handle.
        return other instanceof UserHandleCompat && user.equals(((UserHandleCompat) other).user);
    }

    @Override
    public int hashCode() {
        return user.hashCode();
    }

    @Override
    public String toString() {
        return user.toString();
    }
}

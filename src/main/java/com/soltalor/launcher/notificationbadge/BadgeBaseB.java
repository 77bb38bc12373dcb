/*
 * Declares an empty abstract base class with no members at all.
 */
package com.soltalor.launcher.notificationbadge;

public abstract class BadgeBaseB {
}

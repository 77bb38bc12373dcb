/*
 * Builds content URIs for the mail provider authority named in the string; its classes have
 * private constructors and are not meant to be created.
 */
package com.soltalor.launcher.gmail;

import android.net.Uri;

public final class GmailContract {
    private GmailContract() {
    }

    public static final class Labels {
        public static Uri getLabelsUri(String account) {
            return Uri.parse("content://com.google.android.gm/" + account + "/labels");
        }

        public static final class LabelCanonicalNames {
            private LabelCanonicalNames() {
            }
        }

        private Labels() {
        }
    }
}

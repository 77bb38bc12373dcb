package com.welrovan.lib.theme;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * A package was added or removed while the legacy theme screen is open: its pages reload on the
 * next start.
 */
class PackageChangeReceiver extends BroadcastReceiver {
    private final ThemeTabActivity activity;

    PackageChangeReceiver(ThemeTabActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        ThemeTabActivity.setNeedsRefresh(activity);
    }
}

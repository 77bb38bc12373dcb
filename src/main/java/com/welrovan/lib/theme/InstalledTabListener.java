package com.welrovan.lib.theme;

import android.view.View;

/**
 * The second tab title of the legacy theme screen: shows page 1.
 */
class InstalledTabListener implements View.OnClickListener {
    private final ThemeTabActivity activity;

    InstalledTabListener(ThemeTabActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.selectTab(1);
    }
}

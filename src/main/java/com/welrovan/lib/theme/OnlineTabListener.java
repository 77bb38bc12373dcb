package com.welrovan.lib.theme;

import android.view.View;

/**
 * The online tab title of the legacy theme screen: shows page 0.
 */
class OnlineTabListener implements View.OnClickListener {
    private final ThemeTabActivity activity;

    OnlineTabListener(ThemeTabActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.selectTab(0);
    }
}

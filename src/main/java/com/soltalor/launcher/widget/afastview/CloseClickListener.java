package com.soltalor.launcher.widget.afastview;

import android.app.Activity;
import android.view.View;

/**
 * Close button of the ad popup: closes the popup's activity.
 */
class CloseClickListener implements View.OnClickListener {
    private final Activity activity;

    CloseClickListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.finish();
    }
}

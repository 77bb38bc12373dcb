/*
 * Click handler for the negative button of a no-ad rating prompt; it only logs an analytics event,
 * whose name depends on whether this is the first showing.
 */
package com.soltalor.launcher.ad.billing;

import android.app.Activity;
import android.view.View;

import com.midelor.util.MobclickAgentEvent;

class NoAdRateNegativeListener implements View.OnClickListener {
    /**
     * Both fields are package-private and must be set by whoever creates the listener before any
     * click arrives.
     */
    Activity activity;
    boolean firstTime;

    @Override
    public void onClick(View v) {
        if (firstTime){
            MobclickAgentEvent.onEventWithValue(activity,"new_rating_noad_user_first_time_p","latter");
        }else {
            MobclickAgentEvent.onEventWithValue(activity,"new_rating_noad_user_other_time_p","latter");
        }
    }
}

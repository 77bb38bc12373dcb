/*
 * Click handler for the positive button of a no-ad rating prompt: it opens rating, stamps
 * PrimeController.noAdRateTime and logs an analytics event named by whether this is the first
 * showing.
 */
package com.soltalor.launcher.ad.billing;

import android.app.Activity;
import android.view.View;

import com.soltalor.launcher.setting.pref.fragments.AboutPreferences;
import com.midelor.util.MobclickAgentEvent;

class NoAdRatePositiveListener implements View.OnClickListener {
    Activity activity;
    boolean firstTime;

    @Override
    public void onClick(View v) {
        AboutPreferences.rateApp(activity);
        // PrimeController.reportRatingTime reads this stamp later to measure how long the user
        // stayed away rating.
        PrimeController.noAdRateTime = System.currentTimeMillis();
        if (firstTime){
            MobclickAgentEvent.onEventWithValue(activity,"new_rating_noad_user_first_time_p","go_rating");
        }else {
            MobclickAgentEvent.onEventWithValue(activity,"new_rating_noad_user_other_time_p","go_rating");
        }

    }
}

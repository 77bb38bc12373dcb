package com.midelor.launcherguide;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Brings this app's task back to the front (after a system screen such as the home chooser) and
 * closes at once, leaving the caller on top.
 */
public class BringToFrontActivity extends Activity {

    public static void start(Activity activity) {
        Intent intent = new Intent(activity, BringToFrontActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_NO_ANIMATION);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}

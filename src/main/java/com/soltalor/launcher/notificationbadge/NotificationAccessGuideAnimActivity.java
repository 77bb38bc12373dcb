package com.soltalor.launcher.notificationbadge;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.soltalor.launcher.R;

/**
 * The guide shown over the system's notification access list: which entry to switch on for the
 * badges. A tap closes it.
 */
@Deprecated
public class NotificationAccessGuideAnimActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification_access_guide_anim);
        ((TextView) findViewById(R.id.notification_access_guide_text)).setText(
                getString(R.string.notify_guide_text, getApplicationInfo().loadLabel(getPackageManager())));
        findViewById(R.id.notification_access_guide_root).setOnClickListener(v -> finish());
    }
}

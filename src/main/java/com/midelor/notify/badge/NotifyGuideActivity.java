package com.midelor.notify.badge;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

/**
 * The hint shown over the system's notification access settings: which entry to switch on. A tap
 * anywhere closes it and leaves the settings.
 */
public class NotifyGuideActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.notify_guide_activity);
        ((TextView) findViewById(R.id.notify_guide_text)).setText(
                getString(R.string.notify_guide_text, getApplicationInfo().loadLabel(getPackageManager())));
        findViewById(R.id.notify_guide_root).setOnClickListener(v -> finish());
    }
}

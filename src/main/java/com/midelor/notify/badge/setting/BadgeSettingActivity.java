package com.midelor.notify.badge.setting;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.midelor.notify.badge.R;
import com.soltalor.launcher.util.AppUtil;

/**
 * The settings row of the badge page: whether this app may read notifications (without that no
 * badge shows), with the way to the system's notification access settings.
 */
public class BadgeSettingActivity extends ToolBarActivity {

    public static void launch(Context context) {
        AppUtil.startActivity(context, new Intent(context, BadgeSettingActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.notify_badge_setting_activity);
        findViewById(R.id.notify_badge_access_button).setOnClickListener(
                v -> NotificationBadgeAdapter.openNotificationSettings(this));
    }

    @Override
    protected void onResume() {
        super.onResume();
        ((TextView) findViewById(R.id.notify_badge_access_state)).setText(
                NotifyPref.isNotificationListenerEnabled(this) ? R.string.notify_badge_access_on
                        : R.string.notify_badge_access_off);
    }

    @Override
    protected void onNavigationClick() {
        finish();
    }
}

package com.midelor.notify.badge.setting;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.CompoundButton;

import com.midelor.notify.badge.R;
import com.soltalor.launcher.settings.SettingData;
import com.soltalor.launcher.util.AppUtil;

/**
 * Gmail's badge: its unread count is read from the Gmail app's own provider rather than from its
 * notifications (ShowBadgeListenerService leaves Gmail out). That provider is the Gmail app's, a
 * host not here: this screen stores the choice (NotifyPref.isGmailBadgeEnabled) and nothing more.
 */
public class GmailSettingActivity extends ToolBarActivity {

    public static void launch(Context context) {
        AppUtil.startActivity(context, new Intent(context, GmailSettingActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.notify_badge_gmail_activity);
        CompoundButton gmailSwitch = findViewById(R.id.notify_badge_gmail_switch);
        gmailSwitch.setChecked(NotifyPref.isGmailBadgeEnabled(this));
        gmailSwitch.setOnCheckedChangeListener(
                (button, checked) -> SettingData.setGmailCountEnabled(this, checked));
    }

    @Override
    protected void onNavigationClick() {
        finish();
    }
}

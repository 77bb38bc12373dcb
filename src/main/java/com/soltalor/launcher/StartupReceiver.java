package com.soltalor.launcher;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class StartupReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // Let listeners know that the system is ready.
        context.sendStickyBroadcast(new Intent("com.soltalor.launcher.SYSTEM_READY"));
    }
}

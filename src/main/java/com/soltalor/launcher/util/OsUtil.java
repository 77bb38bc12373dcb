package com.soltalor.launcher.util;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;
import android.os.Process;

public class OsUtil {

    public static boolean isScreenOn(Context context) {
        PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        return powerManager.isInteractive();
    }

    /**
     * Opens this launcher's home screen.
     */
    public static void launchHome(Activity activity) {
        activity.startActivity(getHomeIntent(activity));
    }

    /**
     * Ends the launcher process so that it starts afresh and reads changed settings (theme,
     * icon shape). The home screen is scheduled to open again right after.
     */
    public static void restartLauncher(Context context) {
        Context appContext = context.getApplicationContext();
        PendingIntent pendingIntent = PendingIntent.getActivity(appContext, 0, getHomeIntent(appContext),
                PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        AlarmManager alarmManager = (AlarmManager) appContext.getSystemService(Context.ALARM_SERVICE);
        alarmManager.set(AlarmManager.RTC, System.currentTimeMillis() + 300, pendingIntent);
        Process.killProcess(Process.myPid());
    }

    private static Intent getHomeIntent(Context context) {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        intent.setPackage(context.getPackageName());
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }
}

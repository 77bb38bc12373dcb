/*
 * Reads the UI version number from the system property ro.miui.ui.version.name and uses it to
 * decide whether to show a one-time notice dialog before running a caller's action.
 * showMiuiWallpaperNotice calls getMiuiVersion, which calls getSystemProperty. The user's choice
 * to stop seeing the notice is stored through PrefHelper.
 */
package com.midelor.util;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import androidx.appcompat.app.AlertDialog;

import com.midelor.R;
import com.midelor.prefs.PrefHelper;

import java.lang.reflect.Method;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

public class MiuiUtil {

    /**
     * Drops the first character and parses the rest as an integer: "V12" gives 12, while "V12.5"
     * fails to parse, is logged and gives -1; a missing property also gives -1.
     */
    public static int getMiuiVersion() {
        try {
            String prop = getSystemProperty("ro.miui.ui.version.name", null);
            if (prop != null) {
                try {
                    return Integer.parseInt(prop.substring(1));
                } catch (Exception e) {
                    Log.e("MiuiUtil",
                            "get miui version code error, version : " + prop);
                    Log.e("MiuiUtil", Log.getStackTraceString(e));
                }
            }
        } catch (Throwable e) {
        }
        return -1;
    }

    /**
     * android.os.SystemProperties is not part of the public SDK, so it is reached by reflection;
     * an empty value or any reflection failure yields def.
     */
    private static String getSystemProperty(String key, String def) {
        try {
            // 通过反射读取系统属性
            Class<?> clz = Class.forName("android.os.SystemProperties");
            Method method = clz.getDeclaredMethod("get", String.class);
            String value = (String) method.invoke(null, key);
            if (!TextUtils.isEmpty(value)) {
                return value;
            }
        } catch (Exception e) {
            return def;
        }
        return def;
    }

    /**
     * Runs start at once below the SDK 34 check, when no positive version is found, or when the
     * notice was already dismissed with the checkbox ticked; otherwise it only shows the dialog,
     * and start is not run on that path.
     */
    public static void showMiuiWallpaperNotice(final Activity activity, Runnable start) {
        if (!Utilities.isSdkAtLeast34) {
            start.run();
            return;
        }

        if (MiuiUtil.getMiuiVersion() <= 0 || PrefHelper.getInstance(activity)
                .getBoolean(PrefHelper.getPrefName(activity), "miui_dynamic_wallpaper_notice_tips", false)) {
            start.run();
            return;
        }

        final MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(activity, R.style.AlertDialogTheme);
        LayoutInflater inflater = LayoutInflater.from(builder.getContext());
        final View dialog = inflater.inflate(R.layout.dialog_miui_wallpaper_notice, null);
        builder.setView(dialog);
        final AlertDialog alertDialog = builder.show();
        final CheckBox checkBox = dialog.findViewById(R.id.notice_checkbox);
        if (checkBox != null) {
            checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                }
            });
        }
        dialog.findViewById(R.id.open_settings).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The checkbox state is saved only when the settings button is pressed; a ticked
                // box makes later calls skip the notice.
                if (checkBox != null) {
                    PrefHelper.getInstance(activity)
                            .putBoolean(PrefHelper.getPrefName(activity), "miui_dynamic_wallpaper_notice_tips", checkBox.isChecked());
                }
                String packageName = activity.getPackageName();
                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                        Uri.fromParts("package", packageName, null));
                // The app-details screen opens in a new task excluded from recents; if it cannot
                // be started, the error is ignored and the dialog still closes.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                try {
                    activity.startActivity(intent);
                } catch (Exception ignored) {

                }
                alertDialog.dismiss();
            }
        });
    }
}

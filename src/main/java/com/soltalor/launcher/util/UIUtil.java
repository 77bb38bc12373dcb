/*
 * Static Android UI helpers: they read the status bar height, colour a status bar placeholder on
 * API 19 and 20, apply a vendor transparency flag found by reflection, and show a tip dialog. The
 * dialog and the gating methods share one static timestamp, lastShownTime. A long press on the
 * dialog icon records the time, shouldShowDialog answers false until more than five minutes have
 * passed, and clearShownTime drops the record.
 */
package com.soltalor.launcher.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Build;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.view.ViewCompat;

import com.soltalor.launcher.R;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import java.lang.reflect.Field;

@SuppressLint("NewApi")
public class UIUtil {
    /**
     * -1 means no time is recorded; any other value is a System.currentTimeMillis() reading,
     * shared process-wide with no lock.
     */
    private static long lastShownTime = -1;

    /**
     * Looks up the framework dimen "status_bar_height" by name; a missing resource (identifier 0)
     * or an exception while reading it yields 0.
     */
    public static int getStatusBarHeight(Resources res) {
        int result = 0;
        try {
            int resourceId = res.getIdentifier("status_bar_height", "dimen", "android");
            if (resourceId > 0) {
                result = res.getDimensionPixelSize(resourceId);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Once the record has expired it is also cleared, so later calls keep returning true until the
     * time is recorded again. Example: recorded at t, a call at t + 200000 returns false, and a
     * call at t + 300001 returns true and resets the field to -1.
     */
    public static boolean shouldShowDialog() {
        // 距上次记录超过 5 分钟后允许再次显示
        if (lastShownTime == -1 || System.currentTimeMillis() - lastShownTime > 300000) {
            lastShownTime = -1;
            return true;
        }
        return false;
    }

    /**
     * Has the DialogInterface.OnClickListener shape so it can serve as the negative button's
     * method reference; which is ignored.
     */
    private static void dismissDialog(final DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    static void markDialogShown() {
        recordShownTime();
    }

    /**
     * 重置弹窗显示状态
     */
    public static void clearShownTime() {
        lastShownTime = -1;
    }

    private static void recordShownTime() {
        lastShownTime = System.currentTimeMillis();
    }

    /**
     * Acts only on API 19 and 20. The translucent flag lets content draw beneath the status bar,
     * so the content frame's first child is pushed down by the bar height and a view of that
     * height, coloured R.color.D, fills the gap.
     */
    public static void applyTranslucentStatusBar(Activity activity) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT ||
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) return;
        Window window = activity.getWindow();
        ViewGroup decorViewGroup = activity.findViewById(android.R.id.content);
        //set translucent status bar
        window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

        int statusBarHeight = UIUtil.getStatusBarHeight(activity.getResources());
        View realDecorView = decorViewGroup.getChildAt(0);
        if (realDecorView != null) {
            // The cast requires FrameLayout.LayoutParams; any other params type throws
            // ClassCastException.
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) realDecorView.getLayoutParams();
            // These guards stop repeated calls from stacking margins: a child whose height equals
            // the bar height is taken to be the placeholder. Example: with a 75 px bar, topMargin
            // goes from 0 to 75, and a second call finds the placeholder at index 0 and leaves the
            // margin alone.
            if (layoutParams != null && layoutParams.topMargin < statusBarHeight && layoutParams.height != statusBarHeight) {
                ViewCompat.setFitsSystemWindows(realDecorView, false);
                //通过修改layoutParams.topMargin
                layoutParams.topMargin += statusBarHeight;
                realDecorView.setLayoutParams(layoutParams);
            }
        }
        //给状态栏占位View着色，没有则添加一个
        View child = decorViewGroup.getChildAt(0);
        if (child != null && child.getLayoutParams() != null && child.getLayoutParams().height == statusBarHeight) {
            child.setBackgroundColor(activity.getResources().getColor(R.color.D));
        } else {
            View stutusbar = new View(activity);
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(-1, statusBarHeight);
            stutusbar.setBackgroundColor(activity.getResources().getColor(R.color.D));
            decorViewGroup.addView(stutusbar, 0, params);
        }
    }

    /**
     * Maps the first system shared library name that identifies a vendor UI to the name of a
     * static View constant, reads that int by reflection and applies it. It returns the value
     * applied, or -1 when no library matches, when the constant is missing or not an int, or when
     * any exception occurs, including one from a null library array.
     */
    public static int applyTransparentSystemUi(View view) {
        try {
            final PackageManager packageManager = view.getContext().getPackageManager();
            final String[] systemLibNames = packageManager.getSystemSharedLibraryNames();

            String flagName = null;
            for (int i = 0; i < systemLibNames.length; i++) {
                final String lib = systemLibNames[i];
                if ("touchwiz".equals(lib)) {
                    flagName = "SYSTEM_UI_FLAG_TRANSPARENT_BACKGROUND";
                } else if (lib.startsWith("com.sonyericsson.navigationbar")) {
                    flagName = "SYSTEM_UI_FLAG_TRANSPARENT";
                } else if (lib.startsWith("com.htc.")) {
                    flagName = "SYSTEM_UI_FLAG_TRANSPARENT_BACKGROUND";
                }

                if (flagName != null) break;
            }

            if (flagName == null) return -1;

            final Field field = View.class.getDeclaredField(flagName);
            // Integer.TYPE is the primitive int class; getInt(null) works because static fields
            // need no instance.
            if (field.getType() == Integer.TYPE) {
                final int transparency = field.getInt(null);
                view.setSystemUiVisibility(transparency);
                return transparency;
            }
        } catch (NoSuchFieldException e) {
            // 不支持时返回 -1
        } catch (IllegalAccessException e) {
            // 不支持时返回 -1
        } catch (final Exception e) {
            // 不支持时返回 -1
        }
        return -1;
    }

    /**
     * isShow must hold at least one element. It is the caller's flag and is true while the dialog
     * is open; a call made while it is true builds a dialog but does not show it, and still starts
     * the five-second timer.
     */
    public static void showTipDialog(Context context, boolean[] isShow) {
        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(context, R.style.d);

        builder.setTitle(R.string.l2);

        ViewGroup content = (ViewGroup) LayoutInflater.from(builder.getContext()).inflate(R.layout.U, null);
        final ImageView icon = content.findViewById(R.id.O2);

        builder.setNegativeButton(R.string.C, UIUtil::dismissDialog);
        builder.setView(content);
        AlertDialog dialog = builder.create();
        // Records the show time, which mutes shouldShowDialog for five minutes, then closes the
        // dialog; returning false leaves the long press unconsumed.
        icon.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                markDialogShown();
                dialog.dismiss();
                return false;
            }
        });
        // Closing through the button, the long press or the timer all end here, clearing the flag
        // so a later call may show again.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                isShow[0] = false;
            }
        });
        if (!isShow[0]) {
            dialog.show();
            isShow[0] = true;
        }
        class TimeCount extends CountDownTimer {
            public TimeCount(long millisInFuture, long countDownInterval) {
                super(millisInFuture, countDownInterval);
            }

            @Override
            public void onFinish() {
                //如果计时器正常结束，则执行dismiss()方法
                try {
                    // Exceptions from dismissing are dropped so the timer callback cannot crash
                    // the app.
                    dialog.dismiss();
                } catch (Exception ignored) {
                }

            }

            @Override
            public void onTick(long millisUntilFinished) {
            }
        }

        //5 秒后自动关闭弹窗
        TimeCount time = new TimeCount(5000, 1000);
        time.start();

    }
}

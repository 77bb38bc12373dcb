/*
 * Drives a RecyclerView of apps, each with a checkbox that turns notification badges on or off for
 * its package. The enabled package names are read once from SettingData as a ';'-separated string
 * into enabledPackages, changed in memory by updateBadgeSetting on every checkbox change, and
 * written back by savePackages. Packages listed in the missed-call, SMS or Gmail count settings
 * also switch the matching count flag and send a broadcast, but only once notification access or
 * the Gmail content permission is available; otherwise the box is unchecked. When showAllApps is
 * false, an extra last row opens a screen for more apps. setActivity, setToast and
 * setGuideAnimEnabled supply the activity, toast and guide flag that the permission paths use.
 */
package com.soltalor.launcher.notificationbadge;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.soltalor.launcher.R;
import com.soltalor.launcher.Utilities;
import com.soltalor.launcher.settings.SettingData;
import com.soltalor.launcher.util.AppUtil;
import com.midelor.AppInfo;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

@Deprecated
public class BadgeAppListAdapter extends RecyclerView.Adapter<BadgeAppListAdapter.BadgeAppViewHolder> {

    /**
     * True shows only app rows; false adds the trailing 'more apps' row.
     */
    private boolean showAllApps;
    private Context context;
    private List appInfos;
    /**
     * Package names with badges on, held as the in-memory copy of the saved setting.
     */
    private ArrayList enabledPackages = new ArrayList<>();

    /**
     * Weak, so the adapter does not keep the activity alive; it stays null until setActivity is
     * called, and while null no permission request is made.
     */
    private WeakReference activityRef;
    private CustomToast toast;

    /**
     * enable the Notification access guide animation
     */
    private boolean guideAnimEnabled;

    public BadgeAppListAdapter(Context context, boolean showAllApps, List appInfos) {
        this.context = context;
        this.showAllApps = showAllApps;
        this.appInfos = appInfos;

        loadEnabledPackages();
    }

    /**
     * Returns true only if every permission is granted. Otherwise it asks the activity for all of
     * them with request code 321 and returns false at once, so the caller treats the permission as
     * missing for now. With no arguments it also returns false and issues an empty request.
     */
    private boolean checkPermissions(String... permissions) {
        boolean granted = false;
        String[] ps = new String[permissions.length];
        for (int i = 0; i < permissions.length; i++) {
            ps[i] = permissions[i];
        }
        // stops at the first permission that is not granted
        for (String per : ps) {
            granted = ContextCompat.checkSelfPermission(context, per) == PackageManager.PERMISSION_GRANTED;
            if (!granted) {
                break;
            }
        }
        if (!granted && activityRef != null) {
            Activity act = (Activity) activityRef.get();
            if (act != null) {
                ActivityCompat.requestPermissions(act, ps, 321);
            }
        }
        return granted;
    }

    /**
     * String.split drops trailing empty pieces, so the stored 'a;b;' loads as a and b; an empty or
     * null setting leaves the list empty.
     */
    private void loadEnabledPackages() {
        String packages = SettingData.getBadgeApp(context);
        if (!TextUtils.isEmpty(packages)) {
            String[] split = packages.split(";");
            for (int i = 0; i < split.length; i++) {
                enabledPackages.add(split[i]);
            }
        }
    }

    /**
     * True only when the exact package name is in the list.
     */
    private boolean isPackageEnabled(String packageName) {
        return enabledPackages != null && !enabledPackages.isEmpty() && enabledPackages.contains(packageName);
    }

    /**
     * Failures, such as no activity handling the settings intent, are printed and ignored.
     */
    private void openNotificationSettings(Activity mainLauncher) {
        try {
            Intent intent = new Intent(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS);
            mainLauncher.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void notifyContentObserver() {
        Intent intent = new Intent("com.soltalor.launcher.action_register_content_observer");
        // Restricting the broadcast to the launcher package keeps other apps from receiving it.
        intent.setPackage("com.soltalor.launcher");
        context.sendBroadcast(intent);
    }

    /**
     * Matching against each count string is a substring test. Only the first match is acted on,
     * checked in the order missed call, SMS, Gmail.
     */
    private void updateBadgeSetting(CompoundButton button, boolean isChecked, AppInfo appInfo) {
        String packageName;
        String missPkgString = SettingData.getCountComponent(context, "pref_more_missed_call_count_string");
        String smsPkgString = SettingData.getCountComponent(context, "pref_more_unread_sms_count_string");
        String gmailPkgString = SettingData.getCountComponent(context, "pref_more_unread_gmail_count_string");
        ComponentName componentName = appInfo.componentName;
        if (componentName != null) {
            packageName = componentName.getPackageName();
            if (isChecked) {
                // Added before any permission check; the Gmail branch below removes it again when
                // the permission is missing.
                if (!enabledPackages.contains(packageName)) {
                    enabledPackages.add(packageName);
                }
                // if MissedCall is available, (Phone Call)
                if (missPkgString.contains(packageName)) {
                    boolean rst = AppUtil.isNotificationAccessGranted(context);
                    if (rst) {
                        SettingData.setMissedCallCountEnabled(context, true);
                    } else {
                        // The dialog only leads to settings; the box is unchecked now and has to
                        // be ticked again once access is granted for the count flag to be set.
                        showPermissionDialog();
                        button.setChecked(false);
                    }
                    notifyContentObserver();
                }
                // if SMS is available, (text messaging)
                else if (smsPkgString.contains(packageName)) {
                    boolean rst = AppUtil.isNotificationAccessGranted(context);
                    if (rst) {
                        SettingData.setUnreadSmsCountEnabled(context, true);
                    } else {
                        showPermissionDialog();
                        button.setChecked(false);
                    }
                    notifyContentObserver();
                }
                // if GMail is available, (Email)
                else if (gmailPkgString.contains(packageName)) {
                    boolean rst = true;
                    if (Utilities.needsContentProviderPermission) {
                        // Asked for only when Utilities.needsContentProviderPermission is set;
                        // otherwise the Gmail count is enabled directly.
                        rst = checkPermissions("com.google.android.gm.permission.READ_CONTENT_PROVIDER");
                    }
                    if (rst) {
                        SettingData.setGmailCountEnabled(context, true);
                    } else {
                        enabledPackages.remove(packageName);
                        button.setChecked(false);
                    }
                    notifyContentObserver();
                }
            } else {
                if (enabledPackages.contains(packageName)) {
                    enabledPackages.remove(packageName);
                }
                // if MissedCall is available, (Phone Call)
                if (missPkgString.contains(packageName)) {
                    SettingData.setMissedCallCountEnabled(context, false);
                    notifyContentObserver();
                }
                // if SMS is available, (text messaging)
                else if (smsPkgString.contains(packageName)) {
                    SettingData.setUnreadSmsCountEnabled(context, false);
                    notifyContentObserver();
                }
                // if GMail is available, (Email)
                else if (gmailPkgString.contains(packageName)) {
                    SettingData.setGmailCountEnabled(context, false);
                    notifyContentObserver();
                }
            }

            // Saved after every change to an app that has a component name; an app without one
            // changes nothing.
            savePackages();
        }
    }

    private void showPermissionDialog() {
        new AlertDialog.Builder(context)
                .setMessage(context.getResources().getString(R.string.W1))
                .setPositiveButton(context.getResources().getString(R.string.a1), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Both casts require the adapter's context to be an Activity.
                        openNotificationSettings((Activity) context);

                        if (guideAnimEnabled) {
                            // Posted rather than started here, so the guide activity is launched
                            // after this click handler returns, following the settings screen.
                            new Handler().post(new Runnable() {
                                @Override
                                public void run() {
                                    Intent intent = new Intent(context, NotificationAccessGuideAnimActivity.class);
                                    ((Activity)context).startActivity(intent);
                                }
                            });
                        } else {
                            // Without the guide animation, the toast passed to setToast is shown,
                            // if there is one.
                            if (toast != null) {
                                toast.showWithAnimation();
                            }
                        }
                    }
                })
                .setNegativeButton(context.getResources().getString(R.string.C), null)
                .show();
    }

    @Override
    public int getItemCount() {
        if (showAllApps) {
            return appInfos.size();
        } else {
            // One extra position for the 'more' row: 5 apps give 6 rows, and position 5 is that
            // row.
            return appInfos.size() + 1;
        }
    }

    @Override
    public void onBindViewHolder(final BadgeAppViewHolder holder, int pos) {
        if (showAllApps) {
            final AppInfo appInfo = (AppInfo) appInfos.get(pos);
            // Tapping anywhere on the row toggles the checkbox, which runs the checked-change
            // listener set below.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    holder.checkBox.performClick();
                }
            });
            holder.checkBox.setVisibility(View.VISIBLE);
            holder.moreIcon.setVisibility(View.GONE);
            if (appInfo.iconBitmap != null && !appInfo.iconBitmap.isRecycled()) {
                holder.icon.setImageBitmap(appInfo.iconBitmap);
            }
            holder.title.setText(appInfo.title);

            // The listener is removed before setChecked, so restoring a recycled holder's state
            // does not call updateBadgeSetting for this app. Without a component name, the box
            // keeps its previous state.
            holder.checkBox.setOnCheckedChangeListener(null);

            if (appInfo.componentName != null) {
                holder.checkBox.setChecked(isPackageEnabled(appInfo.componentName.getPackageName()));
            }

            holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton button, boolean isChecked) {
                    updateBadgeSetting(button, isChecked, appInfo);
                }
            });
        } else {
            // The position equal to the app count is the 'more' row; every other position maps
            // straight to appInfos.
            if (pos == appInfos.size()) {
                // When hidden, the row still counts in getItemCount; it just takes no space.
                if (!Utilities.showMoreAppsItem) {
                    holder.itemView.setVisibility(View.GONE);
                }
                holder.icon.setImageResource(R.drawable.a3);
                holder.title.setText(R.string.a4);
                holder.checkBox.setVisibility(View.GONE);
                holder.moreIcon.setVisibility(View.VISIBLE);
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Notification access gates the 'more' screen the same way it gates the
                        // missed-call and SMS counts.
                        boolean rst = AppUtil.isNotificationAccessGranted(context);
                        if (rst) {
                            SetMoreAppsShowBadgeActivity.launch(context, BadgeAppListAdapter.this.appInfos);
                        } else {
                            showPermissionDialog();
                        }
                    }
                });
            } else {
                final AppInfo appInfo = (AppInfo) appInfos.get(pos);
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        holder.checkBox.performClick();
                    }
                });
                // A holder recycled from the hidden "more" row is shown again.
                holder.itemView.setVisibility(View.VISIBLE);
                holder.checkBox.setVisibility(View.VISIBLE);
                holder.moreIcon.setVisibility(View.GONE);
                if (appInfo.iconBitmap != null && !appInfo.iconBitmap.isRecycled()) {
                    holder.icon.setImageBitmap(appInfo.iconBitmap);
                }
                holder.title.setText(appInfo.title);

                // Same order as in the showAllApps branch: remove the listener, set the state,
                // then attach the listener again.
                holder.checkBox.setOnCheckedChangeListener(null);

                if (appInfo.componentName != null) {
                    holder.checkBox.setChecked(isPackageEnabled(appInfo.componentName.getPackageName()));
                }
                holder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton button, boolean isChecked) {
                        updateBadgeSetting(button, isChecked, appInfo);
                    }
                });
            }
        }
    }

    @Override
    public BadgeAppViewHolder onCreateViewHolder(ViewGroup parent, int type) {
        // Every row, app or 'more', uses the same layout; type is ignored.
        View v = LayoutInflater.from(context).inflate(R.layout.p, parent, false);
        return new BadgeAppViewHolder(v);
    }

    public void setActivity(Activity a) {
        // Replaces any earlier activity; it must be set before checkPermissions can request
        // permissions.
        activityRef = new WeakReference(a);
    }

    public void savePackages() {
        // An empty set is written as "", so unchecking the last app is stored too.
        StringBuffer sb = new StringBuffer();
        // Each name gets a trailing ';': [a, b] is stored as 'a;b;', which loadEnabledPackages
        // reads back as a and b.
        Iterator iterator = enabledPackages.iterator();
        while (iterator.hasNext()) {
            String pkg = (String) iterator.next();
            sb.append(pkg).append(";");
        }
        String res = sb.toString();
        // A failed write is printed and ignored, and enabledPackages keeps the change in memory.
        try {
            SettingData.setShowBadgeApp(context, res);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shown after the notification settings open, when the guide animation is off.
     */
    public void setToast(CustomToast toast) {
        this.toast = toast;
    }

    public void setGuideAnimEnabled(boolean guideAnimEnabled) {
        this.guideAnimEnabled = guideAnimEnabled;
    }

    /**
     * Holds the row's views; checkBox and moreIcon swap visibility between app rows and the 'more'
     * row.
     */
    public class BadgeAppViewHolder extends RecyclerView.ViewHolder {

        View container;
        CheckBox checkBox;
        ImageView icon;
        ImageView moreIcon;
        TextView title;

        public BadgeAppViewHolder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.f2);
            title = itemView.findViewById(R.id.h5);
            moreIcon = itemView.findViewById(R.id.k2);
            checkBox = itemView.findViewById(R.id.Q);
            container = itemView.findViewById(R.id.v2);
        }
    }
}

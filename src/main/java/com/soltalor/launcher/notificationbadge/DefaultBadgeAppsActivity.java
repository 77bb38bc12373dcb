package com.soltalor.launcher.notificationbadge;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.soltalor.launcher.LauncherAppState;
import com.soltalor.launcher.LauncherModel;
import com.soltalor.launcher.R;
import com.soltalor.launcher.Utilities;
import com.soltalor.launcher.settings.SettingData;
import com.soltalor.launcher.util.AppUtil;
import com.midelor.util.MiuiUtil;
import com.midelor.AppInfo;
import com.midelor.prefs.PrefHelper;

import java.util.ArrayList;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

@Deprecated
public class DefaultBadgeAppsActivity extends AppCompatActivity {
    private BadgeAppListAdapter adapter;
    private boolean notificationAccessEnabled;
    private boolean useNativeBadge;
    private CustomToast customToast;
    private final int requestCode=321;
    private Context appContext;
    LauncherModel launcherModel;
    private ArrayList allApps;
    private ArrayList selectedApps = new ArrayList();
    private ArrayList selectedPackages = new ArrayList();
    private RecyclerView recyclerView;

    /**
     * Pruning runs only while pref_first_to_set_popular is true. Then up to three popular apps not
     * already selected are added.
     */
    private void refreshBadgeApps() {
        final SharedPreferences sp =
                PreferenceManager.getDefaultSharedPreferences(this.appContext);
        boolean firstToSetPopular = sp.getBoolean("pref_first_to_set_popular", true);
        if(firstToSetPopular) {
            // With all three counters off, nothing stays selected.
            if (!SettingData.isMissedCallCountEnabled(appContext)
                    && !SettingData.isNotificationBadgeEnabled(appContext)
                    && !SettingData.isUnreadSmsCountEnabled(appContext)) {
                selectedPackages.clear();
                selectedApps.clear();
            } else {
                if (!SettingData.isMissedCallCountEnabled(appContext)) {
                    // Stored components have the form "package;class;", so contains() finds a
                    // package name inside one.
                    String missedCallString = SettingData.getCountComponent(appContext,
                            "pref_more_missed_call_count_string");
                    for (int i = 0; i < selectedPackages.size(); i++) {
                        if (missedCallString.contains((String)selectedPackages.get(i))) {
                            removeSelectedApp((String) selectedPackages.remove(i--));
                        }
                    }
                }

                if (!SettingData.isUnreadSmsCountEnabled(appContext)) {
                    String smsString = SettingData.getCountComponent(appContext,
                            "pref_more_unread_sms_count_string");
                    for (int i = 0; i < selectedPackages.size(); i++) {
                        if (smsString.contains((String)selectedPackages.get(i))) {
                            removeSelectedApp((String) selectedPackages.remove(i--));
                        }
                    }
                }

                if (!SettingData.isNotificationBadgeEnabled(appContext)) {
                    String gmailString = SettingData.getCountComponent(appContext,
                            "pref_more_unread_gmail_count_string");
                    for (int i = 0; i < selectedPackages.size(); i++) {
                        if (gmailString.contains((String)selectedPackages.get(i))) {
                            removeSelectedApp((String) selectedPackages.remove(i--));
                        }
                    }
                }
            }
        }

        // Fixed list of popular messaging and social package names. The order of allApps, not of
        // this list, decides which ones are picked.
        ArrayList popularPackages = new ArrayList();
        popularPackages.add("com.facebook.katana");
        popularPackages.add("com.twitter.android");
        popularPackages.add("com.whatsapp");
        popularPackages.add("com.tencent.mm");
        popularPackages.add("com.tencent.mobileqq");
        popularPackages.add("jp.naver.line.android");
        popularPackages.add("com.skype.rover");
        popularPackages.add("com.kakao.talk");
        popularPackages.add("com.instagram.android");
        int count = 0;
        for(AppInfo appInfo : (ArrayList<AppInfo>)this.allApps){
            // At most three are added per call. Packages already selected are skipped and do not
            // count.
            if(count == 3) {
                break;
            }
            if(appInfo.componentName == null) continue;
            String packageName = appInfo.componentName.getPackageName();
            if(popularPackages.contains(packageName) && !selectedPackages.contains(packageName)){
                selectedPackages.add(packageName);
                selectedApps.add(appInfo);
                count++;
            }
        }

        // The flag is cleared and the list saved once, so later calls only add apps.
        if(firstToSetPopular) {
            PrefHelper.getInstance(this).putBoolean(PrefHelper.getPrefName(this), "pref_first_to_set_popular", false);
            saveBadgeApps();
        }
    }

    private void removeSelectedApp(String packageName) {
        for (int j = selectedApps.size() - 1; j >= 0; j--) {
            ComponentName cn = ((AppInfo) selectedApps.get(j)).componentName;
            if (cn != null && packageName.equals(cn.getPackageName())) {
                selectedApps.remove(j);
            }
        }
    }

    private void requestNotificationPermission() {
        // Asked only while not granted; the answer comes back under requestCode 321.
        if (ContextCompat.checkSelfPermission(this, "com.google.android.gm.permission.READ_CONTENT_PROVIDER") != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this,
                    new String[]{"com.google.android.gm.permission.READ_CONTENT_PROVIDER"}, requestCode);
        }
    }

    /**
     * Returns 0 when the platform dimension is not found.
     */
    private int getStatusBarHeight(Activity activity){
        int height = 0;
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            height = getResources().getDimensionPixelSize(resourceId);
        }

        return height;
    }
    /**
     * Selects the apps that the missed-call, SMS and third counter components point at, falling
     * back to the default dialer and SMS apps. enabled carries notification listener access.
     */
    private void initDefaultApps(boolean enabled){
        selectedPackages.clear();
        String missedCallString = SettingData.getCountComponent(appContext,
                "pref_more_missed_call_count_string");
        String smsString = SettingData.getCountComponent(appContext,
                "pref_more_unread_sms_count_string");
        String gmailString = SettingData.getCountComponent(appContext,
                "pref_more_unread_gmail_count_string");
        PackageManager packageManager = this.getPackageManager();
        int gmailFound = 0;
        int missedCallFound = 0;
        int smsFound = 0;
        for(AppInfo appInfo : (ArrayList<AppInfo>)allApps){
            // The key matches the stored format, e.g. "com.example;com.example.Main;" with its
            // trailing semicolon.
            StringBuffer stringBuffer = new StringBuffer();
            stringBuffer.append(appInfo.componentName.getPackageName());
            stringBuffer.append(";");
            stringBuffer.append(appInfo.componentName.getClassName());
            stringBuffer.append(";");
            if(stringBuffer.toString().equals(missedCallString)){
                this.selectedPackages.add(appInfo.componentName.getPackageName());
                this.selectedApps.add(appInfo);
                missedCallFound = 1;
                // continue keeps one app under at most one component per pass. The order checked
                // is missed call, SMS, third.
                continue;
            }
            if(stringBuffer.toString().equals(smsString)){
                this.selectedPackages.add(appInfo.componentName.getPackageName());
                this.selectedApps.add(appInfo);
                smsFound = 1;
                continue;
            }
            if(stringBuffer.toString().equals(gmailString)){
                this.selectedPackages.add(appInfo.componentName.getPackageName());
                this.selectedApps.add(appInfo);
                gmailFound = 1;
            }
        }
        // If the stored dialer was not found, the default dialer is stored and searched for in the
        // second pass. A null component stores nothing.
        if(missedCallFound == 0) {
            ComponentName missedCallComponent = AppUtil.getDefaultDialerIntent(packageManager).getComponent();
            if(missedCallComponent != null) {
                SettingData.setCountString(this,
                        missedCallComponent.getPackageName() + ";" + missedCallComponent.getClassName() + ";", "pref_more_missed_call_count_string");
                missedCallString = missedCallComponent.getPackageName() + ";" + missedCallComponent.getClassName() + ";";
            }
        }
        if(smsFound == 0) {
            ComponentName smsComponent = AppUtil.getDefaultSmsIntent(packageManager).getComponent();
            if(smsComponent != null) {
                SettingData.setCountString(this,
                        smsComponent.getPackageName() + ";" + smsComponent.getClassName() + ";", "pref_more_unread_sms_count_string");
                smsString = smsComponent.getPackageName() + ";" + smsComponent.getClassName() + ";";
            }
        }

        // The second pass only looks for the dialer or SMS app still missing.
        if(smsFound == 0 || missedCallFound == 0) {
            for (AppInfo appInfo : (ArrayList<AppInfo>) allApps) {
                StringBuffer stringBuffer = new StringBuffer();
                stringBuffer.append(appInfo.componentName.getPackageName());
                stringBuffer.append(";");
                stringBuffer.append(appInfo.componentName.getClassName());
                stringBuffer.append(";");
                if (stringBuffer.toString().equals(missedCallString) && missedCallFound == 0) {
                    this.selectedPackages.add(appInfo.componentName.getPackageName());
                    this.selectedApps.add(appInfo);
                    missedCallFound = 1;
                    continue;
                }
                if (stringBuffer.toString().equals(smsString) && smsFound == 0) {
                    selectedPackages.add(appInfo.componentName.getPackageName());
                    selectedApps.add(appInfo);
                    smsFound = 1;
                }
            }
        }

        final SharedPreferences sp =
                PreferenceManager.getDefaultSharedPreferences(appContext);
        final boolean firstToSetDefault =
                sp.getBoolean("pref_first_to_set_default", true);
        // Runs once. Without runtime permissions, found components get their counters enabled, the
        // list is saved and the launcher is told to register content observers. Otherwise only the
        // flag is cleared.
        if (firstToSetDefault) {
            if(!Utilities.RUNTIME_PERMISSIONS) {
                if (missedCallFound != 0) {
                    SettingData.setMissedCallCountEnabled(this.appContext, true);
                }
                if (smsFound != 0) {
                    SettingData.setUnreadSmsCountEnabled(this.appContext, true);
                }
                if (gmailFound != 0) {
                    SettingData.setGmailCountEnabled(this.appContext, true);
                }
                saveBadgeApps();
                Intent intent = new Intent("com.soltalor.launcher.action_register_content_observer");
                intent.setPackage("com.soltalor.launcher");
                this.sendBroadcast(intent);
            }
            PrefHelper.getInstance(this.appContext).putBoolean(PrefHelper
                    .getPrefName(this.appContext), "pref_first_to_set_default", false);
        }

        if(enabled){
            refreshBadgeApps();
        }
    }

    private void onPermissionDialogConfirm(DialogInterface dialog, int which){
        requestNotificationPermission();
        dialog.dismiss();
    }

    private static void onPermissionDialogCancel(DialogInterface dialog, int which){
        dialog.dismiss();
    }

    private void saveBadgeApps() {
        // An empty selection leaves the stored value unchanged. ["a.b", "c.d"] is saved as
        // "a.b;c.d;".
        if(!selectedPackages.isEmpty()){
            StringBuffer packageBuffer=new StringBuffer();
            for(String packageName : (ArrayList<String>)selectedPackages){
                packageBuffer.append(packageName);
                packageBuffer.append(";");
            }
            String badgeApps = packageBuffer.toString();
            try{
                SettingData.setShowBadgeApp(appContext,badgeApps);
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    private void adjustStatusBarPadding(){
        Window window = getWindow();
        ViewGroup contentParent = findViewById(Window.ID_ANDROID_CONTENT);
        // Content now draws under the status bar, hence the margin and the colored bar view below.
        window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

        int statusBarHeight = getStatusBarHeight(this);
        View contentView = contentParent.getChildAt(0);
        if (contentView != null) {
            FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) contentView.getLayoutParams();
            // Skips a child already offset, and one whose height equals the bar, which on a
            // repeated call is the bar view itself.
            if (lp != null && lp.topMargin < statusBarHeight && lp.height != statusBarHeight) {
                lp.topMargin += statusBarHeight;
                ViewCompat.setFitsSystemWindows(contentView, false);
                contentView.setLayoutParams(lp);
            }
        }
        // An existing bar view at index 0 is only recolored. Otherwise a new view of status bar
        // height is inserted above the content.
        contentView = contentParent.getChildAt(0);
        if(contentView!=null&&contentView.getLayoutParams() != null &&
                contentView.getLayoutParams().height == statusBarHeight){
            contentView.setBackgroundColor(
                    ContextCompat.getColor(this, R.color.D));
        }else{
            View statusBarView = new View(this);
            ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,statusBarHeight);
            statusBarView.setBackgroundColor(
                    ContextCompat.getColor(this, R.color.D));
            contentParent.addView(statusBarView, 0, lp);
        }

    }

    @Override
    protected void onActivityResult(int requests, int responses, Intent data) {
        super.onActivityResult(requests, responses, data);
        // Rechecks listener access on return from request 1234. The list is refreshed only when
        // access was granted.
        if(requests == 1234) {
            this.notificationAccessEnabled = AppUtil.isNotificationListenerEnabled(this.appContext);
            if(this.notificationAccessEnabled) {
                this.refreshBadgeApps();
                this.adapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a);
        appContext = getApplicationContext();
        adjustStatusBarPadding();
        this.launcherModel = LauncherAppState.getInstance(this).getModel();
        // Shallow copy, so model updates while this screen is open do not change the list iterated
        // here.
        this.allApps = (ArrayList)this.launcherModel.allAppsList.data.clone();
        this.recyclerView = this.findViewById(R.id.y0);
        this.recyclerView.setLayoutManager(new LinearLayoutManager(this.appContext));
        // Stores the access state and passes it in one step.
        initDefaultApps(this.notificationAccessEnabled = AppUtil.isNotificationListenerEnabled(appContext));
        // The custom toast guide is used only for one device brand with vendor version 8 or above
        // on API below 25. Everywhere else the native badge guide is used.
        if (!TextUtils.equals("Xiaomi", Build.BRAND) || MiuiUtil.getMiuiVersion() <8 || Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
           useNativeBadge = true;
        } else {
            useNativeBadge = false;
        }
        if (!useNativeBadge) {
            customToast = CustomToast.getInstance(appContext);
        }else{
            customToast = null;
        }
        // The adapter shares selectedApps, so refreshBadgeApps changes show up after
        // notifyDataSetChanged.
        this.adapter = new BadgeAppListAdapter(this, false,this.selectedApps);
        this.adapter.setActivity(this);
        this.adapter.setGuideAnimEnabled(useNativeBadge);
        this.adapter.setToast(customToast);
        this.recyclerView.setAdapter(this.adapter);
        if(Utilities.RUNTIME_PERMISSIONS && SettingData.isFirstRequestPermission(this)){
            new MaterialAlertDialogBuilder(this, R.style.d).setTitle(R.string.V1)
                    .setMessage(R.string.U1)
                    .setPositiveButton(R.string.X1, (dialog, which) -> onPermissionDialogConfirm(dialog, which))
                    .setNegativeButton(R.string.C, (dialog, which) -> onPermissionDialogCancel(dialog, which))
                    .show();
            // Cleared right after showing, so the dialog appears once whichever button is chosen.
            SettingData.setFirstRequestPermission(this, false);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Returning to the screen hides a running guide toast. scheduleHide does nothing if no
        // animation has started.
        if (!useNativeBadge && customToast != null) {
            customToast.scheduleHide();
        }
        this.notificationAccessEnabled = AppUtil.isNotificationListenerEnabled(this.appContext);
        // On the first time access is seen on, broadcast and refresh once. While access is off,
        // the flag is re-armed so the next grant runs this branch again.
        if (this.notificationAccessEnabled) {
            boolean isFirstEnablePermission = SettingData.isFirstEnablePermission(appContext);
            if(isFirstEnablePermission){
                SettingData.setFirstEnablePermission(appContext,false);
                Intent intent = new Intent("com.soltalor.launcher.action_register_notification_listener");
                intent.setPackage("com.soltalor.launcher");
                this.sendBroadcast(intent);
                this.refreshBadgeApps();
                this.adapter.notifyDataSetChanged();
            }
        }else if(!SettingData.isFirstEnablePermission(appContext)){
            SettingData.setFirstEnablePermission(appContext,true);
        }
    }
}

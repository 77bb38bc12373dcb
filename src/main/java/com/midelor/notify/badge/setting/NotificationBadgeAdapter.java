/*
 * Drives a RecyclerView of badge settings made of a master switch row, header rows, a settings row
 * and one switch row per app. BadgeAppsItemHelper supplies the ordered row descriptors, and each
 * descriptor's type and index pick a layout and an entry in appShortcuts (type 1004) or shortcuts
 * (type 1005). Package names with badges on live in enabledPackages. That list is loaded once from
 * NotifyPref as a ';'-separated string and written back whole by savePackages() after each change.
 * The state flags are NotifyPref snapshots taken in the constructor; click handlers and switch
 * listeners write back to NotifyPref and call notifyDataSetChanged() so gray icons and disabled
 * switches follow the master state.
 */
package com.midelor.notify.badge.setting;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.switchmaterial.SwitchMaterial;
import com.midelor.ShortcutInfo;
import com.midelor.notify.badge.NotifyGuideActivity;
import com.midelor.notify.badge.R;
import com.midelor.util.MobclickAgentEvent;
import com.midelor.util.ToastUtil;

import java.util.ArrayList;

public class NotificationBadgeAdapter extends RecyclerView.Adapter {
    private Context context;
    /**
     * Rows of type 1005 index into this list, and the common-apps header sets every entry here to
     * its own state.
     */
    private ArrayList shortcuts;
    /**
     * Rows of type 1004 index into this list; the first time the master goes on, each entry except
     * the com.google.android.gm package is enabled.
     */
    private ArrayList appShortcuts;

    private BadgeAppsItemHelper itemHelper;

    /**
     * True only when badges are on in NotifyPref and the notification listener is enabled. When
     * false, app icons are grayed, switches are disabled and row clicks lead to the unlock or
     * listener setup path instead.
     */
    private boolean enabled;
    /**
     * Once true, turning the master on no longer bulk-enables the recommended apps, so that step
     * runs only while the saved flag is false.
     */
    private boolean allEnabled;

    /**
     * Holds package names, not full component names; setPackageEnabled never adds a name that is
     * already present.
     */
    private ArrayList enabledPackages;

    /**
     * Saturation 0 turns an icon grayscale; the single filter below is shared by every row bound
     * while the master is off.
     */
    private ColorMatrix grayMatrix;
    private ColorMatrixColorFilter grayFilter;

    /**
     * Switch state for the com.google.android.gm row, which is kept in its own preference instead
     * of in enabledPackages.
     */
    private boolean gmailChecked;
    /**
     * The header switch is drawn from this value rather than from the switch's own state, so the
     * value survives view recycling.
     */
    private boolean headerChecked;
    private boolean badgeOption;

    public NotificationBadgeAdapter(Context context , ArrayList appShortcuts , ArrayList shortcuts) {
        this.context  = context ;
        this.appShortcuts = appShortcuts;
        this.shortcuts = shortcuts;

        this.enabledPackages = new ArrayList<String>();
        this.itemHelper = new BadgeAppsItemHelper(this.appShortcuts , shortcuts);

        // If badges were turned on but listener access was later revoked, the master still counts
        // as off.
        this.enabled = NotifyPref.isBadgeEnabled(this.context)
                && NotifyPref.isNotificationListenerEnabled(this.context) ;

        this.headerChecked = NotifyPref.isCommonAppsEnabled(this.context);
        this.allEnabled = NotifyPref.isDefaultAppsEnabled(this.context);
        badgeOption = NotifyPref.isBadgeOptionEnabled(this.context);
        gmailChecked = NotifyPref.isGmailBadgeEnabled(this.context);

        grayMatrix = new ColorMatrix();
        grayMatrix.setSaturation(0);
        grayFilter = new ColorMatrixColorFilter(grayMatrix);

        // Must run after enabledPackages is allocated above, since it appends into it.
        loadEnabledPackages();
    }

    /**
     * Splits the stored string on ';', so "a;b;" gives [a, b], because String.split drops trailing
     * empty strings. A null or empty value leaves the list empty.
     */
    private void loadEnabledPackages() {
        String packages = NotifyPref.getBadgePackages(context);

        if(!TextUtils.isEmpty(packages)){
            String[] componentNames = packages.split(";");

            for(int i = 0 ; i < componentNames.length ; i++){
                enabledPackages.add(componentNames[i]);
            }
        }
    }

    private boolean isPackageEnabled(String packageName){
        if(enabledPackages != null && !enabledPackages.isEmpty() && enabledPackages.contains(packageName)){
            return true;
        }

        return false;
    }

    private void openGmailSetting(View v) {
        GmailSettingActivity.launch(context);
    }

    /**
     * Click listener for the com.google.android.gm row's switch: it opens GmailSettingActivity,
     * then toggles the switch. That row has no change listener, so only the visible state flips
     * and nothing is saved here.
     */
    private void toggleGmailRow(AppsItemViewHolder holder, View v){
        GmailSettingActivity.launch(context);
        holder.switchView.toggle();
    }

    /**
     * startActivities puts NotifyGuideActivity on top of the listener settings screen, so the
     * guide shows first and going back from it lands on the settings. If launching throws, the
     * same toast is shown and the general system settings screen opens in a new task instead.
     */
    public static void openNotificationSettings(Activity activity) {
        try {
            Intent intent = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1  ?
                    new Intent(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS)
                    :    new Intent(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS);
            activity.startActivities(new Intent[]{intent , new Intent(activity , NotifyGuideActivity.class)});

            ToastUtil.makeText(activity, R.string.a, Toast.LENGTH_LONG).show();
        } catch (Exception e) {
            e.printStackTrace();
            ToastUtil.makeText(activity, R.string.a, Toast.LENGTH_LONG).show();
            Intent intent = new Intent(Settings.ACTION_SETTINGS);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            activity.startActivity(intent);
        }
    }

    /**
     * Shortcuts with a null componentName are ignored and nothing is saved. Otherwise the full
     * list is saved, even when adding an existing name or removing an absent one leaves it
     * unchanged.
     */
    private void setPackageEnabled(boolean enabled , ShortcutInfo shortcutInfo){
        if(shortcutInfo.componentName != null){
            String packageName = shortcutInfo.componentName.getPackageName();

            if(enabled){
                if(!enabledPackages.contains(packageName)){
                    enabledPackages.add(packageName);
                }
            } else {
                if(enabledPackages.contains(packageName)){
                    enabledPackages.remove(packageName);
                }
            }

            savePackages();
        }
    }
    @Override
    public int getItemCount() {
        return itemHelper.getItems().size();
    }

    @Override
    public int getItemViewType(int position) {
        // Type codes: 1000 master, 1001 settings row, 1002 recommended header, 1003 common header,
        // 1004 recommended app, 1005 other app.
        return ((BadgeAppsItemHelper.BadgeAppsItemInfo) itemHelper.getItems().get(position)).getType();
    }

    /**
     * Returns null when the row's index is outside the list it refers to.
     */
    public ShortcutInfo getShortcutAt(int position){
        BadgeAppsItemHelper.BadgeAppsItemInfo info = (BadgeAppsItemHelper.BadgeAppsItemInfo)itemHelper.getItems().get(position);
        int index = info.getIndex();
        // Any type other than 1004 reads from shortcuts. Example: a 1004 row with index 2 reads
        // appShortcuts.get(2), and if appShortcuts holds two entries, null is returned.
        ArrayList list = info.getType() == 1004 ? appShortcuts : shortcuts;

        if(index >= 0 && index < list.size()){
            return (ShortcutInfo)list.get(index);
        }

        return null;
    }

    public int getItemPosition(ShortcutInfo shortcut){
        return itemHelper.getShortcutPosition(shortcut);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Each cast below relies on onCreateViewHolder having built the holder class that matches
        // the same type code.
        final BadgeAppsItemHelper.BadgeAppsItemInfo itemInfo = (BadgeAppsItemHelper.BadgeAppsItemInfo) itemHelper.getItems().get(position);
        switch (itemInfo.getType()){
            case 1000: // master switch
                SwitchMasterViewHolder switchMasterViewHolder = (SwitchMasterViewHolder) holder;
                // The old listener is cleared first so that setChecked on a recycled view does not
                // fire it and rewrite preferences.
                switchMasterViewHolder.switchView.setOnCheckedChangeListener(null);
                switchMasterViewHolder.switchView.setChecked(enabled);
                switchMasterViewHolder.switchView.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        enabled = isChecked;
                        NotifyPref.setBadgeEnabled(context, enabled);

                        // The first time the master goes on, each recommended app except
                        // com.google.android.gm is enabled, and allEnabled is saved so this does
                        // not repeat. That one package is governed by gmailChecked instead.
                        if(!allEnabled && enabled){
                            for(int i = 0 ; i < appShortcuts.size() ; i++){
                                ShortcutInfo shortcutInfo = (ShortcutInfo)appShortcuts.get(i);
                                if(shortcutInfo.componentName != null
                                        && !shortcutInfo.componentName.getPackageName().equals("com.google.android.gm")){
                                    setPackageEnabled(true , shortcutInfo);
                                }
                            }
                            allEnabled = true;
                            NotifyPref.setDefaultAppsEnabled(context , allEnabled);
                        }

                        // Every row is rebound because the gray icons and the switch enablement on
                        // all app rows depend on enabled.
                        notifyDataSetChanged();
                    }
                });

                // While off, the switch is disabled and can only change through
                // SwitchMasterViewHolder's row click, which calls toggle(). It is already
                // unchecked by setChecked(enabled) above, so this setChecked(false) fires no
                // listener.
                if(enabled){
                    switchMasterViewHolder.switchView.setEnabled(true);
                } else {
                    switchMasterViewHolder.switchView.setEnabled(false);
                    switchMasterViewHolder.switchView.setChecked(false);
                }

                break;
            case 1003: // common apps header
                CommonHeaderViewHolder commonHeaderViewHolder = (CommonHeaderViewHolder) holder;
                if(enabled){
                    commonHeaderViewHolder.switchView.setEnabled(true);
                } else {
                    commonHeaderViewHolder.switchView.setEnabled(false);
                }

                if(headerChecked){
                    commonHeaderViewHolder.switchView.setChecked(true);
                } else {
                    commonHeaderViewHolder.switchView.setChecked(false);
                }

                commonHeaderViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Clicks do nothing while the master is off. Otherwise the header flips
                        // and is saved, and each entry of shortcuts is set to the new state, with
                        // each call saving the package list.
                        if(enabled){
                            headerChecked = !commonHeaderViewHolder.switchView.isChecked();
                            commonHeaderViewHolder.switchView.setChecked(headerChecked);

                            NotifyPref.setCommonAppsEnabled(context , headerChecked);
                            for(int j = 0 ; j < shortcuts.size() ; j++){
                                setPackageEnabled(headerChecked , (ShortcutInfo)shortcuts.get(j));
                            }
                            notifyDataSetChanged();
                        }
                    }
                });

                // the row click handles toggling, the switch itself stays disabled
                commonHeaderViewHolder.switchView.setEnabled(false);
                break;
            case 1004: // recommended apps
            case 1005: // other apps
                AppsItemViewHolder appsItemViewHolder = (AppsItemViewHolder) holder;
                // Hidden first and shown again below only for the com.google.android.gm row, since
                // a recycled view may still show it from that row.
                appsItemViewHolder.extraView.setVisibility(View.GONE);
                if(enabled){
                    appsItemViewHolder.iconView.setColorFilter(null);
                } else {
                    appsItemViewHolder.iconView.setColorFilter(grayFilter);
                }

                // There is no bounds check here, unlike getShortcutAt, so the helper's indices
                // must match the current lists.
                int index = itemInfo.getIndex();
                ShortcutInfo shortcut;
                if(itemInfo.getType() == 1004){
                    shortcut = (ShortcutInfo) appShortcuts.get(index);
                } else {
                    shortcut = (ShortcutInfo) shortcuts.get(index);
                }

                appsItemViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // With the master on, clicking the com.google.android.gm row opens its
                        // settings, and any other row flips its switch. That fires the change
                        // listener attached later in this bind, which is in place by click time,
                        // and saves the package. With the master off, a locked feature only logs
                        // an event, and an unlocked one without listener access opens the
                        // notification settings.
                        if(enabled){
                            if(shortcut.componentName != null && shortcut.componentName.getPackageName().equals("com.google.android.gm")){
                                GmailSettingActivity.launch(context);
                            } else {
                                appsItemViewHolder.switchView.setChecked(!appsItemViewHolder.switchView.isChecked());
                            }
                        } else {
                            if(!NotifyPref.isFeatureUnlocked(context)){
                                MobclickAgentEvent.onEventWithType(context, "dy_show_p", "unread");
                            } else if(!NotifyPref.isNotificationListenerEnabled(context)){
                                // Requires context to be an Activity, although the constructor
                                // accepts any Context.
                                openNotificationSettings((Activity) context);
                                NotificationBadgeActivity.openedNotificationSettings = true;
                            }
                        }
                    }
                });

                appsItemViewHolder.titleView.setText(shortcut.title);
                // A recycled bitmap cannot be drawn, so it and a missing icon both clear the image
                // rather than leave one from a recycled row.
                if(shortcut.icon != null && !shortcut.icon.isRecycled()){
                    appsItemViewHolder.iconView.setImageBitmap(shortcut.icon);
                } else {
                    appsItemViewHolder.iconView.setImageDrawable(null);
                }

                // Both are cleared so that a listener from a previous binding neither fires on the
                // setChecked calls below nor stays on a row of another kind.
                appsItemViewHolder.switchView.setOnCheckedChangeListener(null);
                appsItemViewHolder.switchView.setOnClickListener(null);

                if(shortcut.componentName != null){
                    if(shortcut.componentName.getPackageName().equals("com.google.android.gm")){
                        appsItemViewHolder.extraView.setVisibility(View.VISIBLE);
                        appsItemViewHolder.extraView.setOnClickListener(this::openGmailSetting);
                        appsItemViewHolder.switchView.setChecked(gmailChecked);
                    } else {
                        appsItemViewHolder.switchView.setChecked(isPackageEnabled(shortcut.componentName.getPackageName()));
                    }
                }

                // Switches get listeners only while the master is on. The com.google.android.gm
                // row gets a click listener that opens its settings; other rows save their package
                // on each check change.
                if(enabled){
                    appsItemViewHolder.switchView.setEnabled(true);

                    if(shortcut.componentName != null) {
                        if(shortcut.componentName.getPackageName().equals("com.google.android.gm")) {
                            appsItemViewHolder.switchView.setOnClickListener(v -> toggleGmailRow(appsItemViewHolder, v));
                        } else {
                            appsItemViewHolder.switchView.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                                @Override
                                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                                    setPackageEnabled(isChecked, shortcut);
                                }
                            });
                        }
                    }
                } else {
                    appsItemViewHolder.switchView.setEnabled(false);
                }
                break;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The switch matches the explicit cases regardless of where default sits, so only codes
        // outside 1000 to 1003 get the app row layout; 1004 and 1005 land there.
        switch (viewType){
            default:
                return new AppsItemViewHolder(LayoutInflater.from(context).inflate(R.layout.notify_badge_app_item, parent, false));
            case 1000:
                return new SwitchMasterViewHolder(LayoutInflater.from(context).inflate(R.layout.notify_badge_master_item, parent, false));
            case 1003:
                return new CommonHeaderViewHolder(LayoutInflater.from(context).inflate(R.layout.notify_badge_common_header, parent, false));
            case 1002:
                return new RecommendedHeaderViewHolder(LayoutInflater.from(context).inflate(R.layout.notify_badge_recommended_header, parent, false));
            case 1001:
                return new SettingViewHolder(LayoutInflater.from(context).inflate(R.layout.notify_badge_setting_item, parent, false));
        }
    }

    /**
     * Joins packages with a trailing ';', so [a, b] gives "a;b;", the format loadEnabledPackages()
     * reads back. An empty list writes "". Errors from the write are logged and swallowed.
     */
    public void savePackages(){
        StringBuffer stringBuffer = new StringBuffer();
        // The cast holds because only String package names are ever added to this list.
        for(String packageName : (ArrayList<String>)enabledPackages){
            stringBuffer.append(packageName);
            stringBuffer.append(";");
        }
        String packages = stringBuffer.toString();
        try {
            NotifyPref.setBadgePackages(context , packages);
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Applies the same state change as the master switch listener, including the one-time bulk
     * enable, but does not call notifyDataSetChanged(). Rows keep their old gray and enabled state
     * until the next rebind.
     */
    public void setMasterEnabled(boolean enabled){
        this.enabled = enabled;
        NotifyPref.setBadgeEnabled(context , this.enabled);

        if(!allEnabled && enabled){
            for(int i = 0 ; i < appShortcuts.size() ; i++){
                ShortcutInfo shortcutInfo = (ShortcutInfo)appShortcuts.get(i);
                if(shortcutInfo.componentName != null
                        && !shortcutInfo.componentName.getPackageName().equals("com.google.android.gm")){
                    setPackageEnabled(true , shortcutInfo);
                }
            }
            allEnabled = true;
            NotifyPref.setDefaultAppsEnabled(context , allEnabled);
        }
    }

    /**
     * Re-reads only enabled and gmailChecked; headerChecked and allEnabled keep their constructor
     * values. Then every row is rebound.
     */
    public void refreshState(){
        this.enabled = NotifyPref.isBadgeEnabled(context)
                && NotifyPref.isNotificationListenerEnabled(context) ;

        this.gmailChecked = NotifyPref.isGmailBadgeEnabled(context);

        notifyDataSetChanged();
    }

    /**
     * Static, so it holds no adapter reference; it only caches the four views of an app row.
     */
    static class AppsItemViewHolder extends RecyclerView.ViewHolder {

        SwitchMaterial switchView;
        ImageView iconView;
        TextView titleView;
        ImageView extraView;

        public AppsItemViewHolder(View itemView) {
            super(itemView);
            switchView = itemView.findViewById(R.id.l);
            iconView = itemView.findViewById(R.id.t);
            titleView = itemView.findViewById(R.id.D);
            extraView = itemView.findViewById(R.id.q);
        }
    }

    static class RecommendedHeaderViewHolder extends RecyclerView.ViewHolder {

        public RecommendedHeaderViewHolder(View itemView) {
            super(itemView);
        }
    }

    static class CommonHeaderViewHolder extends RecyclerView.ViewHolder {

        SwitchMaterial switchView;

        public CommonHeaderViewHolder(View itemView) {
            super(itemView);

            switchView = itemView.findViewById(R.id.l);
        }
    }

    /**
     * Non-static so the click listener can reach the adapter's context. The listener is set once
     * at creation because this row has no per-position data.
     */
    class SettingViewHolder extends RecyclerView.ViewHolder {

        public SettingViewHolder(View itemView) {
            super(itemView);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    BadgeSettingActivity.launch(context);
                }
            });
        }
    }

    class SwitchMasterViewHolder extends RecyclerView.ViewHolder {

        SwitchMaterial switchView;
        ImageView iconView ;

        public SwitchMasterViewHolder(View itemView) {
            super(itemView);

            switchView = itemView.findViewById(R.id.l);
            iconView = itemView.findViewById(R.id.u);
            // While the master switch is disabled, this row click is the only user path to it.
            // Inside NotificationBadgeActivity, a locked feature logs an event and stops. In any
            // context, missing listener access opens the notification settings, sets the static
            // flag and stops. Only after these checks does toggle() fire the bound listener.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(context instanceof NotificationBadgeActivity){
                        if(!NotifyPref.isFeatureUnlocked((NotificationBadgeActivity) context)){
                            MobclickAgentEvent.onEventWithType(context, "dy_show_p", "unread");
                            return;
                        } else if(!NotifyPref.isNotificationListenerEnabled(context)){
                            openNotificationSettings((Activity)context);
                            NotificationBadgeActivity.openedNotificationSettings = true;
                            return;
                        }
                    } else if(!NotifyPref.isNotificationListenerEnabled(context)){
                        openNotificationSettings((Activity)context);
                        NotificationBadgeActivity.openedNotificationSettings = true;
                        return;
                    }

                    switchView.toggle();
                }
            });

            // Read once when the holder is created, so a later preference change shows only in
            // holders created afterwards.
            if(NotifyPref.isMasterIconHidden(context)){
                iconView.setVisibility(View.GONE);
            } else {
                iconView.setVisibility(View.VISIBLE);
            }
        }
    }
}

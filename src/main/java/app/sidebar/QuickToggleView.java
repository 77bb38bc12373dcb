/*
 * Builds a sidebar row of quick-setting tiles for Wi-Fi, mobile data, brightness, ringer and a
 * "more" action, and keeps the tiles' icons and selected states in step with the system. initViews
 * inflates the layout, reads the starting ringer and brightness values, starts an asynchronous
 * network query, and registers a ringer broadcast receiver and a brightness content observer. It
 * also registers either a NetworkUtil listener or a connectivity broadcast receiver, depending on
 * Utilities.isSdkAtLeast21, and unregisterReceivers undoes these registrations. Tapping the ringer
 * or brightness tile steps through fixed state arrays and applies the new state. A Wi-Fi tap
 * toggles Wi-Fi in the background, and a data tap opens a data-usage screen.
 */
package app.sidebar;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.welrovan.sidebar.widget.BaseContainer;
import com.midelor.util.AsynHttpRequest;
import com.midelor.util.MobclickAgentEvent;
import com.midelor.util.NetworkChangeListener;
import com.midelor.util.NetworkUtil;
import com.midelor.util.Utilities;

import res.DrawableIds;
import res.LayoutIds;
import res.StringIds;
import res.StyleIds;
import res.ViewIds;

import intents.IntentFactory;

import java.lang.ref.WeakReference;
import java.lang.reflect.Method;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

public class QuickToggleView extends LinearLayout implements View.OnClickListener,
        View.OnLongClickListener{

    private Context context;
    private View rootView;
    private LinearLayout wifiTile;
    private LinearLayout dataTile;
    private LinearLayout brightnessTile;
    private LinearLayout ringerTile;
    private LinearLayout moreTile;

    private TextView wifiLabel;
    private TextView dataLabel;
    private TextView brightnessLabel;
    private TextView ringerLabel;
    private TextView moreLabel;

    private ImageView networkIcon;
    private ImageView brightnessIcon;
    private ImageView ringerIcon;

    private OnClickListener moreClickListener;
    private BroadcastReceiver fallbackReceiver;
    private NetworkChangeListener networkListener;

    /**
     * brightnessState indexes brightnessIcons and brightnessLevels together. States 0 to 2 pair
     * with the levels 64, 128 and 192, and state 3 pairs with the auto icon and the value -1.
     */
    int brightnessState = 0;
    private int[] brightnessIcons = {DrawableIds.brightnessLow,
            DrawableIds.brightnessMedium, DrawableIds.brightnessHigh, DrawableIds.brightnessAuto};
    private final int[] brightnessLevels = {64, 128, 192, -1};

    /**
     * ringerState indexes ringerIcons and ringerLabels together, in the order silent, vibrate,
     * normal, so the valid range is 0 to 2.
     */
    private int ringerState = 0;
    private int[] ringerIcons = {DrawableIds.ringerSilent,
            DrawableIds.ringerVibrate, DrawableIds.ringerNormal};
    private int[] ringerLabels = {StringIds.ringerSilent, StringIds.ringerVibrate, StringIds.ringerNormal};

    /**
     * When the ringer mode changes, this receiver re-reads it and passes changeSettings false, so
     * the tile only reflects the new mode and does not write it back.
     */
    private BroadcastReceiver ringerReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            ringerState = IntentFactory.readRingerState(context);
            setRingerLevel(ringerState, false);
        }
    };

    /**
     * Watches the system brightness settings and refreshes the brightness tile.
     */
    private ContentObserver brightnessObserver = new ContentObserver(new Handler(Looper.getMainLooper())) {
        @Override
        public void onChange(boolean selfChange) {
            // The observer's Handler is on the main looper, so onChange runs on the UI thread and
            // may touch views. Read failures are swallowed, which leaves the tile as it was.
            try {
                int val = IntentFactory.readBrightness(context);
                setBrightnessStates(val);
            } catch (Exception ignored) {
            }
        }
    };

    public QuickToggleView(Context context) {
        super(context);
        this.context = context;
        initViews();
    }

    /**
     * Returns true only when the context is an Activity and either the device is below Android M
     * or write-settings permission is already granted. A non-Activity context returns false
     * without prompting. When permission is missing, the method shows a dialog that links to the
     * permission screen and returns false, so the current tap is dropped and must be repeated once
     * permission is granted.
     */
    private boolean ensureWriteSettings(Context context) {
        if (!(context instanceof Activity)) {
            return false;
        }

        boolean isAndroidM = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
        if (isAndroidM && !Settings.System.canWrite(context)) {
            new MaterialAlertDialogBuilder(context, StyleIds.alertDialogTheme)
                    .setTitle(StringIds.writeSettingsTitle)
                    .setMessage(StringIds.writeSettingsMessage)
                    .setPositiveButton(StringIds.writeSettingsConfirm, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Intent intent = new Intent(android.provider.Settings.ACTION_MANAGE_WRITE_SETTINGS);
                            // The "package:" URI opens this app's own entry in the write-settings
                            // screen.
                            intent.setData(Uri.parse("package:" + context.getPackageName()));
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            try {
                                context.startActivity(intent);
                            } catch (Exception ignored) {
                            }
                            dialog.dismiss();
                        }
                    })
                    .show();
            return false;
        } else {
            return true;
        }
    }

    /**
     * Always updates the icon. With changeSettings set, it also broadcasts the matching value
     * under a package-scoped action; for example, level 1 sends 128 and level 3 sends -1. The
     * level must be between 0 and 3, or the array lookup throws.
     */
    private void setBrightnessLevel(int level, boolean changeSettings) {
        brightnessIcon.setImageResource(brightnessIcons[level]);

        if (changeSettings) {
            Intent intent = new Intent(getContext().getPackageName() + ".ACTION_TOUCHER_CHANGE_BRIGHTNESS");
            intent.putExtra("extra_change_brightness_progress", brightnessLevels[level]);
            context.sendBroadcast(intent);
        }
    }

    private void setRingerLevel(int level, boolean changeSettings) {
        // A negative level leaves the icon and label untouched. A level above 2 would throw on the
        // array lookup.
        if (level < 0) return;

        ringerIcon.setImageResource(ringerIcons[level]);
        ringerLabel.setText(ringerLabels[level]);
        // The label is highlighted for every mode except index 0, the silent mode.
        ringerLabel.setSelected(level != 0);

        if (changeSettings) {
            setRingerSettingChange(level);
        }
    }

    private void initExtras() {
    }

    /**
     * Runs on the thread-pool executor, so the network query does not wait behind other AsyncTasks
     * on the default serial executor.
     */
    @SuppressWarnings("deprecation")
    private void startNetworkStateTask() {
        NetworkStateTask networkStateTask = new NetworkStateTask(this);
        networkStateTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Holds the view only weakly, so a pending query does not keep it alive. Results are gathered
     * in doInBackground into the task's own fields and applied on the UI thread in onPostExecute.
     * If the view has been collected, both steps return without doing anything.
     */
    private static class NetworkStateTask extends AsyncTask {
        WeakReference hostRef;

        boolean mobileDataEnabled = false;
        boolean wifiEnabled = false;

        NetworkStateTask(QuickToggleView host) {
            hostRef = new WeakReference(host);
        }

        @Override
        protected Object doInBackground(Object[] objects) {

            QuickToggleView host = (QuickToggleView) hostRef.get();
            if (null == host) return null;
            try {
                // On the isSdkAtLeast21 path, the tiles reflect the current connection state from
                // NetworkUtil. On the other path, mobile data is read by reflection and then ORed
                // with IntentFactory's check, so if either source reports enabled, the data tile
                // is selected.
                if (Utilities.isSdkAtLeast21) {
                    mobileDataEnabled = NetworkUtil.isMobileConnected();
                    wifiEnabled = NetworkUtil.isWifiConnected();

                } else {
                    ConnectivityManager cm = (ConnectivityManager) host.context.getSystemService(Context.CONNECTIVITY_SERVICE);
                    try {
                        Method method = cm.getClass().getMethod("getMobileDataEnabled");
                        mobileDataEnabled = (Boolean) method.invoke(cm);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    mobileDataEnabled = mobileDataEnabled || IntentFactory.isMobileDataEnabled(host.context);
                    wifiEnabled = IntentFactory.isWifiEnabled(host.context);
                }
            } catch (Exception ignored) {
            }

            return null;
        }

        @Override
        protected void onPostExecute(Object o) {
            QuickToggleView host = (QuickToggleView) hostRef.get();
            if (null == host) return;
            try {
                // Exceptions are swallowed, so a failure here leaves the tiles in the selected
                // state that initViews gave them.
                host.dataTile.setSelected(mobileDataEnabled);
                host.wifiTile.setSelected(wifiEnabled);
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * First rebroadcasts the raw value under a different action from setBrightnessLevel, then maps
     * it to a state. Negative values map to 3 (auto), values up to 96 map to 0, values from 97 to
     * 160 map to 1, and anything above 160 maps to 2. For example, 150 gives state 1 and the
     * medium icon, and nothing is written back because changeSettings is false.
     */
    private void setBrightnessStates(int brightnessVal) {
        Intent intent = new Intent(getContext().getPackageName() + ".ACTION_TOUCHER_BY_UPDATA_BRIGHTNESS");
        intent.putExtra("extra_change_brightness_progress", brightnessVal);
        context.sendBroadcast(intent);

        if (brightnessVal < 0) {
            brightnessState = 3;

        } else if (brightnessVal <= 96) {
            brightnessState = 0;

        } else if (brightnessVal <= 160) {
            brightnessState = 1;

        } else if (brightnessVal > 160) {
            brightnessState = 2;
        }

        setBrightnessLevel(brightnessState, false);
    }

    /**
     * IntentFactory turns the tile index into a ringer mode before applying it.
     */
    private void setRingerSettingChange(int level) {
        int ringerMode = IntentFactory.toRingerMode(level);
        IntentFactory.setRingerMode(context, ringerMode);
    }

    /**
     * The views must be looked up before the state reads and listeners below use them. Both
     * network tiles are marked selected straight away and stay that way until the asynchronous
     * query or a network callback replaces the value.
     */
    public void initViews() {
        rootView = LayoutInflater.from(context).inflate(LayoutIds.sidebarQuickToggles, this);

        /* Tiles */
        wifiTile = rootView.findViewById(ViewIds.toggleWifi);
        dataTile = rootView.findViewById(ViewIds.toggleData);
        ringerTile = rootView.findViewById(ViewIds.toggleRinger);
        brightnessTile = rootView.findViewById(ViewIds.toggleBrightness);
        moreTile = rootView.findViewById(ViewIds.toggleMore);

        /* Icons */
        ringerIcon = rootView.findViewById(ViewIds.ringerIcon);
        brightnessIcon = rootView.findViewById(ViewIds.brightnessIcon);
        networkIcon = rootView.findViewById(ViewIds.networkIcon);

        /* Labels */
        wifiLabel = rootView.findViewById(ViewIds.wifiLabel);
        moreLabel = rootView.findViewById(ViewIds.moreLabel);
        ringerLabel = rootView.findViewById(ViewIds.ringerLabel);
        brightnessLabel = rootView.findViewById(ViewIds.brightnessLabel);
        dataLabel = rootView.findViewById(ViewIds.dataLabel);

        initExtras();
        startNetworkStateTask();
        dataTile.setSelected(true);
        wifiTile.setSelected(true);

        /* Ringer state */
        try {
            // The ringer and brightness reads are wrapped separately, so a failure in one does not
            // skip the other. The brightness label is highlighted only if the brightness read
            // succeeds.
            ringerState = IntentFactory.readRingerState(context);
            setRingerLevel(ringerState, false);
        } catch (Exception ignored) {
        }

        /* Brightness state */
        try {
            int brightnessVal = IntentFactory.readBrightness(context);
            setBrightnessStates(brightnessVal);
            brightnessLabel.setSelected(true);
        } catch (Exception ignored) {
        }

        dataLabel.setSelected(true);

        // Listeners
        wifiTile.setOnClickListener(this);
        ringerTile.setOnClickListener(this);
        brightnessTile.setOnClickListener(this);
        moreTile.setOnClickListener(this);
        dataTile.setOnClickListener(this);
        wifiTile.setOnLongClickListener(this);

        // RECEIVER_EXPORTED lets the system's ringer-mode broadcast reach this receiver.
        ContextCompat.registerReceiver(context, ringerReceiver,
                new IntentFilter("android.media.RINGER_MODE_CHANGED"),
                ContextCompat.RECEIVER_EXPORTED);

        ContentResolver resolver = context.getContentResolver();
        // Observing both the brightness value and the brightness mode means that switching
        // auto-brightness on or off also refreshes the tile.
        resolver.registerContentObserver(Settings.System.getUriFor(Settings.System.SCREEN_BRIGHTNESS),
                true, brightnessObserver);
        resolver.registerContentObserver(Settings.System.getUriFor(Settings.System.SCREEN_BRIGHTNESS_MODE),
                true, brightnessObserver);

        if (Utilities.isSdkAtLeast21) {
            NetworkUtil.init(context);
            // The connection state is read inside onChange, and the tile update is posted to this
            // view's message queue, so setSelected runs on the UI thread.
            networkListener = new NetworkChangeListener() {
                private void setNetworkTiles(final boolean data, final boolean wifi) {
                    dataTile.setSelected(data);
                    wifiTile.setSelected(wifi);
                }

                @Override
                public void onChange() {
                    final boolean data = NetworkUtil.isMobileConnected();
                    final boolean wifi = NetworkUtil.isWifiConnected();
                    post(new Runnable() {
                        @Override
                        public void run() {
                            setNetworkTiles(data, wifi);
                        }
                    });
                }
            };
            NetworkUtil.addListener(networkListener);
        } else {
            // Every connectivity broadcast with a non-null action starts a fresh NetworkStateTask
            // to re-read the state.
            fallbackReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    if (intent == null) return;
                    if (intent.getAction() == null) return;
                    startNetworkStateTask();
                }
            };
            ContextCompat.registerReceiver(context, fallbackReceiver,
                    new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION),
                    ContextCompat.RECEIVER_EXPORTED);
        }
    }

    /**
     * Reverses the registrations made in initViews. The brightness observer field is set to null
     * after it is removed, so a later call skips that step.
     */
    public void unregisterReceivers() {
        if (ringerReceiver != null) context.unregisterReceiver(ringerReceiver);
        if (brightnessObserver != null) {
            context.getContentResolver().unregisterContentObserver(brightnessObserver);
            brightnessObserver = null;
        }
        if (fallbackReceiver != null) {
            try {
                context.unregisterReceiver(fallbackReceiver);
            } catch (Exception ignored) {
            }
        }

        if (networkListener != null) {
            NetworkUtil.removeListener(networkListener);
        }
    }

    @Override
    public void onClick(View v) {
        // In compact mode every tap is ignored, including taps on the more tile.
        if (BaseContainer.compactMode) return;

        final Context context = QuickToggleView.this.context;
        String event;
        if (v == wifiTile) {
            try {
                // The tile's selected state stands in for "Wi-Fi on", and the opposite value is
                // requested on a background runner. This method does not change the tile; its
                // state updates later through the network listener or the query task.
                final boolean selected = wifiTile.isSelected();
                AsynHttpRequest.runInBackground(new Runnable() {
                    @Override
                    public void run() {
                        IntentFactory.setWifiEnabled(context, !selected);
                    }
                });
            } catch (Exception ignored) {
            }
            event = "wifi";
        } else if (v == ringerTile) {
            // Wraps from the last index back to -1 before incrementing, so the states cycle
            // 0→1→2→0. The event name carries the new index, for example setRingerChange1.
            if (ringerState >= ringerIcons.length - 1) ringerState = -1;
            ringerState++;
            setRingerLevel(ringerState, true);
            event = "setRingerChange" + ringerState;
        } else if (v == brightnessTile) {
            if (!ensureWriteSettings(context)) {
                return;
            }

            // The permission check comes first, so a refused check leaves the state unchanged. The
            // states cycle 0→1→2→3→0, and state 3 broadcasts -1.
            if (brightnessState >= brightnessIcons.length - 1) brightnessState = -1;
            brightnessState++;
            setBrightnessLevel(brightnessState, true);
            event = "brightness" + brightnessState;
        } else if (v == dataTile) {
            Intent intent = new Intent();
            // Devices whose Build.BRAND matches the checked vendor and that run Android N or later
            // open the vendor's traffic screen. All others open the stock settings data-usage
            // activity. A failed launch is swallowed, but the event is still logged.
            if (Build.BRAND.equals("Xiaomi") && Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                intent.setComponent(new ComponentName(
                        "com.miui.securitycenter",
                        "com.miui.networkassistant.ui.activity.TrafficSortedActivity"));
            } else {
                intent.setComponent(new ComponentName(
                        "com.android.settings",
                        "com.android.settings.Settings$DataUsageSummaryActivity"));
            }
            try {
                context.startActivity(intent);
            } catch (Exception ignored) {
            }
            event = "data";
        } else if (v == moreTile) {
            // The more tile only delegates to the listener set through setMoreAction and logs no
            // event.
            if (null != moreClickListener) {
                moreClickListener.onClick(v);
            }
            return;
        } else {
            return;
        }
        // Only the Wi-Fi, ringer, brightness and data branches reach this line, because each of
        // them assigns the event name.
        MobclickAgentEvent.onEventWithType(context, "Sidebar", event);
    }

    @Override
    public boolean onLongClick(View v) {
        // Returning false reports the long click as not consumed.
        if (v == wifiTile) IntentFactory.openWifiSettings(context);
        return false;
    }

    public void setMoreAction(OnClickListener onClickListener) {
        this.moreClickListener = onClickListener;
    }
}

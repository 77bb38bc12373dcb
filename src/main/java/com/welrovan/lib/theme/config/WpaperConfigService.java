/*
 * Downloads the wallpaper configuration in a background service, sharing the URL cache and two-day
 * refresh in store_pref_file with the theme service. requestWallpaperConfig passes the stored
 * wallpaper version. onHandleIntent resolves the URL and downloads the data; when the parsed
 * version differs, it stores that version, sets configState and saves the data through
 * WallpaperConfigUtil. A WALLPAPER_ONLINE_ACTION broadcast to this package follows every non-empty
 * download, whether or not the version changed.
 */
package com.welrovan.lib.theme.config;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.soltalor.launcher.util.NetUtil;
import com.soltalor.launcher.util.WallpaperConfigUtil;
import com.midelor.prefs.PrefHelper;

public class WpaperConfigService extends IntentService {
    /** The wallpaper config version this service last stored. */
    public static int configState;

    public WpaperConfigService() {
        super("WpaperConfigService");
    }

    public static void requestWallpaperConfig(Context context) {
        int wallpaperVersion = PreferenceManager.getDefaultSharedPreferences(context).getInt("extra_wallpaper_version", 0);

        Intent intent = new Intent(context, WpaperConfigService.class);
        intent.setAction("com.kk.launcher.ACTION_GET_THEME_CONFIG");
        intent.putExtra("extra_wallpaper_version", wallpaperVersion);
        intent.setPackage(context.getPackageName());
        context.startService(intent);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if(intent == null) {
            return;
        }

        if(!"com.kk.launcher.ACTION_GET_THEME_CONFIG".equals(intent.getAction())) {
            return;
        }

        SharedPreferences sp = getSharedPreferences("store_pref_file", MODE_MULTI_PROCESS);
        String url = sp.getString("wallpaper_cfg_url", "");
        if (!TextUtils.isEmpty(url)) {
            // last_req_service_cfg is shared with the theme service, so a refresh by either
            // restarts the two-day window for both.
            long lastReqServiceCfg = sp.getLong("last_req_service_cfg", -1);
            // refetch the config urls at most every two days
            if (System.currentTimeMillis() - lastReqServiceCfg >= 172800000L) {
                url = null;
            }
        }
        if (TextUtils.isEmpty(url)) {
            String[] configUrls = ThemeConfigService.fetchConfigUrls(getApplicationContext());
            // Index 1 is the wallpaper URL and index 0 the theme URL; both are rewritten so the
            // two cached URLs and the shared timestamp stay in step.
            url = configUrls[1];
            String themeUrl = configUrls[0];
            sp.edit()
              .putString("theme_cfg_url", themeUrl)
              .putString("wallpaper_cfg_url", url)
              .putLong("last_req_service_cfg", System.currentTimeMillis())
              .apply();
        }
        // Used when the server returned no wallpaper URL.
        if (TextUtils.isEmpty(url)) {
            url = NetUtil.serverUrl(this) + "/wallpaper_cfg.txt";
        }

        try {
            int preVersion = intent.getIntExtra("extra_wallpaper_version", 0);
            String downLoadUrl = url;

            String data = NetUtil.request(downLoadUrl, new Bundle());
            // An empty or null response ends here without a broadcast.
            if(data == null || data.length() == 0) {
                return;
            }

            int version = WallpaperConfigUtil.parseConfigVersion(data);
            // Any difference triggers a save, including a lower version: stored 3 and parsed 2
            // still writes 2.
            if (preVersion != version) {
                PrefHelper lp = PrefHelper.getInstance(this);
                final String prefsFile = PrefHelper.getPrefName(this);
                lp.putInt(prefsFile, "extra_wallpaper_version", version);
                configState = version;
                WallpaperConfigUtil.saveConfig(data);
            }

            Intent intentLauncher = new Intent();
            // The action the wallpaper tabs listen for, sent only within this app.
            intentLauncher.setAction("WALLPAPER_ONLINE_ACTION");
            intentLauncher.setPackage(getPackageName());
            getApplication().sendBroadcast(intentLauncher);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}

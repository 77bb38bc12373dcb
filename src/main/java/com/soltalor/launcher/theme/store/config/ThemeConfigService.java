/*
 * Downloads a theme configuration JSON in a background service and caches it as a file under the
 * app's storage base directory. requestConfig starts the service with the stored theme version.
 * onHandleIntent first resolves the config URL: it uses the one cached in store_pref_file,
 * refreshes it through fetchConfigUrls once it is two days old, or falls back to a fixed file on
 * the server. It then downloads the JSON and compares its config_version with the version passed
 * in. When they differ or no cache file exists, it records the new version, flags new themes,
 * broadcasts an icon-change action and rewrites the file that readCachedConfig reads back.
 */
package com.soltalor.launcher.theme.store.config;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.charging.util.AdvertisingIdHelper;
import com.soltalor.launcher.ad.CountryHelper;
import com.soltalor.launcher.util.NetUtil;
import com.soltalor.launcher.util.StoragePaths;
import com.midelor.prefs.PrefHelper;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class ThemeConfigService extends IntentService {

    public ThemeConfigService() {
        super("ThemeConfigService");
    }

    public static void requestConfig(Context context) {
        // The version travels in the intent so onHandleIntent can compare it with the downloaded
        // config_version; it is 0 when nothing has been stored.
        int themeVersion = PreferenceManager.getDefaultSharedPreferences(context).getInt("extra_theme_version", 0);

        Intent intent = new Intent(context, ThemeConfigService.class);
        intent.setAction("com.soltalor.launcher.ACTION_GET_THEME_CONFIG");
        intent.putExtra("extra_theme_version", themeVersion);
        // Limits delivery to this app's own package.
        intent.setPackage(context.getPackageName());
        context.startService(intent);
    }

    /**
     * @return config file path (theme_config_new)
     */
    private static String getConfigFilePath() {
        return getThemeDirectory() + "theme_config_new";
    }

    /**
     * Returns the first line of the cache file, or null when the file was created but never
     * filled; a file that does not exist raises an IOException.
     */
    public static String readCachedConfig() throws IOException {
        BufferedReader reader = null;
        String configPath = getConfigFilePath();
        File file = new File(configPath);
        try {
            reader = new BufferedReader(new FileReader(file));
            return reader.readLine();
        } finally {
            if (reader != null) {
                reader.close();
            }
        }
    }

    /**
     * Asks the server's get_cfg.php endpoint for the theme and wallpaper config URLs, sending the
     * advertising ID and country. The request is tried up to three times and stops at the first
     * answer with a non-empty theme_cfg; network and JSON errors are only logged. The array always
     * holds two entries, theme at index 0 and wallpaper at index 1. Either may be null or empty
     * when every attempt fails, because optString yields an empty string for a missing key.
     */
    public static String[] fetchConfigUrls(Context context) {
        Bundle param = new Bundle();
        param.putString("gaid", AdvertisingIdHelper.getAdvertisingId(context));
        param.putString("country", CountryHelper.getCountry(context));

        String themeUrl = null;
        String wpUrl = null;

        try {
            String response = NetUtil.request(NetUtil.serverUrl(context) + "/cfg/get_cfg.php", param);
            JSONObject result = new JSONObject(response);
            themeUrl = result.optString("theme_cfg");
            wpUrl = result.optString("wallpaper_cfg");
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Success is judged by the theme URL alone, so an empty wallpaper URL is still returned.
        if (!TextUtils.isEmpty(themeUrl)) {
            return new String[]{themeUrl, wpUrl};
        }

        try {
            String response = NetUtil.request(NetUtil.serverUrl(context) + "/cfg/get_cfg.php", param);
            JSONObject result = new JSONObject(response);
            themeUrl = result.optString("theme_cfg");
            wpUrl = result.optString("wallpaper_cfg");
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        if (!TextUtils.isEmpty(themeUrl)) {
            return new String[]{themeUrl, wpUrl};
        }

        try {
            String response = NetUtil.request(NetUtil.serverUrl(context) + "/cfg/get_cfg.php", param);
            JSONObject result = new JSONObject(response);
            themeUrl = result.optString("theme_cfg");
            wpUrl = result.optString("wallpaper_cfg");
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return new String[]{themeUrl, wpUrl};
    }

    private static String getThemeDirectory() {
        return StoragePaths.getBaseDir() + "/.theme/";
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if(intent == null) {
            return;
        }

        if (!"com.soltalor.launcher.ACTION_GET_THEME_CONFIG".equals(intent.getAction())) {
            return;
        }

        try {
            int extraThemeVersion = intent.getIntExtra("extra_theme_version", 0);

            SharedPreferences sp = getSharedPreferences("store_pref_file", MODE_MULTI_PROCESS);
            String url = sp.getString("theme_cfg_url", "");
            if (!TextUtils.isEmpty(url)) {
                // A missing timestamp defaults to -1, so the age check below always passes and the
                // URLs are refetched.
                long lastReqServiceCfg = sp.getLong("last_req_service_cfg", -1);
                // refetch the config urls at most every two days
                if (System.currentTimeMillis() - lastReqServiceCfg >= 172800000L) {
                    url = null;
                }
            }
            // The URLs are stored with a fresh timestamp in the same preferences file that
            // WpaperConfigService reads, so a refresh here also restarts that service's two-day
            // window.
            if (TextUtils.isEmpty(url)) {
                String[] configUrls = fetchConfigUrls(getApplicationContext());
                url = configUrls[0];
                String wpUrl = configUrls[1];
                sp.edit()
                  .putString("theme_cfg_url", url)
                  .putString("wallpaper_cfg_url", wpUrl)
                  .putLong("last_req_service_cfg", System.currentTimeMillis())
                  .apply();
            }

            // An empty theme URL is still stored above, so the next run refetches; meanwhile
            // theme_config.txt on the server is used.
            if (TextUtils.isEmpty(url)) {
                url = NetUtil.serverUrl(this) + "/theme_config.txt";
            }
            String response = NetUtil.request(url, new Bundle());
            JSONObject result = new JSONObject(response);
            // getInt throws JSONException when config_version is missing or not numeric; the outer
            // catch logs it and the cache stays untouched.
            int configVersion = result.getInt("config_version");
            BufferedWriter writer = null;

            String configPath = getConfigFilePath();
            File file = new File(configPath);
            // A file created just now counts as missing, which forces the write below even when
            // the versions match.
            boolean fileExists = true;
            if (!file.exists()) {
                file.getParentFile().mkdirs();
                file.createNewFile();
                fileExists = false;
            }

            // Example: passed version 5, downloaded 5 and a file present means nothing changes; a
            // download of 6 stores 6 and rewrites the file.
            if (extraThemeVersion == configVersion && fileExists) {
                return;
            }

            // 云端配置与本地配置不一致，进行修复更新
            PrefHelper lp = PrefHelper.getInstance(this);
            final String prefsFile = PrefHelper.getPrefName(this);
            lp.putInt(prefsFile, "extra_theme_version", configVersion);

            // 配置出现升级后，需要更新theme更新小红点状态
            getSharedPreferences("store_pref_file", MODE_MULTI_PROCESS).edit().putBoolean("THEME_NEW", true).apply();

            Intent intent2 = new Intent("com.soltalor.launcher.ACTION_LO_THEME_ICON_CHANGE");
            sendBroadcast(intent2);

            // If writing fails, the file is deleted, so the next run finds it missing and writes
            // again whatever the versions are.
            try {
                writer = new BufferedWriter(new FileWriter(file));
                writer.write(response);
                writer.flush();
            } catch (IOException e) {
                file.delete();
                throw e;
            } finally {
                if (writer != null) {
                    writer.close();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}

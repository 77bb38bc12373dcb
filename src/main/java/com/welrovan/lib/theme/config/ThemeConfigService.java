/*
 * Fetches the remote theme configuration in a background IntentService, stores it as a local file,
 * and reads that file back to build a short list of recommended online themes. requestThemeConfig
 * starts the service with the stored config version; onHandleIntent resolves the config URL from
 * preferences or the server, downloads either a zip holding the JSON in a text entry or the JSON
 * itself, and reads its config_version. When that version differs from the stored one or the file
 * is missing, the version is saved, the file written and a new-theme flag set with two broadcasts.
 * loadRecommendedThemes later parses that file.
 */
package com.welrovan.lib.theme.config;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;

import com.welrovan.lib.theme.KKStoreTabHostActivity;
import com.welrovan.lib.theme.ThemeOnlineView;
import com.midelor.prefs.PrefHelper;
import com.midelor.util.IOUtil;
import com.midelor.util.Transport;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;

import model.ThemeItem;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import iconpack.DownloadTask;
import iconpack.LocaleUtils;

public class ThemeConfigService extends IntentService {
    public ThemeConfigService() {
        super(ThemeConfigService.class.getSimpleName());
    }

    /**
     * Copies until end of stream through an 8 KB buffer; errors are printed rather than thrown,
     * and both streams are closed afterwards even when the copy fails.
     */
    public static void copyStream(InputStream inputStream, OutputStream outputStream) {
        byte[] buffer = new byte[8192];
        BufferedInputStream bufferedInputStream = new BufferedInputStream(inputStream, 8192);
        BufferedOutputStream bufferedOutputStream = new BufferedOutputStream(outputStream, 8192);

        try {
            try {
                int bytesRead;
                while ((bytesRead = bufferedInputStream.read(buffer, 0, buffer.length)) != -1) {
                    bufferedOutputStream.write(buffer, 0, bytesRead);
                }

                bufferedOutputStream.flush();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } finally {
            try {
                bufferedOutputStream.close();
                bufferedInputStream.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Keeps only themes not yet present as files, takes the first five of them, shuffles those and
     * returns up to four. Example: with seven candidates, candidates 0 to 4 are shuffled and the
     * first four after shuffling are kept. A missing config file gives an empty list, and so does
     * any exception while parsing, because items reach the result only after the loop.
     */
    public static ArrayList loadRecommendedThemes() {
        ArrayList<ThemeItem> recommendedThemes = new ArrayList<>();
        String configData = null;
        try {
            configData = readConfigFile(1);
        } catch (Exception ignored) {
        }

        if (configData == null) {
            return recommendedThemes;
        }

        ArrayList<ThemeItem> themeItems = new ArrayList<>();
        try {
            // Expects an object whose data array holds one theme per element; missing fields read
            // as empty strings or 0 through the opt methods.
            JSONArray data = new JSONObject(configData).getJSONArray("data");
            for (int i = 0; i < data.length(); ++i) {
                JSONObject item = data.getJSONObject(i);
                ThemeItem themeItem = new ThemeItem();
                themeItem.packageName = item.optString("package_name");
                // The name comes from theme_name_cn when LocaleUtils.isChinese is true, else from
                // theme_name_en.
                themeItem.name = item.optString(LocaleUtils.isChinese() ? "theme_name_cn" : "theme_name_en");
                themeItem.directory = KKStoreTabHostActivity.getThemePlayPath();
                themeItem.previewUrl = item.optString("theme_preview");

                JSONArray preview = item.optJSONArray("theme_preview_list");
                if (preview != null) {
                    for (int j = 0; j < preview.length(); ++j) {
                        String url = preview.getString(j);
                        if (!TextUtils.isEmpty(url)) {
                            themeItem.previewUrls.add(url);
                        }
                    }
                }

                themeItem.newHotTag = item.optInt("new_hot_tag");
                themeItem.apkUrl = item.optString("apk_url");
                themeItem.launcherTag = item.optString("launcher_tag");
                themeItem.prime = item.optInt("prime_tag") > 0;
                themeItem.online = true;

                // file name of a downloaded theme: the package name after its fixed prefix
                String parseFileName = themeItem.packageName.substring(19);
                // An item is kept only when its file name exists in none of the three folders: the
                // play path, the theme folder and the root theme folder.
                boolean exists = new File(themeItem.directory + parseFileName).exists() || new File(KKStoreTabHostActivity.getThemeDirPath() + parseFileName).exists();
                if (!exists) {
                    File file = new File(KKStoreTabHostActivity.getRootThemePath() + parseFileName);
                    if (!file.exists()) {
                        if (file.exists()) continue;

                        // position records the index in the data array, not in the filtered list.
                        themeItem.position = i;
                        themeItems.add(themeItem);
                    }
                }
            }

            // Shuffling the subList reorders the first five elements of themeItems in place.
            List<ThemeItem> list = themeItems.subList(0, Math.min(5, themeItems.size()));
            Collections.shuffle(list);

            int count = 0;
            while (count < list.size() && recommendedThemes.size() < 4) {
                recommendedThemes.add(list.get(count++));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return recommendedThemes;
    }

    public static String getThemeDirectory() {
        return KKStoreTabHostActivity.getThemeBasePath() + "/.theme/";
    }

    /**
     * Returns only the first line, or null for an empty file; a missing file throws
     * FileNotFoundException. Config taken from a zip is joined without line breaks, so it fits on
     * that one line.
     */
    public static String readConfigFile(int i) throws IOException {
        String filename = getConfigFileName(i);
        File file = new File(filename);
        BufferedReader bufferedReader = null;
        try {
            bufferedReader = new BufferedReader(new FileReader(file));
            return bufferedReader.readLine();
        } finally {
            if (bufferedReader != null) {
                bufferedReader.close();
            }
        }
    }

    /**
     * 0 selects theme_config and 1 theme_config_new under getThemeDirectory; any other value
     * leaves config null, which string concatenation turns into the text null.
     */
    public static String getConfigFileName(int i) {
        String config = null;
        if (i == 0) {
            config = "theme_config";
        } else if (i == 1) {
            config = "theme_config_new";
        }
        return getThemeDirectory() + config;
    }

    /**
     * With no saved request time the default -1 makes the age very large, so the saved URL is not
     * reused. When the server gives no theme URL nothing is saved and a null or empty result is
     * returned, which onHandleIntent treats as nothing to do.
     */
    private String resolveConfigUrl() {
        String result = null;
        SharedPreferences pref = getSharedPreferences("store_pref_file", 4);
        String url = pref.getString("theme_cfg_url", "");
        if (!TextUtils.isEmpty(url)) {
            // a cached https url is reused for two days
            if (url.contains("https") && System.currentTimeMillis() - pref.getLong("last_req_service_cfg", -1L) < 172800000) {
                result = url;
            }
        }
        if (TextUtils.isEmpty(result)) {
            String[] config = fetchConfigUrls(getApplicationContext());
            result = config[0];
            String wallpaper = config[1];
            if (!TextUtils.isEmpty(result)) {
                pref.edit()
                        .putString("theme_cfg_url", result)
                        .putString("wallpaper_cfg_url", wallpaper)
                        .putLong("last_req_service_cfg", System.currentTimeMillis())
                        .apply();
            }
        }
        return result;
    }

    /**
     * Returns 0 when the default preferences hold no version; requestThemeConfig passes this value
     * to the service.
     */
    private static int getStoredThemeVersion(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getInt("extra_theme_version", 0);
    }

    /**
     * Sends empty gaid and country values. The array always has two entries: both null after a
     * network or JSON error, or empty strings for fields missing from the reply.
     */
    public static String[] fetchConfigUrls(Context context) {
        Bundle params = new Bundle();
        params.putString("gaid", "");
        params.putString("country", "");

        String theme = null;
        String wallpaper = null;

        try {
            JSONObject json = new JSONObject(Transport.request(Transport.serverUrl(context) + "/cfg/get_theme_cfgzip.php", params));
            theme = json.optString("theme_cfg");
            wallpaper = json.optString("wallpaper_cfg");
        } catch (IOException | JSONException e) {
            e.printStackTrace();
        }

        return new String[]{theme, wallpaper};
    }

    /**
     * On a write failure the partial file is deleted before the exception is rethrown, so the next
     * onHandleIntent finds no file and writes again.
     */
    private void writeConfigFile(String s, File file) throws IOException {
        BufferedWriter bufferedWriter = null;

        try {
            bufferedWriter = new BufferedWriter(new FileWriter(file));
            bufferedWriter.write(s);
            bufferedWriter.flush();
        } catch (IOException e) {
            file.delete();
            throw e;
        } finally {
            if (bufferedWriter != null) {
                bufferedWriter.close();
            }
        }
    }

    /**
     * Both broadcasts are limited to this app's package.
     */
    public static void setThemeNewFlag(Context context, boolean isNew) {
        context.getSharedPreferences("store_pref_file", 4).edit().putBoolean("THEME_NEW", isNew).apply();
        Intent intent = new Intent("WALLPAPER_ONLINE_ACTION");
        intent.setPackage(context.getPackageName());
        context.sendBroadcast(intent);
        intent = new Intent(ThemeOnlineView.ACTION_REFRESH);
        intent.setPackage(context.getPackageName());
        context.sendBroadcast(intent);
    }

    private static void saveThemeVersion(Context context, int version) {
        PrefHelper.getInstance(context).putInt(PrefHelper.getPrefName(context), "extra_theme_version", version);
    }

    /** The legacy theme screen's name for requestThemeConfig. */
    public static void requestConfig(Context context) {
        requestThemeConfig(context);
    }

    /**
     * The service rewrites the config only when the server's version differs from the one sent
     * here or the file is missing.
     */
    public static void requestThemeConfig(Context context) {
        int version = getStoredThemeVersion(context);
        Intent intent = new Intent(context, ThemeConfigService.class);
        intent.setAction("com.nu.launcher.ACTION_GET_THEME_CONFIG");
        intent.putExtra("extra_theme_version", version);
        intent.setPackage(context.getPackageName());
        context.startService(intent);
    }

    /**
     * Returns the text of an entry ending in theme_cfg_foreign.txt or theme_cfg_cn.txt, with its
     * lines concatenated without separators, or an empty string when no such entry exists or
     * reading fails. If both entries exist, the one enumerated last wins.
     */
    private String extractConfigFromZip(File file) {
        String config = "";
        ZipFile zipFile = null;

        try {
            zipFile = new ZipFile(file);
            Enumeration<? extends ZipEntry> entries = zipFile.entries();

            while (entries.hasMoreElements()) {
                ZipEntry entry = entries.nextElement();
                if (!entry.isDirectory()) {
                    boolean accept = true;
                    String name = entry.getName();

                    try {
                        // A SecurityException from IOUtil.checkPath for any entry makes the whole
                        // zip yield an empty string.
                        String one = file.getParentFile().getCanonicalPath();

                        IOUtil.checkPath(new File(one, entry.getName()), one);
                    } catch (SecurityException e) {
                        e.printStackTrace();
                        return "";
                    }
                    // Entries whose canonical path falls outside the zip's folder are skipped one
                    // by one rather than ending the scan.
                    File parentFile = file.getParentFile();
                    File child = new File(parentFile, entry.getName());
                    try {
                        String one = child.getCanonicalPath();
                        String two = parentFile.getCanonicalPath();
                        if (!one.startsWith(two)) {
                            throw new SecurityException(String.format("Found Zip Path Traversal Vulnerability with %s", new Object[]{one}));
                        }
                    } catch (SecurityException ignored) {
                        accept = false;
                    }

                    if (accept) {
                        if (name.endsWith("theme_cfg_foreign.txt") || name.endsWith("theme_cfg_cn.txt")) {
                            InputStream inputStream = zipFile.getInputStream(entry);

                            if (inputStream != null) {
                                BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream, "UTF-8"));
                                StringBuffer stringBuffer = new StringBuffer();

                                while (true) {
                                    String readedLine = bufferedReader.readLine();
                                    if (readedLine == null) {
                                        break;
                                    }

                                    stringBuffer.append(readedLine);
                                }
                                config = stringBuffer.toString();
                            }
                        }
                    }
                }
            }
        } catch (ZipException ze) {
            ze.printStackTrace();
        } catch (IOException ie) {
            ie.printStackTrace();
        } catch (IllegalArgumentException ie) {
            ie.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The finally block closes the zip on every path, including the early return above.
            if (zipFile != null) {
                try {
                    zipFile.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return config;
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null) {
            String action = intent.getAction();
            if ("com.nu.launcher.ACTION_GET_THEME_CONFIG".equals(action)) {
                try {
                    // 0 when the extra is missing; compared with config_version below.
                    int storedVersion = intent.getIntExtra("extra_theme_version", 0);
                    String downloadUrl = resolveConfigUrl();

                    if (!TextUtils.isEmpty(downloadUrl)) {
                        int newVersionCode;
                        String jSONObjectConfig = "";
                        new StringBuilder("ThemeService ").append(downloadUrl);

                        // A URL ending in zip is saved as theme.zip in the cache folder and
                        // unpacked; any other URL returns the JSON body directly.
                        if (downloadUrl.endsWith("zip")) {
                            URL url = new URL(downloadUrl);

                            try {
                                URLConnection urlConnection = url.openConnection();
                                File file = new File(getCacheDir() + File.separator + "theme.zip");
                                if (urlConnection != null) {
                                    int contentLength = urlConnection.getContentLength();

                                    if (!file.exists()) {
                                        file.createNewFile();
                                    }
                                    // download again unless the cached zip already has the remote size
                                    if (!(file.exists() && DownloadTask.getFileLength(file) == contentLength)) {
                                        FileOutputStream fileOutputStream = new FileOutputStream(file);
                                        try {
                                        copyStream(urlConnection.getInputStream(), fileOutputStream);

                                        if (0 != contentLength && contentLength != -1) {
                                            Log.e("ThemeConfigService", "Download incomplete bytesCopied=" + 0 + ", length" + contentLength);
                                        }
                                        } finally {
                                        fileOutputStream.close();
                                        }
                                    }
                                }
                                // Runs also when no new download happened, reading the cached zip.
                                jSONObjectConfig = extractConfigFromZip(file);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else {
                            jSONObjectConfig = Transport.request(downloadUrl, new Bundle());
                        }

                        // An empty config string makes this throw JSONException, which the outer
                        // catch prints, leaving the stored file and version unchanged.
                        JSONObject jConfig = new JSONObject(jSONObjectConfig);
                        newVersionCode = jConfig.getInt("config_version");
                        String path = getConfigFileName(1);
                        File localFile = new File(path);
                        boolean fileExist = true;
                        // fileExist records whether the file was there before this run; the empty
                        // file created here is then filled by writeConfigFile.
                        if (!localFile.exists()) {
                            fileExist = false;
                            localFile.getParentFile().mkdirs();
                            localFile.createNewFile();
                        }
                        // Saves the version, writes the file, then raises the new-theme flag,
                        // whose broadcast makes the store tabs read the file.
                        if (storedVersion != newVersionCode || !fileExist) {
                            saveThemeVersion(this, newVersionCode);
                            writeConfigFile(jSONObjectConfig, localFile);
                            setThemeNewFlag(this, true);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
}

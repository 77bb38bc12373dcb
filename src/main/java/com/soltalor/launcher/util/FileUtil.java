/*
 * Handles the launcher's file chores: a one-time move of legacy external-storage folders into the
 * app's external files folder, recursive copy and delete helpers, asset text reading, and package
 * name lists from zipped assets. migrateIfNeeded checks a shared-preference flag, then hands
 * migrateLegacyFiles to a background runner. That runner copies with copyRecursive and checks with
 * isCopied before it deletes the old folder. loadCountryPackages fills the static
 * cachedPackageNames list, which getSocialAppPackages and later loadCountryPackages calls read
 * instead of the asset.
 */
package com.soltalor.launcher.util;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.media.MediaScannerConnection;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.soltalor.launcher.LauncherApplication;
import com.midelor.util.AsynHttpRequest;
import com.midelor.util.CollectionUtils;
import com.midelor.util.CountryUtils;
import com.midelor.util.IOUtil;
import com.midelor.util.ObserverCallBack;
import com.midelor.util.PermissionUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.json.JSONObject;

public class FileUtil {

    public static final String dataPath =
            Environment.getDataDirectory() + "/data/com.soltalor.launcher";

    /**
     * Shared cache filled by loadCountryPackages; while it is empty, getSocialAppPackages uses its
     * fixed list and loadCountryPackages reads the asset again.
     */
    private static final ArrayList<String> cachedPackageNames = new ArrayList<String>();

    static void copyFiles(File src, File dest) {
        copyRecursive(src, dest);
    }

    /**
     * Once the flag is set later calls return at once; without storage permission or migration
     * support nothing happens and the next call checks again. The flag is written right after the
     * copy is handed to the background runner, without waiting for it to finish.
     */
    public static void migrateIfNeeded(final Activity activity) {
        if (isMigrated(activity))
            return;

        if (PermissionUtils.hasStoragePermission(activity) && AppUtil.isMigrationSupported(activity)) {
            migrateLegacyFiles(activity);
            setMigrated(activity);
        }
    }

    /**
     * Directories are created with mkdirs and walked child by child, while a file is copied only
     * when nothing exists at des, so existing files are never overwritten. An IOException on one
     * file is printed and the walk goes on with the next.
     */
    private static void copyRecursive(File src, File des) {
        if (src.isDirectory()) {
            if (!des.exists()) {
                des.mkdirs();
            }
            final File[] files = src.listFiles();
            if (files != null) {
                for (int i = 0; i < files.length; i++) {
                    final File file = files[i];
                    copyRecursive(file, new File(des, file.getName()));
                }
            }
        } else if (!des.exists()) {
            try {
                if (des.createNewFile()) {
                    FileInputStream fi = null;
                    FileOutputStream fo = null;
                    try {
                        fi = new FileInputStream(src);
                        fo = new FileOutputStream(des);
                        // Copies in 256 KB chunks until read returns no more bytes.
                        byte[] buffer = new byte[256 * 1024];
                        int len;
                        while ((len = fi.read(buffer)) > 0) {
                            fo.write(buffer, 0, len);
                        }
                        fi.close();
                        fo.flush();
                        fo.close();
                    } finally {
                        IOUtil.closeQuietly(fi);
                        IOUtil.closeQuietly(fo);
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * A directory counts as copied when each child does, recursively, so an empty one counts and
     * one that cannot be listed does not. A file counts when des is a file of the same length;
     * contents are not compared.
     */
    private static boolean isCopied(File src, File des) {
        if (src.isDirectory()) {
            final File[] files = src.listFiles();
            if (files == null) {
                return false;
            }
            for (File file : files) {
                if (!isCopied(file, new File(des, file.getName()))) {
                    return false;
                }
            }
            return true;
        }
        return des.isFile() && des.length() == src.length();
    }

    /**
     * Files are deleted directly and subdirectories through deleteDirectory, which calls back into
     * this method, so each level is emptied before it is removed; any exception ends the walk
     * silently.
     */
    private static void deleteContents(String path) {
        File dir = null;
        File[] files = null;
        try {
            dir = new File(path);
            files = dir.listFiles();
            if (files != null) {
                for (File file : files) {
                    if (file.isFile()) {
                        file.delete();
                    } else {
                        deleteDirectory(file.getAbsolutePath());
                    }
                }
            }
        } catch (Exception e) {

        }
    }

    public static void deleteFile(String path) {
        try {
            new File(path).delete();
        } catch (Exception e) {

        }
    }

    public static void deleteDirectory(String path) {
        try {
            File directory = new File(path);
            if (!directory.exists()) {
                return;
            }
            deleteContents(path);
            // File.delete removes only an empty directory, which is why the contents go first.
            directory.delete();
        } catch (Exception e) {

        }
    }

    public static String getS7LauncherPath() {
        return LauncherApplication.externalFilesPath + "/s7_launcher";
    }

    /**
     * The launcher's own folder, without a trailing separator.
     */
    public static String getBaseDir() {
        return getS7LauncherPath();
    }

    /**
     * Tells the media store that the file at path is gone.
     */
    public static void notifyDeleted(String path) {
        // No MIME types and no completion callback are passed, so the scan result is not reported.
        MediaScannerConnection.scanFile(LauncherApplication.getInstance(), new String[]{path}, null, null);
    }

    /**
     * Returns a new list each call: a copy of the cached country list once loadCountryPackages has
     * filled it, otherwise a fixed list of twelve package names.
     */
    public static ArrayList<String> getSocialAppPackages() {
        ArrayList<String> packages = new ArrayList<>();
        ArrayList<String> countryPkgNames = cachedPackageNames;
        if (CollectionUtils.isNotEmpty(countryPkgNames)) {
            packages.addAll(countryPkgNames);
        } else {
            packages.add("com.facebook.katana");
            packages.add("com.twitter.android");
            packages.add("com.whatsapp");
            packages.add("com.tencent.mm");
            packages.add("com.tencent.mobileqq");
            packages.add("jp.naver.line.android");
            packages.add("com.skype.rover");
            packages.add("com.kakao.talk");
            packages.add("com.instagram.android");
            packages.add("com.android.vending");
            packages.add("com.google.android.gm");
            packages.add("com.evernote");
        }

        return packages;
    }

    public static boolean isMigrated(Context context) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        return sp.getBoolean("migrate_android_11", false);
    }

    public static boolean fileExists(String path) {
        if (path == null)
            return false;
        File file = new File(path);
        return file.exists();
    }

    /**
     * Runs on AsynHttpRequest's background runner with a callback that ignores the result;
     * exceptions in either copy step are swallowed.
     */
    private static void migrateLegacyFiles(final Context context) {
        AsynHttpRequest.runAsync(new Runnable() {
            @Override
            public void run() {
                final String legacyKKPath =
                        Environment.getExternalStorageDirectory().getAbsolutePath() + "/KKPlay/";
                final String kkPath = context.getExternalFilesDir(null).getPath() + "/KKPlay/";
                File legacyKKFile = new File(legacyKKPath);
                File kkFile = new File(kkPath);
                try {
                    copyFiles(legacyKKFile, kkFile);
                } catch (Exception e) {
                }

                final String legacy7Path =
                        Environment.getExternalStorageDirectory().getAbsolutePath() + "/MaxLauncher" + File.separator;
                final String s7Path = getS7LauncherPath();
                File legacy7File = new File(legacy7Path);
                File s7File = new File(s7Path);
                try {
                    if (legacy7File.exists()) {
                        copyFiles(legacy7File, s7File);
                    }
                    // The MaxLauncher folder is removed only once every file was copied, while the
                    // KKPlay source is left in place.
                    if (isCopied(legacy7File, s7File)) {
                        deleteDirectory(legacy7Path);
                    }
                } catch (Exception e) {
                }

            }
        }, new ObserverCallBack() {
            @Override
            public void onResult(String response, int responseCode) {

            }
        });
    }

    /**
     * Lines are joined without separators, so line breaks are dropped; on an IOException the text
     * read so far is returned, which is empty if the asset failed to open.
     */
    public static String readAssetText(Context context, String fileName) {
        AssetManager assetManager = context.getAssets();
        StringBuilder builder = new StringBuilder();
        InputStream in = null;
        BufferedReader reader = null;
        try {
            in = assetManager.open(fileName);
            reader = new BufferedReader(new InputStreamReader(in));
            String line;
            while ((line = reader.readLine()) != null) {
                builder.append(line);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            IOUtil.closeQuietly(reader);
            IOUtil.closeQuietly(in);
        }
        return builder.toString();
    }

    /**
     * Reads from the app's assets, not the file system, so fileName is an asset path.
     */
    public static String readFileText(Context context, String fileName) {
        return readAssetText(context, fileName);
    }

    /**
     * The country package list as a copy the caller may change.
     */
    public static ArrayList<String> loadPackageNames(Context context) {
        return new ArrayList<>(loadCountryPackages(context));
    }

    /**
     * Once the cache is filled the shared list itself is returned, so callers that change the
     * result should use loadPackageNames. Otherwise the "rank_100" asset is read as a zip whose
     * non-directory entries are decoded as GBK and joined into one JSON text.
     */
    public static ArrayList<String> loadCountryPackages(Context context) {
        ArrayList<String> countryPkgNames = cachedPackageNames;
        if (CollectionUtils.isNotEmpty(countryPkgNames)) {
            return countryPkgNames;
        }

        final ArrayList<String> packages = new ArrayList<>();

        AssetManager assetManager = context.getAssets();
        if (assetManager == null) {
            return packages;
        }
        StringBuffer sb = new StringBuffer();
        String line = null;
        InputStream in = null;
        try {
            in = assetManager.open("rank_100");
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (in == null) {
            return packages;
        }
        String rankStr = null;
        ZipInputStream zipInputStream = null;
        try {
            zipInputStream = new ZipInputStream(in);
            ZipEntry zipEntry;
            while ((zipEntry = zipInputStream.getNextEntry()) != null) {
                if (!zipEntry.isDirectory()) {
                    BufferedReader bufReader = new BufferedReader(new InputStreamReader(zipInputStream, "GBK"));
                    while ((line = bufReader.readLine()) != null) {
                        sb.append(line);
                    }
                }
            }
            rankStr = new String(sb);

            // The result is the keys of the object under the upper-cased country code, then keys
            // of the "CN" object not yet present: country keys [a, b] and "CN" keys [b, c] give
            // [a, b, c]. A missing object or bad JSON is swallowed and whatever was collected is
            // kept.
            String country = CountryUtils.getCountryCode(context).toUpperCase();
            if (!TextUtils.isEmpty(rankStr)) {
                JSONObject ranks = new JSONObject(rankStr);
                JSONObject localCountryObj = ranks.optJSONObject(country);
                Iterator keys = localCountryObj.keys();
                while (keys.hasNext()) {
                    String localPkgName = (String) keys.next();
                    packages.add(localPkgName);
                }

                JSONObject globalCountryObj = ranks.optJSONObject("CN");
                Iterator globalKeys = globalCountryObj.keys();
                while (globalKeys.hasNext()) {
                    String globalPkgName = (String) globalKeys.next();
                    if (!packages.contains(globalPkgName)) {
                        packages.add(globalPkgName);
                    }
                }
            }

        } catch (Exception e) {

        } finally {
            IOUtil.closeQuietly(zipInputStream);
            IOUtil.closeQuietly(in);
        }

        // cache for the later usage.
        cachedPackageNames.clear();
        // An empty result leaves the cache empty, so the next call reads the asset again.
        cachedPackageNames.addAll(packages);

        return packages;
    }

    /**
     * Each line of each non-directory entry in the zipped "social" asset becomes one entry, in
     * order and with duplicates kept; nothing is cached, and a read failure returns the lines read
     * before it.
     */
    public static ArrayList<String> readSocialPackages(Context context) {
        final ArrayList<String> packages = new ArrayList<>();

        AssetManager assetManager = context.getAssets();
        if (assetManager == null) {
            return packages;
        }
        String line = null;
        InputStream in = null;
        try {
            in = assetManager.open("social");
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (in == null) {
            return packages;
        }
        ZipInputStream zipInputStream = null;
        try {
            zipInputStream = new ZipInputStream(in);
            ZipEntry zipEntry;
            while ((zipEntry = zipInputStream.getNextEntry()) != null) {
                if (!zipEntry.isDirectory()) {
                    BufferedReader bufReader = new BufferedReader(new InputStreamReader(zipInputStream, "GBK"));
                    while ((line = bufReader.readLine()) != null) {
                        packages.add(line);
                    }
                }
            }
        } catch (Exception e) {

        } finally {
            IOUtil.closeQuietly(zipInputStream);
            IOUtil.closeQuietly(in);
        }
        return packages;
    }

    public static void setMigrated(Context context) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        // commit writes the flag synchronously, so it is stored before this method returns.
        sp.edit().putBoolean("migrate_android_11", true).commit();
    }

}

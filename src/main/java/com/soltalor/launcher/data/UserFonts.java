package com.soltalor.launcher.data;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * Font files the user keeps on the storage, and the label font chosen in the font settings.
 * A scan walks the storage on a worker thread and reports to a Handler with msg.arg1: 1 = the
 * folder being read (currentPath), 2 = fonts found so far (count), 3 = done (changed tells whether
 * the list differs from the last scan). The list found is kept in the default preference file.
 * The chosen font is stored under "pref_theme_select_font" as "typeface;style;source;path;weight;"
 * (source "system" names a system family in the first field, "user" a font file in path).
 */
public class UserFonts {

    static final String KEY_FONT_FILES = "pref_theme_user_font_files";
    static final String KEY_SELECT_FONT = "pref_theme_select_font";
    static final String DEFAULT_FONT = "DEFAULT;NORMAL;system;null;null;";

    public static class WorkerArgs {
        public String currentPath;
        public int count;
        public boolean changed;
    }

    private static UserFonts sInstance;
    private volatile boolean cancelled;
    private volatile Thread worker;

    public static synchronized UserFonts getInstance() {
        if (sInstance == null) {
            sInstance = new UserFonts();
        }
        return sInstance;
    }

    public void startScan(Context context, Handler handler) {
        stopScan();
        cancelled = false;
        final Context appContext = context.getApplicationContext();
        worker = new Thread(() -> {
            List<String> found = new ArrayList<>();
            scan(Environment.getExternalStorageDirectory(), found, handler, 0);
            Collections.sort(found);
            List<String> before = getFontFiles(appContext);
            WorkerArgs args = new WorkerArgs();
            args.count = found.size();
            args.changed = !isCancelled() && !found.equals(before);
            if (args.changed) {
                PreferenceManager.getDefaultSharedPreferences(appContext).edit()
                        .putString(KEY_FONT_FILES, TextUtils.join("\n", found)).apply();
            }
            send(handler, 3, args);
        }, "UserFonts");
        worker.start();
    }

    public void stopScan() {
        cancelled = true;
        worker = null;
    }

    private boolean isCancelled() {
        return cancelled || worker != Thread.currentThread();
    }

    private void scan(File dir, List<String> found, Handler handler, int depth) {
        File[] files = dir == null || depth > 8 ? null : dir.listFiles();
        if (files == null || isCancelled()) {
            return;
        }
        WorkerArgs args = new WorkerArgs();
        args.currentPath = dir.getAbsolutePath();
        send(handler, 1, args);
        for (File file : files) {
            if (isCancelled()) {
                return;
            }
            if (file.isDirectory()) {
                if (!file.getName().startsWith(".")) {
                    scan(file, found, handler, depth + 1);
                }
            } else if (isFontFile(file.getName())) {
                found.add(file.getAbsolutePath());
                WorkerArgs countArgs = new WorkerArgs();
                countArgs.count = found.size();
                send(handler, 2, countArgs);
            }
        }
    }

    static boolean isFontFile(String name) {
        String lower = name.toLowerCase(Locale.US);
        return lower.endsWith(".ttf") || lower.endsWith(".otf");
    }

    private static void send(Handler handler, int what, WorkerArgs args) {
        Message message = handler.obtainMessage();
        message.arg1 = what;
        message.obj = args;
        handler.sendMessage(message);
    }

    /**
     * The font files the last scan found that still exist.
     */
    public static List<String> getFontFiles(Context context) {
        String stored = PreferenceManager.getDefaultSharedPreferences(context).getString(KEY_FONT_FILES, "");
        List<String> files = new ArrayList<>();
        for (String path : TextUtils.split(stored, "\n")) {
            if (!TextUtils.isEmpty(path) && new File(path).exists()) {
                files.add(path);
            }
        }
        return files;
    }

    /**
     * Drops a chosen font file that is gone, so the labels fall back to the system font.
     */
    public static void loadFonts(Context context) {
        String[] fields = getSelectedFont(context);
        if ("user".equals(fields[2]) && !new File(fields[3]).exists()) {
            PreferenceManager.getDefaultSharedPreferences(context).edit()
                    .putString(KEY_SELECT_FONT, DEFAULT_FONT).apply();
        }
    }

    static String[] getSelectedFont(Context context) {
        String value = PreferenceManager.getDefaultSharedPreferences(context).getString(KEY_SELECT_FONT, DEFAULT_FONT);
        String[] fields = value.split(";");
        if (fields.length < 5) {
            fields = DEFAULT_FONT.split(";");
        }
        return fields;
    }

    public static Typeface getTypeface(Context context) {
        String[] fields = getSelectedFont(context);
        int style = styleOf(fields[1]);
        if ("user".equals(fields[2])) {
            try {
                return Typeface.create(Typeface.createFromFile(fields[3]), style);
            } catch (RuntimeException e) {
                return Typeface.defaultFromStyle(style);
            }
        }
        Typeface family;
        switch (fields[0]) {
            case "SANS_SERIF":
                family = Typeface.SANS_SERIF;
                break;
            case "SERIF":
                family = Typeface.SERIF;
                break;
            case "MONOSPACE":
                family = Typeface.MONOSPACE;
                break;
            default:
                family = Typeface.DEFAULT;
        }
        return Typeface.create(family, style);
    }

    /**
     * The weight stored with the font, or 700 for a bold style and 400 otherwise.
     */
    public static int getFontWeight(Context context) {
        String[] fields = getSelectedFont(context);
        try {
            return Integer.parseInt(fields[4]);
        } catch (NumberFormatException e) {
            int style = styleOf(fields[1]);
            return (style & Typeface.BOLD) != 0 ? 700 : 400;
        }
    }

    static int styleOf(String name) {
        switch (name) {
            case "BOLD":
                return Typeface.BOLD;
            case "ITALIC":
                return Typeface.ITALIC;
            case "BOLD_ITALIC":
                return Typeface.BOLD_ITALIC;
            default:
                return Typeface.NORMAL;
        }
    }
}

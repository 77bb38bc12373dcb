package com.soltalor.launcher.util;

import android.text.TextUtils;

import com.welrovan.lib.theme.config.ThemeConfigService;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import wallpaper.WallpaperItem;

/**
 * The online wallpaper config: {"config_version": n, "wallpapers": [{"name", "port_url",
 * "land_url"}, ...]}. WpaperConfigService saves it beside the theme config; the online wallpaper
 * tab lists it.
 */
public class WallpaperConfigUtil {

    public static File getConfigFile() {
        return new File(ThemeConfigService.getThemeDirectory(), "wallpaper_config");
    }

    /** The config's config_version, 0 when it has none. A config that is not JSON throws. */
    public static int parseConfigVersion(String config) throws Exception {
        return new JSONObject(config).optInt("config_version");
    }

    public static void saveConfig(String config) throws IOException {
        File file = getConfigFile();
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), config.getBytes(StandardCharsets.UTF_8));
    }

    /** The saved config, or null when none was saved. */
    public static String readConfig() {
        File file = getConfigFile();
        if (!file.exists()) {
            return null;
        }
        try {
            return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
        } catch (IOException e) {
            return null;
        }
    }

    /** The wallpapers of the saved config; empty when there is none or it does not parse. */
    public static List<WallpaperItem> loadWallpapers() {
        ArrayList<WallpaperItem> items = new ArrayList<>();
        String config = readConfig();
        if (TextUtils.isEmpty(config)) {
            return items;
        }
        try {
            JSONArray list = new JSONObject(config).getJSONArray("wallpapers");
            for (int i = 0; i < list.length(); i++) {
                JSONObject entry = list.getJSONObject(i);
                WallpaperItem item = new WallpaperItem();
                item.name = entry.optString("name");
                item.portUrl = entry.optString("port_url");
                item.landUrl = entry.optString("land_url", item.portUrl);
                if (!TextUtils.isEmpty(item.portUrl)) {
                    items.add(item);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return items;
    }
}

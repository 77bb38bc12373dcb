package model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * One theme card of the store: an online theme from the config, a downloaded or built-in theme,
 * or an icon pack. Java callers read and write the fields; the Kotlin subclasses of
 * ThemeInstalledView use the other names (title, mThemeName, applyResult, category), which are properties
 * over the same fields.
 */
public class ThemeItem implements Serializable {
    public String packageName;
    public String name;
    /** Folder the theme's own folder and zip sit in, ending with "/". */
    public String directory;
    public String previewUrl;
    public ArrayList<String> previewUrls = new ArrayList<>();
    public int newHotTag;
    public String apkUrl;
    public String launcherTag;
    public boolean prime;
    /** Listed by the online tab: tapping downloads it. */
    public boolean isDownloadable;
    /** Listed by the installed tab from the store config (a downloaded theme). */
    public boolean online;
    public boolean applied;
    /** The adapter's selected theme. */
    public boolean current;
    /** lastModified of the theme's folder, 0 when not downloaded. */
    public long time;
    public int position;
    public boolean isIconPack;
    public boolean isSearchMore;
    /** Extra values a theme may carry; with three, the third is its badge text. */
    public ArrayList<Object> extras = new ArrayList<>();
    public String badge;

    public String getTitle() {
        return name;
    }

    public void setTitle(String title) {
        name = title;
    }

    public String getMThemeName() {
        return name;
    }

    public void setMThemeName(String themeName) {
        name = themeName;
    }

    /** The theme's category: its launcher tag ("color" for the colour themes). */
    public String getCategory() {
        return launcherTag;
    }

    public void setCategory(String category) {
        launcherTag = category;
    }

    public boolean getApplyResult() {
        return applied;
    }

    public void setApplyResult(boolean applyResult) {
        applied = applyResult;
    }
}

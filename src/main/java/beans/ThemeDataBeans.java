package beans;

import java.io.Serializable;

import model.ThemeItem;

/**
 * The theme ThemePreviewActivity shows, passed as its "theme_data" extra.
 */
public class ThemeDataBeans implements Serializable {
    public String mThemeName;
    public String mThemePackageName;
    /** A store theme (a folder named after the theme) rather than a theme package. */
    public boolean installed;
    /** Folder the theme's folder and zip are downloaded to. */
    public String dirPath;
    public String downloadUrl;
    public String previewUrl;

    public static ThemeDataBeans from(ThemeItem item) {
        ThemeDataBeans bean = new ThemeDataBeans();
        bean.mThemeName = item.name;
        bean.mThemePackageName = item.packageName;
        bean.installed = item.online || item.isDownloadable;
        bean.dirPath = item.directory;
        bean.downloadUrl = item.apkUrl;
        bean.previewUrl = item.previewUrl;
        return bean;
    }
}

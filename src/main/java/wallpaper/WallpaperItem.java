package wallpaper;

import java.io.Serializable;

/**
 * An online wallpaper of the wallpaper config: its name and the portrait and landscape image URLs.
 */
public class WallpaperItem implements Serializable {
    public String name;
    public String portUrl;
    public String landUrl;
}

package model;

import android.content.ComponentName;
import android.graphics.Bitmap;

import java.io.Serializable;

/**
 * An app shown in the theme preview: its label, component, own icon, and the icon the previewed
 * theme gives it. The 3D wallpaper store's entries use it too (name and id) and travel to its
 * preview as an intent extra.
 */
public class ThemeInfo implements Serializable {
    public String name;
    public ComponentName componentName;
    public Bitmap bitmap;
    public Bitmap icon;
    public int id;
}

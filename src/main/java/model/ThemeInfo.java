package model;

import android.content.ComponentName;
import android.graphics.Bitmap;

/**
 * An app shown in the theme preview: its label, component, own icon, and the icon the previewed
 * theme gives it.
 */
public class ThemeInfo {
    public String name;
    public ComponentName componentName;
    public Bitmap bitmap;
    public Bitmap icon;
}

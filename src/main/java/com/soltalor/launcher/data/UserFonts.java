package com.soltalor.launcher.data;

import android.content.Context;
import android.graphics.Typeface;

import com.soltalor.launcher.settings.SettingData;

import java.io.File;

/**
 * The label font the user chose. The choice is stored as "family;style;source;path;...":
 * source "system" names a built-in family (DEFAULT, SANS_SERIF, SERIF, MONOSPACE), otherwise
 * path is a font file.
 */
public class UserFonts {
    private static Typeface typeface = Typeface.DEFAULT;
    private static int fontWeight = 400;

    /** Reads the chosen font; getTypeface and getFontWeight then answer with it. */
    public static void loadFonts(Context context) {
        String[] parts = SettingData.getSelectFontPref(context).split(";", -1);
        String family = parts.length > 0 ? parts[0] : "DEFAULT";
        String style = parts.length > 1 ? parts[1] : "NORMAL";
        String source = parts.length > 2 ? parts[2] : "system";
        String path = parts.length > 3 ? parts[3] : "null";
        int typefaceStyle = styleOf(style);
        Typeface base = null;
        if (!"system".equals(source) && !"null".equals(path) && new File(path).isFile()) {
            try {
                base = Typeface.createFromFile(path);
            } catch (RuntimeException e) {
                base = null;
            }
        }
        if (base == null) {
            switch (family) {
                case "SANS_SERIF": base = Typeface.SANS_SERIF; break;
                case "SERIF": base = Typeface.SERIF; break;
                case "MONOSPACE": base = Typeface.MONOSPACE; break;
                default: base = Typeface.DEFAULT; break;
            }
        }
        typeface = Typeface.create(base, typefaceStyle);
        fontWeight = (typefaceStyle & Typeface.BOLD) != 0 ? 700 : 400;
    }

    private static int styleOf(String style) {
        switch (style) {
            case "BOLD": return Typeface.BOLD;
            case "ITALIC": return Typeface.ITALIC;
            case "BOLD_ITALIC": return Typeface.BOLD_ITALIC;
            default: return Typeface.NORMAL;
        }
    }

    public static Typeface getTypeface(Context context) {
        return typeface;
    }

    public static int getFontWeight(Context context) {
        return fontWeight;
    }
}

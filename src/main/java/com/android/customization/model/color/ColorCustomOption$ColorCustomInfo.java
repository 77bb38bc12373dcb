package com.android.customization.model.color;

/**
 * One entry of a custom colour option, read by Gson from the "bg" and "fg" lists of the theme
 * overlay JSON, for example {"colors": [-16777216]}.
 */
public class ColorCustomOption$ColorCustomInfo {
    private int[] colors;

    public int[] getColors() {
        return colors;
    }
}

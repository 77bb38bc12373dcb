package themeoverlay;

import java.util.LinkedHashMap;
import java.util.Map;

import monet.Style;

/**
 * Collects a theme overlay: for each category (such as
 * "android.theme.customization.system_palette") its value and the colours it gives in light and
 * dark mode, plus the scheme style. The colour setters apply to the category added last.
 */
public class OverlayBuilder {
    private final Map<String, String> overlayPackages = new LinkedHashMap<>();
    private final Map<String, int[]> overlayColors = new LinkedHashMap<>();
    private String lastCategory;
    private Style style;

    public OverlayBuilder addOverlayPackage(String category, String value) {
        overlayPackages.put(category, value);
        overlayColors.put(category, new int[2]);
        lastCategory = category;
        return this;
    }

    public OverlayBuilder setColorLight(int color) {
        if (lastCategory != null) {
            overlayColors.get(lastCategory)[0] = color;
        }
        return this;
    }

    public OverlayBuilder setColorDark(int color) {
        if (lastCategory != null) {
            overlayColors.get(lastCategory)[1] = color;
        }
        return this;
    }

    public OverlayBuilder setStyle(Style style) {
        this.style = style;
        return this;
    }
}

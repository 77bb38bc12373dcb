package com.midelor.util.wallpaper;

import colors.ColorScheme;

public interface IDrawerColorAdapter {
    void applyColors(ColorScheme colors);

    void updateColors(ColorScheme colors);
}

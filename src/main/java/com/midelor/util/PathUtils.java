package com.midelor.util;

import android.graphics.Path;

import androidx.core.graphics.PathParser;

/** Paths from SVG path data ("M0,0 L10,10 Z"). */
public class PathUtils {
    public static Path parsePath(String pathData) {
        return PathParser.createPathFromPathData(pathData);
    }
}

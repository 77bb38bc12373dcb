/*
 * Holds no members and cannot be instantiated, because its only constructor is private.
 */
package com.soltalor.launcher.wallpaper;

/**
 * 自动适配设置参数。
 *
 */
public final class AutoAdaptSettings {

    private AutoAdaptSettings() {
    }

}

package com.soltalor.launcher.compat;

/** A shortcut-making activity listed with the widgets (WidgetItem.shortcutInfo). */
public class ShortcutConfigActivityInfo {
}

package com.midelor;

import android.view.View;

import java.util.List;

/** What the app drawer asks of the activity that hosts it (the Launcher). */
public interface LauncherCallbacks {
    /** Closes the drawer (a tap outside its content). */
    void closeAllApps(boolean animated);

    /** An app of the drawer was tapped: start it. */
    void onClickCallback(View view);

    /** An app of the drawer was long-pressed. */
    void onLongClickCallback(View view);

    /** Select mode's primary header button, with the apps picked. */
    void onPrimarySelectionAction(List apps);

    /** Select mode's secondary header button, with the apps picked. */
    void onSecondarySelectionAction(List apps);

    void openDesktopSettings();

    void openDrawerSettings();

    /** The top menu's button was tapped (its popup opens). */
    void onTopMenuClick();

    /** The search bar's action button. */
    void onSearchBarActionClick();

    /** The sort menu's desktop settings item (id 1001). */
    void onSortMenuDesktopSettingsClick();

    /** The sort menu's drawer settings item (id 1003). */
    void onSortMenuDrawerSettingsClick();

    void onFloatingMenuPrimaryAction();

    void onFloatingMenuSecondaryAction();

    /** The wallpaper the blurred drawer background is made from. */
    android.graphics.Bitmap getWallpaperSource();

    /** How strongly that wallpaper is blurred (1 to 25). */
    int getBlurLevel();

    /** Whether the drawer's ads were loaded already (then no more are asked for). */
    boolean isAdsLoaded();
}

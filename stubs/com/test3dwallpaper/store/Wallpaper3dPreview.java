package com.test3dwallpaper.store;

import android.app.Activity;

/**
 * Stand-in for the 3D parallax wallpaper store module's preview screen (a GL view of the
 * wallpaper's layers), which is absent here: an empty screen.
 */
public class Wallpaper3dPreview extends Activity {
}

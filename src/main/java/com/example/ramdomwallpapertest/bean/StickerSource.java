/*
 * Two-constant enum tagging a sticker's origin as LOCAL or SERVER.
 */
package com.example.ramdomwallpapertest.bean;

import androidx.annotation.Keep;

@Keep
public enum StickerSource {
    LOCAL,
    SERVER,
}

package com.midelor.colorpicker.ui;

import android.content.res.Resources;

import colorpicker.ColorPreviewDrawable;

/** The swatch of a picked colour. */
public class TestStateDrawable extends ColorPreviewDrawable {
    public TestStateDrawable(Resources res, int color) {
        super(res, color);
    }
}

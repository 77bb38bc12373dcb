package com.soltalor.launcher;

import android.content.Context;
import android.util.AttributeSet;

/** The dock's single row (or column) of cells. */
public class HotseatCellLayout extends CellLayout {
    public HotseatCellLayout(Context context) {
        super(context);
    }

    public HotseatCellLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}

package com.midelor;

import android.content.Context;
import android.util.AttributeSet;

import com.soltalor.launcher.PagedView;

/** The drawer's horizontal style: the apps in pages of a grid. */
public class AppsCustomizePagedView extends PagedView {
    /** What the drawer shows. */
    public enum ContentType {
        Applications, Widgets
    }

    /** How the drawer orders the apps; the value is what the settings store. */
    public enum SortMode {
        Title(0), Color(1);

        private final int value;

        SortMode(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    public AppsCustomizePagedView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}

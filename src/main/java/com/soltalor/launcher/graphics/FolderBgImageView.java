/*
 * An AppCompat image view that implements Insettable but ignores the insets it receives, so its
 * layout stays the same whatever insets the window reports.
 */
package com.soltalor.launcher.graphics;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;

import com.soltalor.launcher.Insettable;

public class FolderBgImageView extends AppCompatImageView implements Insettable {
    
    public FolderBgImageView(Context context, @Nullable AttributeSet attrs) {
        // Constructor used by XML inflation; it passes a default style attribute of 0.
        this(context, attrs, 0);
    }

    public FolderBgImageView(Context context, @Nullable AttributeSet attrs,
                       int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Empty, so inset updates change neither the padding nor the layout of this view.
     */
    @Override
    public void setInsets(Rect insets) {
    }
}

package com.material.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ImageView;

/**
 * A floating menu: its menu button opens it, which shows the other buttons it holds above the
 * button; closing hides them again.
 */
public class FloatingActionMenu extends LinearLayout {
    private View menuButton;
    private int shadeColor;
    private boolean opened;
    private Drawable closeDrawable;
    private Drawable openDrawable;

    public FloatingActionMenu(Context context) {
        this(context, null);
    }

    public FloatingActionMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.END | Gravity.BOTTOM);
    }

    /** Makes button the menu's toggle; shade is the colour behind the open menu. */
    public void setMenuButton(View button, int shade) {
        menuButton = button;
        shadeColor = shade;
        if (button instanceof ImageView) {
            openDrawable = ((ImageView) button).getDrawable();
        }
        button.setOnClickListener(v -> {
            if (opened) {
                close();
            } else {
                open();
            }
        });
        showItems(false);
    }

    /** The menu button's icon while the menu is open. */
    public void setCloseDrawable(Drawable drawable) {
        closeDrawable = drawable;
    }

    public void open() {
        opened = true;
        showItems(true);
        setBackgroundColor(shadeColor);
        if (closeDrawable != null && menuButton instanceof ImageView) {
            ((ImageView) menuButton).setImageDrawable(closeDrawable);
        }
    }

    /** Closes the menu. */
    public void close() {
        opened = false;
        showItems(false);
        setBackground(null);
        if (closeDrawable != null && menuButton instanceof ImageView) {
            ((ImageView) menuButton).setImageDrawable(openDrawable);
        }
    }

    /** Whether the menu is open. */
    public boolean isOpened() {
        return opened;
    }

    private void showItems(boolean show) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child != menuButton) {
                child.setVisibility(show ? VISIBLE : GONE);
            }
        }
    }
}

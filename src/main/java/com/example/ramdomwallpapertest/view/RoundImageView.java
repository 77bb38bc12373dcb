/*
 * Image view that reads a corner radius in pixels from its XML attribute, default 0, and on API 21
 * and above clips its drawing to a rounded outline of that radius.
 */
package com.example.ramdomwallpapertest.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Outline;
import android.graphics.Rect;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewOutlineProvider;

import androidx.appcompat.widget.AppCompatImageView;

import res.ResourceIds;

public class RoundImageView extends AppCompatImageView {
    private float radius;

    public RoundImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RoundImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray array = context.obtainStyledAttributes(attrs, ResourceIds.RoundImageView);
        //getDimension方法读出来的自带px单位，所以我们设置圆角大小一般设置dp
        radius = array.getDimension(ResourceIds.RoundImageView_radius, 0);
        array.recycle();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            setOutlineProvider(new ViewOutlineProvider() {
                @Override
                public void getOutline(View view, Outline outline) {
                    // The outline starts at the origin, is as wide as the measured width less both
                    // horizontal paddings, and is as tall as the measured height: a 200px view
                    // with 10px padding on each side gets a 180px-wide outline.
                    Rect rect = new Rect(0, 0, view.getMeasuredWidth() -
                            view.getPaddingRight() - view.getPaddingLeft(), view.getMeasuredHeight());
                    //视图的范围
                    outline.setRoundRect(rect, radius);
                }
            });
            //剪切边界--避免溢出
            setClipToOutline(true);
        }
    }

    public void setRadius(int radius) {
        this.radius = radius;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Forces getOutline to run again with the new radius.
            invalidateOutline();
        }
    }

}

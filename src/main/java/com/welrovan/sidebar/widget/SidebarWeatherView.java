/*
 * A LiuDigtalClock for the sidebar whose only change is that isSupportChangeTextColor answers
 * false; both constructors end in the parent's three-argument constructor, and the two-argument
 * one passes 0 as defStyleAttr.
 */
package com.welrovan.sidebar.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.weather.widget.LiuDigtalClock;

public class SidebarWeatherView extends LiuDigtalClock {
    public SidebarWeatherView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SidebarWeatherView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected boolean isSupportChangeTextColor() {
        // 侧边栏天气组件不需要响应
        return false;
    }
}

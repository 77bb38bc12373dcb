/*
 * Analog clock widget placed inside OSBasicWidget's container. The constructor inflates the clock
 * layout, finds the AnalogClock and builds the clock intent. setColorName maps a theme key to
 * dial, hour, minute and second drawables. Each setter uses AnalogClock's Icon-based setters when
 * Utilities.SUPPORTS_ANALOG_CLOCK_SETTERS is set; otherwise it writes the matching private field
 * by reflection. A tap opens the clock intent, or the alarms screen when no intent was built.
 */
package com.soltalor.launcher.widget.custom;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.Icon;
import android.os.Build;
import android.provider.AlarmClock;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AnalogClock;

import com.soltalor.launcher.R;
import com.soltalor.launcher.Utilities;

import java.io.IOException;

import intents.IntentFactory;
import java.lang.reflect.Field;

public class FlowerClockView extends OSBasicWidget implements View.OnClickListener {
    private final AnalogClock analogClock;
    private final Intent clockIntent;

    public FlowerClockView(Context context, AttributeSet attrs) throws IOException {
        super(context);

        // Inflates into the inherited container, so findViewById on this view reaches the clock.
        LayoutInflater.from(context).inflate(R.layout.z, container);

        analogClock = findViewById(R.id.o);
        // 0xffffff has a zero alpha byte, so both container colors are fully transparent.
        container.setStartColor(0xffffff);
        container.setEndColor(0xffffff);
        // May be null; startClockApp falls back to the alarms action in that case.
        clockIntent = IntentFactory.createClockIntent(context);
        setOnClickListener(this);
    }

    @SuppressWarnings("deprecation")
    private void setAnalogClockDail(final int resId) {
        // When Utilities.SUPPORTS_ANALOG_CLOCK_SETTERS is set, the public AnalogClock setter is used. Otherwise the private
        // field is written by reflection, and any failure is only printed, leaving the old
        // drawable.
        if (Utilities.SUPPORTS_ANALOG_CLOCK_SETTERS) {
            analogClock.setDial(Icon.createWithResource(getContext(), resId));
        } else {
            try {
                Field f = AnalogClock.class.getDeclaredField("mDial");
                f.setAccessible(true);
                Drawable icon = getResources().getDrawable(resId);
                f.set(analogClock, icon);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Same two paths as the dial setter, applied to the hour hand.
     */
    @SuppressWarnings("deprecation")
    private void setAnalogClockHour(final int resId) {
        if (Utilities.SUPPORTS_ANALOG_CLOCK_SETTERS) {
            analogClock.setHourHand(Icon.createWithResource(getContext(), resId));
        } else {
            try {
                Field f = AnalogClock.class.getDeclaredField("mHourHand");
                f.setAccessible(true);
                Drawable icon = getResources().getDrawable(resId);
                f.set(analogClock, icon);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Same two paths as the dial setter, applied to the minute hand.
     */
    @SuppressWarnings("deprecation")
    private void setAnalogClockMinute(final int resId) {
        if (Utilities.SUPPORTS_ANALOG_CLOCK_SETTERS) {
            analogClock.setMinuteHand(Icon.createWithResource(getContext(), resId));
        } else {
            try {
                Field f = AnalogClock.class.getDeclaredField("mMinuteHand");
                f.setAccessible(true);
                Drawable icon = getResources().getDrawable(resId);
                f.set(analogClock, icon);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @SuppressWarnings("deprecation")
    private void setAnalogClockSecond(final int resId) {
        if (Utilities.SUPPORTS_ANALOG_CLOCK_SETTERS) {
            // Resource 0 clears the second hand, which is how themes opt out of one.
            if (resId == 0) {
                analogClock.setSecondHand(null);
            } else {
                analogClock.setSecondHand(Icon.createWithResource(getContext(), resId));
            }
        } else {
            try {
                Field f = AnalogClock.class.getDeclaredField("mSecondHand");
                f.setAccessible(true);
                Drawable icon = null;
                // In the reflection path, resource 0 or a missing id throws NotFoundException.
                // Catching it stores null, which removes the second hand.
                try {
                    icon = getResources().getDrawable(resId);
                } catch (Resources.NotFoundException e) {
                    icon = null;
                }
                f.set(analogClock, icon);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void setColorName(String widget_color) {
        // A null or empty key leaves the current drawables untouched.
        if (TextUtils.isEmpty(widget_color)) {
            return;
        }
        // The flower set is applied first as a base, so an unrecognized key still ends up with
        // these drawables.
        setAnalogClockDail(R.drawable.G0);
        setAnalogClockHour(R.drawable.H0);
        setAnalogClockMinute(R.drawable.I0);
        setAnalogClockSecond(R.drawable.K0);
        if (TextUtils.equals(widget_color, "clock_theme_flower_lining")) {
            setAnalogClockDail(R.drawable.G0);
            setAnalogClockHour(R.drawable.H0);
            setAnalogClockMinute(R.drawable.I0);
            setAnalogClockSecond(R.drawable.K0);
        } else if (TextUtils.equals(widget_color, "clock_theme_key_embroider_lining")) {
            setAnalogClockDail(R.drawable.Y);
            setAnalogClockHour(R.drawable.Z);
            setAnalogClockMinute(R.drawable.a0);
            setAnalogClockSecond(R.drawable.c0);
        } else if (TextUtils.equals(widget_color, "clock_theme_key_yellow_black")) {
            setAnalogClockDail(R.drawable.T0);
            setAnalogClockHour(R.drawable.U0);
            setAnalogClockMinute(R.drawable.V0);
            setAnalogClockSecond(R.drawable.X0);
        } else if (TextUtils.equals(widget_color, "clock_theme_key_blue_black")) {
            setAnalogClockDail(R.drawable.U);
            setAnalogClockHour(R.drawable.V);
            setAnalogClockMinute(R.drawable.W);
            // Passing 0 leaves this theme without a second hand.
            setAnalogClockSecond(0);
        } else if (TextUtils.equals(widget_color, "clock_theme_key_pink_ink")) {
            setAnalogClockDail(R.drawable.L0);
            setAnalogClockHour(R.drawable.M0);
            setAnalogClockMinute(R.drawable.N0);
            setAnalogClockSecond(0);
        } else if (TextUtils.equals(widget_color, "clock_theme_key_purple_ink")) {
            setAnalogClockDail(R.drawable.P0);
            setAnalogClockHour(R.drawable.Q0);
            setAnalogClockMinute(R.drawable.R0);
            setAnalogClockSecond(0);
        } else if (TextUtils.equals(widget_color, "clock_theme_key_flower_7")) {
            setAnalogClockDail(R.drawable.r0);
            setAnalogClockHour(R.drawable.s0);
            setAnalogClockMinute(R.drawable.t0);
            setAnalogClockSecond(R.drawable.v0);
        } else if (TextUtils.equals(widget_color, "clock_theme_key_flower_8")) {
            setAnalogClockDail(R.drawable.w0);
            setAnalogClockHour(R.drawable.x0);
            setAnalogClockMinute(R.drawable.y0);
            setAnalogClockSecond(R.drawable.A0);
        } else if (TextUtils.equals(widget_color, "clock_theme_key_flower_9")) {
            setAnalogClockDail(R.drawable.B0);
            setAnalogClockHour(R.drawable.C0);
            setAnalogClockMinute(R.drawable.D0);
            setAnalogClockSecond(R.drawable.F0);
        } else if (TextUtils.equals(widget_color, "clock_theme_key_flower_10")) {
            setAnalogClockDail(R.drawable.d0);
            setAnalogClockHour(R.drawable.e0);
            setAnalogClockMinute(R.drawable.f0);
            setAnalogClockSecond(R.drawable.h0);
        } else if (TextUtils.equals(widget_color, "clock_theme_key_flower_11")) {
            setAnalogClockDail(R.drawable.i0);
            setAnalogClockHour(R.drawable.j0);
            setAnalogClockMinute(R.drawable.k0);
            setAnalogClockSecond(0);
        } else if (TextUtils.equals(widget_color, "clock_theme_key_flower_12")) {
            setAnalogClockDail(R.drawable.m0);
            setAnalogClockHour(R.drawable.n0);
            setAnalogClockMinute(R.drawable.o0);
            setAnalogClockSecond(R.drawable.q0);
        }
    }

    protected void startClockApp() {
        // If starting clockIntent fails, the method returns without trying the alarms screen.
        if (clockIntent != null) {
            try {
                getContext().startActivity(clockIntent);
            } catch (Exception e) {
                return;
            }
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            final Intent intent = new Intent(AlarmClock.ACTION_SHOW_ALARMS);
            try {
                getContext().startActivity(intent);
            } catch (Exception e) {
            }
        }
    }

    @Override
    public String getTitle() {
        return null;
    }

    @Override
    public void onClick(View v) {
        // Any tap on the whole view goes through startClockApp.
        startClockApp();
    }
}

// Stand-in for the weather library's clock-and-weather view (com.weather.widget.LiuDigtalClock),
// which can't be had here, nor can the weather source it reads. The stand-in shows the time and
// says there is no weather.
package com.weather.widget;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.provider.AlarmClock;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextClock;
import android.widget.TextView;

public class LiuDigtalClock extends LinearLayout {
    /** The text saying there is no weather. */
    public static final String NO_WEATHER = "No weather data";

    private final TextClock clock;
    private final TextView weather;
    private boolean colorModeAuto = true;

    public LiuDigtalClock(Context context) {
        this(context, null);
    }

    public LiuDigtalClock(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LiuDigtalClock(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);
        clock = new TextClock(context);
        clock.setTextSize(40);
        clock.setTextColor(Color.WHITE);
        weather = new TextView(context);
        weather.setText(NO_WEATHER);
        weather.setTextColor(Color.WHITE);
        addView(clock);
        addView(weather);
        setOnClickListener(v -> {
            try {
                getContext().startActivity(getClockIntent(getContext()));
            } catch (Exception ignored) {
            }
        });
    }

    /** The clock app's alarms screen. */
    public static Intent getClockIntent(Context context) {
        return new Intent(AlarmClock.ACTION_SHOW_ALARMS).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    }

    /** With auto on, the text follows the wallpaper (dark text on a light one); the stand-in keeps white. */
    public void setWeatherColorModeIsAuto(boolean auto) {
        colorModeAuto = auto;
    }

    /** Whether the view changes its text colour with the wallpaper; subclasses may refuse. */
    protected boolean isSupportChangeTextColor() {
        return colorModeAuto;
    }
}

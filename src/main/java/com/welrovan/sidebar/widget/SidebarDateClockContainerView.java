/*
 * Shows the current date and time in two text views inflated from the sidebar date-clock layout.
 * Both texts are written only in onStart, from a fresh Date, so they show the moment the container
 * last started.
 */
package com.welrovan.sidebar.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.TextView;

import res.LayoutIds;
import res.StringIds;
import res.ViewIds;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class SidebarDateClockContainerView extends BaseContainer {
    TextView timeText, dateText;

    private String getDate() {
        // The date pattern comes from a string resource and the format uses the device's default
        // locale, so both layout and language follow the resources and locale settings.
        SimpleDateFormat sdf = new SimpleDateFormat(getResources().getString(StringIds.sidebar_date_pattern),
                Locale.getDefault());
        return sdf.format(new Date());
    }

    public SidebarDateClockContainerView(Context context) {
        this(context, null);
    }

    public SidebarDateClockContainerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(LayoutIds.sidebar_date_clock, this, true);
        timeText = (TextView) findViewById(ViewIds.time_text);
        dateText = (TextView) findViewById(ViewIds.date_text);
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onStart() {
        super.onStart();
        dateText.setText(getDate());
        // hh is the 12-hour field and no AM/PM marker is added, so 14:05 shows as 02:05.
        SimpleDateFormat sdf1 = new SimpleDateFormat("hh:mm", Locale.getDefault());
        timeText.setText(sdf1.format(new Date()));
    }

}

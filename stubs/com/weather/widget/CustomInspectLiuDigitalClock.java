// Stand-in for the weather library's frame of a compose widget's weather layer
// (com.weather.widget.CustomInspectLiuDigitalClock): the weather source it reads can't be had
// here. Its text views that the template leaves empty say there is no weather.
package com.weather.widget;

import android.content.Context;
import android.view.View;
import android.widget.TextClock;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

public class CustomInspectLiuDigitalClock extends ConstraintLayout {

    public CustomInspectLiuDigitalClock(Context context) {
        super(context);
    }

    /** Called once the template's views are added. */
    public void initViews() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof TextView && !(child instanceof TextClock)
                    && ((TextView) child).getText().length() == 0) {
                ((TextView) child).setText(LiuDigtalClock.NO_WEATHER);
            }
        }
    }
}

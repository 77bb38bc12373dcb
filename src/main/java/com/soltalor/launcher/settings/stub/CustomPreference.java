/*
 * A preference row that can hold a widget view supplied by the caller and reports each bind to an
 * optional listener. onBindViewHolder records the bound row view, and setWidgetView puts the given
 * view into that row's widget frame. Because of that, setWidgetView has no effect until the
 * preference has been bound at least once.
 */
package com.soltalor.launcher.settings.stub;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import androidx.preference.Preference;
import androidx.preference.PreferenceViewHolder;

import com.soltalor.launcher.R;

public class CustomPreference extends Preference {
    public interface OnPreferenceVisibleListener {
        boolean onPreferenceVisible(Preference preference);
    }

    private View mHolderView;
    private OnPreferenceVisibleListener mListener;

    public CustomPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setOnPreferenceVisibleListener(OnPreferenceVisibleListener listener) {
        mListener = listener;
    }

    /**
     * The frame is emptied first so that repeated calls replace the widget. Width and height both
     * use the same dimension resource, which gives a square slot.
     */
    public void setWidgetView(View view) {
        if (mHolderView == null) {
            return;
        }
        final ViewGroup frame = mHolderView.findViewById(android.R.id.widget_frame);
        if (frame != null) {
            frame.setVisibility(View.VISIBLE);
            int width = getContext().getResources().getDimensionPixelOffset(R.dimen.O);
            ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(width, width);
            int count = frame.getChildCount();
            if (count > 0) {
                frame.removeViews(0, count);
            }
            frame.addView(view, params);
        }
    }

    @Override
    public void onBindViewHolder(PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);
        mHolderView = holder.itemView;
        if (mListener != null) {
            // Called on every bind, after the row is recorded, so the listener can call
            // setWidgetView from here; its return value is ignored.
            mListener.onPreferenceVisible(this);
        }
    }
}

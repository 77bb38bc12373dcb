package com.soltalor.launcher.ad;

import android.app.Activity;
import android.app.Dialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.soltalor.launcher.R;

/**
 * The "rate us for prime" prompt: a dialog over the given layout, whose rate_positive and
 * rate_negative views are its two buttons. Either button runs its listener, if one is set by
 * then, and closes the dialog; listeners may be set after show.
 */
public class PrimeRateDialog {

    private final Dialog dialog;
    private final TextView positiveView;
    private final TextView negativeView;
    private View.OnClickListener positiveListener;
    private View.OnClickListener negativeListener;

    public PrimeRateDialog(Activity activity, int layoutRes) {
        dialog = new Dialog(activity);
        View content = LayoutInflater.from(activity).inflate(layoutRes, null);
        dialog.setContentView(content);
        positiveView = content.findViewById(R.id.rate_positive);
        negativeView = content.findViewById(R.id.rate_negative);
        positiveView.setOnClickListener(v -> {
            if (positiveListener != null) {
                positiveListener.onClick(v);
            }
            dialog.dismiss();
        });
        negativeView.setOnClickListener(v -> {
            if (negativeListener != null) {
                negativeListener.onClick(v);
            }
            dialog.dismiss();
        });
    }

    public void setPositiveText(String text) {
        positiveView.setText(text);
    }

    public void setNegativeText(String text) {
        negativeView.setText(text);
    }

    public void setPositiveListener(View.OnClickListener listener) {
        positiveListener = listener;
    }

    public void setNegativeListener(View.OnClickListener listener) {
        negativeListener = listener;
    }

    public void show() {
        dialog.show();
    }
}

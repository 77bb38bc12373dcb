/*
 * Builds a two-button message dialog. The constructor inflates custom_alert_dialog and finds the
 * message and both buttons once. The chained setters then write straight to those views, and show
 * and dismiss pass through to the wrapped AppCompatDialog.
 */
package com.soltalor.launcher.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDialog;

import com.soltalor.launcher.R;

/**
 * A message with two buttons. Each button runs its own click listener; the listener closes the
 * dialog when it should close.
 */
public class CustomAlertDialog {

    private final AppCompatDialog dialog;
    private final TextView messageView;
    private final Button positiveButton;
    private final Button negativeButton;

    public CustomAlertDialog(Context context) {
        dialog = new AppCompatDialog(context, R.style.e);
        // Inflates with the dialog's context, so the views pick up the theme set by style e.
        View content = LayoutInflater.from(dialog.getContext()).inflate(R.layout.custom_alert_dialog, null);
        messageView = content.findViewById(R.id.custom_alert_message);
        positiveButton = content.findViewById(R.id.custom_alert_positive);
        negativeButton = content.findViewById(R.id.custom_alert_negative);
        dialog.setContentView(content);
    }

    public CustomAlertDialog setMessageText(int messageRes) {
        messageView.setText(messageRes);
        return this;
    }

    /**
     * The text is a string resource id, and each setter returns this so calls can chain before
     * show.
     */
    public CustomAlertDialog setPositiveButton(int textRes, View.OnClickListener listener) {
        positiveButton.setText(textRes);
        positiveButton.setOnClickListener(listener);
        // Makes the button visible whatever visibility the layout first gives it.
        positiveButton.setVisibility(View.VISIBLE);
        return this;
    }

    public CustomAlertDialog setNegativeButton(int textRes, View.OnClickListener listener) {
        negativeButton.setText(textRes);
        negativeButton.setOnClickListener(listener);
        negativeButton.setVisibility(View.VISIBLE);
        return this;
    }

    public void show() {
        dialog.show();
    }

    public void dismiss() {
        dialog.dismiss();
    }
}

/*
 * A button whose text shows one of three states, and which passes each click to one listener
 * together with the state at click time. setState and setDownLoadProgress each store their value
 * and then rewrite the text, so the label follows the latest call. Progress shows only while the
 * state is STATE_DOWNLOADING.
 */
package com.welrovan.theme.store;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.widget.AppCompatButton;

/**
 * The theme preview's download button. State 0 offers the download, 1 shows its progress, 2
 * (downloaded) offers to apply the theme. A click reports the view and the state it was in.
 */
public class DownloadProgressButton extends AppCompatButton {
    public static final int STATE_IDLE = 0;
    public static final int STATE_DOWNLOADING = 1;
    public static final int STATE_DONE = 2;

    public interface OnDownLoadButtonClickListener {
        void onClick(View view, int state);
    }

    private int state = STATE_IDLE;
    private int progress;
    private OnDownLoadButtonClickListener listener;

    public DownloadProgressButton(Context context) {
        this(context, null);
    }

    public DownloadProgressButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The internal handler is installed through super, so it is the view's own click listener,
        // and clicks reach the download listener only through it.
        super.setOnClickListener(v -> {
            if (listener != null) {
                // The state is read at click time, so a click during a download reports 1.
                listener.onClick(v, state);
            }
        });
        // Sets the idle label before any state call is made.
        updateText();
    }

    public void setOnDownLoadButtonClickListener(OnDownLoadButtonClickListener listener) {
        this.listener = listener;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
        updateText();
    }

    public void setDownLoadProgress(int progress) {
        this.progress = progress;
        updateText();
    }

    private void updateText() {
        switch (state) {
            case STATE_DOWNLOADING:
                // The value is shown as given; for example, 42 becomes "42%".
                setText(progress + "%");
                break;
            case STATE_DONE:
                setText(com.soltalor.launcher.R.string.store_theme_apply);
                break;
            // Any state other than 1 or 2, including unknown values, shows the download label.
            default:
                setText(com.soltalor.launcher.R.string.store_download);
                break;
        }
    }
}

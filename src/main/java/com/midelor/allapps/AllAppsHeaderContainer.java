package com.midelor.allapps;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewParent;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.midelor.R;

/**
 * The header the drawer shows instead of its search bar in select mode: a title, a hint, and the
 * buttons that act on the apps picked (primary: use them; secondary: cancel).
 */
public class AllAppsHeaderContainer extends LinearLayout {
    public TextView titleView;
    public TextView summaryView;
    public View primaryButton;
    public View secondaryButton;
    private int mode;

    public AllAppsHeaderContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        titleView = findViewById(R.id.select_header_title);
        summaryView = findViewById(R.id.select_header_summary);
        primaryButton = findViewById(R.id.select_header_primary);
        secondaryButton = findViewById(R.id.select_header_secondary);
    }

    /** The header for categoryId's selection (the folder the apps are picked for). */
    public void setMode(int categoryId) {
        mode = categoryId;
        titleView.setText(R.string.drawer_select_title);
        summaryView.setText(R.string.drawer_select_summary);
    }

    public int getMode() {
        return mode;
    }

    /** The header's actions complete at once, so none is ever still running. */
    public boolean isProcessing() {
        return false;
    }

    /** Whether any app is picked in the drawer that holds this header. */
    public boolean hasSelection() {
        ViewParent parent = getParent();
        while (parent != null && !(parent instanceof AllAppsContainerView)) {
            parent = parent.getParent();
        }
        return parent != null && !((AllAppsContainerView) parent).appsList.getPendingApps().isEmpty();
    }
}

package com.midelor.ad;

import android.view.View;

import com.midelor.AppInfo;

/**
 * Stand-in for the drawer's suggestion ad item. No ad source is served here, so none is ever
 * made; it keeps the fields and the icon loader the drawer calls.
 */
public class SuggestAppInfo extends AppInfo {
    /** 108 opens actionTarget (Utilities.openSuggestionTarget). */
    public int actionType;
    public String actionTarget;

    /** The ad's icon would be fetched into view; there is none to fetch. */
    public void loadIcon(View view) {
    }
}

package com.midelor.ad;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/** Stand-in for the drawer's ad source: it supplies no ad. */
public class DrawerAdHelper {
    /** The ads shown in the drawer's suggestion row (SuggestAppInfo items): none. */
    public static List getDrawerAds(Context context) {
        return new ArrayList();
    }
}

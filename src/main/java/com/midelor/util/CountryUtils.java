/*
 * Returns the first non-empty country code among the SIM, the network and the default locale.
 */
package com.midelor.util;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.util.Locale;

/** The user's country: the SIM's, else the network's, else the locale's. */
public class CountryUtils {
    public static String getCountryCode(Context context) {
        // Without a telephony service this is null, and only the locale is asked.
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (tm != null) {
            if (!TextUtils.isEmpty(tm.getSimCountryIso())) {
                return tm.getSimCountryIso();
            }
            if (!TextUtils.isEmpty(tm.getNetworkCountryIso())) {
                return tm.getNetworkCountryIso();
            }
        }
        // The locale may name no country, and the result is then empty.
        return Locale.getDefault().getCountry();
    }
}

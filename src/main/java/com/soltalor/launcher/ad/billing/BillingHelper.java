package com.soltalor.launcher.ad.billing;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * Stores what the billing code learned: the two purchase flags and two cached prices. Both flags
 * default to false; only the purchase results handled in PrimeActivityShow and BillingManager
 * write them. AppUtil.isPrimeUser reads the flags.
 *
 * The price names are historical: setYearSubPrice/getYearSubPrice hold the one-time remove-ad
 * price, saveYearSubPrice/getYearSubscriptionPrice hold the yearly subscription price.
 */
public class BillingHelper {

    private static final String KEY_PURCHASED = "billing_prime_purchased";
    private static final String KEY_SUBSCRIBED = "billing_prime_subscribed";
    private static final String KEY_REMOVE_AD_PRICE = "billing_remove_ad_price";
    private static final String KEY_YEAR_SUB_PRICE = "billing_year_sub_price";

    private static SharedPreferences getPrefs(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    /**
     * The one-time remove-ad product was bought.
     */
    public static boolean isPurchased(Context context) {
        return getPrefs(context).getBoolean(KEY_PURCHASED, false);
    }

    public static void setPurchased(Context context, boolean purchased) {
        getPrefs(context).edit().putBoolean(KEY_PURCHASED, purchased).apply();
    }

    /**
     * One of the prime subscriptions is owned.
     */
    public static boolean isSubscribed(Context context) {
        return getPrefs(context).getBoolean(KEY_SUBSCRIBED, false);
    }

    public static void setSubscribed(Context context, boolean subscribed) {
        getPrefs(context).edit().putBoolean(KEY_SUBSCRIBED, subscribed).apply();
    }

    /**
     * Caches the remove-ad price.
     */
    public static void setYearSubPrice(Context context, String price) {
        getPrefs(context).edit().putString(KEY_REMOVE_AD_PRICE, price).apply();
    }

    /**
     * The cached remove-ad price, or null when none was stored.
     */
    public static String getYearSubPrice(Context context) {
        return getPrefs(context).getString(KEY_REMOVE_AD_PRICE, null);
    }

    /**
     * Caches the yearly subscription price.
     */
    public static void saveYearSubPrice(Context context, String price) {
        getPrefs(context).edit().putString(KEY_YEAR_SUB_PRICE, price).apply();
    }

    /**
     * The cached yearly subscription price, or null when none was stored.
     */
    public static String getYearSubscriptionPrice(Context context) {
        return getPrefs(context).getString(KEY_YEAR_SUB_PRICE, null);
    }
}

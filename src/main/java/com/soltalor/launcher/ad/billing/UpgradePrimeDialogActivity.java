/*
 * Shows a prime-upgrade prompt as an activity that also listens for billing purchases and records
 * which products are owned. Both buttons first save the "don't show again" checkbox to preferences
 * and then log a tracker event. Upgrade shows a toast when the network is down and otherwise
 * leaves the prompt open, while later closes it. A BillingManager built in onCreate gets this
 * activity as its listener, and handlePurchases turns the purchase list into the ad-removed and
 * prime-subscribed flags kept by PrimeTracker.
 */
package com.soltalor.launcher.ad.billing;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.android.billingclient.api.Purchase;
import com.soltalor.launcher.R;
import com.soltalor.launcher.util.LauncherUtils;
import com.midelor.prefs.PrefHelper;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import lib.prime.util.PrimeTracker;

public class UpgradePrimeDialogActivity extends AppCompatActivity implements BillingManager.PurchaseListener {

	private String className = UpgradePrimeDialogActivity.class.getName();
	private TextView upgradeButton;
	private TextView laterButton;
	private CheckBox noShowCheckBox;
	/**
	 * Static, so one value is shared by every instance and lasts until the process ends; both
	 * click handlers branch on it when logging.
	 */
	public static boolean adPopupClicked = false;
	/**
	 * Set by the ad popup before it opens this prompt for the first time.
	 */
	public static boolean firstPopup = false;

	public static void start(Context context) {
		Intent intent = new Intent(context, UpgradePrimeDialogActivity.class);
		// Android requires FLAG_ACTIVITY_NEW_TASK to start an activity from a non-Activity context
		// such as a service or the application, and rejects the launch without it.
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_box_2);

		this.noShowCheckBox = findViewById(R.id.checkbox_ad_start_no_show_popup);

		// The activity registers itself as the purchase listener; the manager is not kept in a
		// field.
		new BillingManager(this, this);

		this.upgradeButton = findViewById(R.id.upgrade);
		this.laterButton = findViewById(R.id.later);

		this.upgradeButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View param1View) {
				// The checkbox is saved before the network check, so the opt-out is stored even
				// when the upgrade cannot go ahead.
				if (UpgradePrimeDialogActivity.this.noShowCheckBox.isChecked())
					PrefHelper.getInstance(UpgradePrimeDialogActivity.this).putBoolean("com.soltalor.launcher_preferences", "no_show_popup_prime", true);
				if (!LauncherUtils.isNetworkUnavailable(UpgradePrimeDialogActivity.this)) {
					if(adPopupClicked)
						PrimeTracker.logEvent(getApplicationContext(), "new_prime_after_ad_other_time_pop_click_p ", "upgrate");
					else
						PrimeTracker.logEvent(getApplicationContext(), "new_prime_after_ad_other_time_pop_click_p ", "upgrate");
				} else {
					Toast.makeText(UpgradePrimeDialogActivity.this, R.string.device_network_is_unavailable, Toast.LENGTH_LONG).show();
				}
			}
		});

		this.laterButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View param1View) {
				if (UpgradePrimeDialogActivity.this.noShowCheckBox.isChecked())
					PrefHelper.getInstance(UpgradePrimeDialogActivity.this).putBoolean("com.soltalor.launcher_preferences", "no_show_popup_prime", true);
				
				if(adPopupClicked)
					PrimeTracker.logEvent(getApplicationContext(), "new_prime_after_ad_other_time_pop_click_p ", "later");
				else
					PrimeTracker.logEvent(getApplicationContext(), "new_prime_after_ad_other_time_pop_click_p ", "later");
				// Only the later button closes the prompt; the upgrade handler leaves it open.
				finish();
			}
		});

		if (!LauncherUtils.isNetworkUnavailable(this)) {

		} else {

		}

	}

	@Override protected void onDestroy() {
		super.onDestroy();
	}

	@Override protected void onPause() {
		super.onPause();
		// Umeng session tracking expects onPause and onResume to be called in pairs for each
		// activity.
		MobclickAgent.onPause(this);
	}

	@Override protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	public void onBillingEvent() {

	}

	@Override
	public void handlePurchases(List<Purchase> mPurchases) {
		// A null list leaves both stored flags unchanged.
		if (mPurchases != null) {
			boolean hasPurchasedSubscription = false;
			for (int i = 0; i < mPurchases.size(); i++) {
				Purchase purchase = mPurchases.get(i);
				// State 1 is the billing library's PURCHASED value.
				if (purchase.getPurchaseState() == 1) {// There's a "PENDING" case that we ignore
					ArrayList<String> skuList = purchase.getSkus();
					if (skuList.contains(
							"s7_launcher_prime_key_remove_ad")) {
						// Ad removal is only ever set to true here, never cleared.
						PrimeTracker.setAdRemoved(UpgradePrimeDialogActivity.this, true);
					} else if (skuList.contains("slauncher_subscript_half_yearly")
							|| skuList.contains(
							"slauncher_subscript_monthly")
							|| skuList.contains("slauncher_subscript_yearly")
							|| skuList.contains(
							"slauncher_subscript_monthly_free_try")) {
						hasPurchasedSubscription |= true;
					}
				}
			}
			// Written after the loop, so a list with no matching subscription, including an empty
			// one, stores false and clears an earlier subscribed state.
			PrimeTracker.setPrimeSubscribed(UpgradePrimeDialogActivity.this, hasPurchasedSubscription);
		}
	}

}

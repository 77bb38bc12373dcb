/*
 * Shows an ad dialog in one of three modes chosen by intent extras: ad only, charging (with a
 * memory-usage circle) and boost (with a circle at a caller-given angle). onCreate picks the
 * layout, computes the circle angle and finds the views. onAttachedToWindow then tries to fill the
 * ad container unless ads are off, counts shown ads, and either finishes or animates the circle
 * and scales in the root view. onDestroy releases non-interstitial ads and opens the upgrade
 * dialog on the first and every tenth such dismissal. In charging mode it instead shows an
 * interstitial once the dialog closes.
 */
package com.soltalor.launcher.widget.afastview;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.facebook.ads.InterstitialAd;
import com.soltalor.launcher.Launcher;
import com.soltalor.launcher.R;
import com.soltalor.launcher.ad.billing.UpgradePrimeDialogActivity;
import com.soltalor.launcher.util.AdPolicy;
import com.lib.ch.ChargingVersionService;
import com.midelor.prefs.PrefHelper;
import com.mix.ad.AdItem;
import com.mix.ad.AdManager;

public class ClearAdDialogActivity extends Activity {

    public static final String CLASS_NAME = "com.soltalor.launcher.widget.afastview.ClearAdDialogActivity";

	private ClearAdCircle circle;
	private boolean onlyAd;
	private boolean chargingAd;
	private float angle = 270f;
	private AdItem ad;
	private View closeView;
	private ViewGroup adContainer;
	private ViewGroup animRoot;
	private String place;
	private int popupCount = 0;

	/**
	 * Launches boost mode: with no ad-only or charging extra, onCreate takes the common layout and
	 * uses the given angle. Launch errors, such as a non-activity context lacking NEW_TASK, are
	 * swallowed.
	 */
	public static void startBoostAd(Context context, float angle, String title) {
		Intent i = new Intent(context, ClearAdDialogActivity.class)
				.putExtra("extra_message", title)
				.putExtra("center", true)
				.putExtra("extra_place", "boost")
				.putExtra("extra_angle", angle);
		try {
			context.startActivity(i);
		} catch (Exception ignored) {
		}
	}

	public static void startOnlyAd(Context context, String place) {
		Intent intent = new Intent();
		intent.setClass(context, ClearAdDialogActivity.class);
		intent.putExtra("extra_only_ad", true);
		intent.putExtra("extra_place", place);
        // NEW_TASK allows starting from a non-activity context such as a service.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		try {
			context.startActivity(intent);
		} catch (Exception e) {
            e.printStackTrace();
        }
	}

	@Override
	public void onAttachedToWindow() {

		boolean adDisabled = AdPolicy.isAdDisabled(this);
		boolean hasUpgrade = Launcher.adFreeTime > 0;

		// Ads are skipped when removed, during an ad-free period (adFreeTime above 0), or when
		// AdPolicy disables them.
		boolean noShowAd = Launcher.adsRemoved || hasUpgrade || adDisabled;

		boolean showed = false;

		if (!noShowAd) {
			// The string splits into admob, fb, yeah, mobvista and our. Only the first two entries
			// request an ad, both through the same AdManager call, so at most two attempts are
			// made.
			String adConfig = "admob_fb_yeah_mobvista_our";
			String[] adPriority = adConfig.split("_");
			for (String adName : adPriority){
				switch(adName){
					case "admob":
					case "fb":
						ad = AdManager.getInstance(this).showAd(null, this, adContainer);
						showed = ad != null;
						break;
					case "yeah":
					case "mobvista":
						break;
				}
				if(showed){
					break;
				}
			}
		}

		if(showed){
			Launcher.onAdShown();
			if(onlyAd){
				//展示一次增加一次普通计数
				ChargingVersionService.increaseAdShowCount(getApplicationContext());
			}
			if(chargingAd){
				//展示一次增加一次充电计数
				ChargingVersionService.increaseChargingAdShowCount(getApplicationContext());
			}
			if(animRoot != null){
				animRoot.setVisibility(View.VISIBLE);
			}
			adContainer.setVisibility(View.VISIBLE);
			if (ad != null) {
				// An interstitial in ad-only mode closes this dialog at once, and onDestroy then
				// neither destroys nor counts it.
				if (TextUtils.equals("interstitial", ad.type) && onlyAd) {
					finish();
				}
			}
		}

		// Ad-only and charging dialogs close when no ad was shown; the boost dialog stays and
		// animates its circle.
		if(!showed && (onlyAd || chargingAd)){
			finish();
		} else {
			if(circle != null){
				circle.setCurrentSweepAngle(angle);
				circle.startAnimation();
			}
		}

		animRoot.animate().scaleX(1).scaleY(1).setDuration(450).start();

		super.onAttachedToWindow();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (ChargingVersionService.shouldKeepAdOnTouchOutside(this)) {
			setFinishOnTouchOutside(false);
		}

		Intent intent = getIntent();
		onlyAd = intent.getBooleanExtra("extra_only_ad", false);
		chargingAd = intent.getBooleanExtra("extra_charging_ad", false);
		place = intent.getStringExtra("extra_place");

		if(onlyAd){
			setContentView(R.layout.only_launcher_ad_layout);
		}else if(chargingAd){
			setContentView(R.layout.charging_clear_ad_layout);
			long ramAvaliablePhone = ProcessUtil.getAvailableMemory(this);
			long ramTotalPhone = ProcessUtil.getTotalMemory();
			// Used memory scaled to a full circle: 3 GB total with 1 GB free gives 2/3 × 360 = 240
			// degrees.
			angle = (float) (ramTotalPhone - ramAvaliablePhone) / ramTotalPhone * 360f;
			circle = findViewById(R.id.cc_view);
			circle.setCurrentValue(angle);
			((TextView)findViewById(R.id.clean_tv)).setText(intent.getStringExtra("extra_message"));
		} else {
			setContentView(R.layout.clearad_dialog_commom_layout);
			circle = findViewById(R.id.cc_view);
			((TextView)findViewById(R.id.clean_tv)).setText(intent.getStringExtra("extra_message"));
			// Boost mode uses 180 degrees when no angle extra is given; ad-only mode keeps the
			// field's 270 but has no circle.
			angle =  intent.getFloatExtra("extra_angle", 180);
		}

		animRoot = findViewById(R.id.anim_root);

		if(TextUtils.isEmpty(place)){
			place = onlyAd ? "setting" : (chargingAd ? "unlock_screen": "boost");
		}

		if(circle != null){
			circle.setCircleColor(getResources().getColor(R.color.charging_circle_color));
		}
		adContainer = findViewById(R.id.ad_container);
		DisplayMetrics d = new DisplayMetrics();
		boolean clearCenter = intent.getBooleanExtra("center", true);
		getWindowManager().getDefaultDisplay().getMetrics(d);
		// Stretches the window to the full screen width while keeping its height attribute.
		getWindow().setLayout(d.widthPixels, getWindow().getAttributes().height);
		closeView = findViewById(R.id.ad_close_btn);
		if(closeView != null) {
			closeView.setOnClickListener(new CloseClickListener(this));
		}
		// With center set (true by default), both horizontal margins become half the layout's
		// original right margin.
		if(clearCenter){
			ViewGroup.MarginLayoutParams margin = (ViewGroup.MarginLayoutParams) adContainer.getLayoutParams();
			margin.leftMargin = margin.rightMargin / 2;
			margin.rightMargin = margin.leftMargin;
		}
		if (onlyAd && getWindow() != null) {
			WindowManager.LayoutParams wlp = getWindow().getAttributes();
			if (wlp != null) {
				wlp.gravity = Gravity.TOP | Gravity.TOP;
				getWindow().setAttributes(wlp);
			}
		}

		// Read once here; onDestroy stores this value plus one.
		popupCount = PrefHelper.getInstance(this).getInt(PrefHelper.getPrefName(this), "show_popup_ad_times_count",0);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Example: a stored count of 9 is saved as 10 with no prompt; a count of 10 is saved as 11
		// and opens the upgrade dialog, since 10 % 10 is 0. A count of 0 marks the prompt as the
		// first one, and the no_show_popup_prime flag suppresses it entirely.
		if (ad != null && !"interstitial".equals(ad.type)) {
			ad.destroy(this);
			PrefHelper.getInstance(this).putInt(PrefHelper.getPrefName(this), "show_popup_ad_times_count", popupCount + 1);
			if(popupCount % 10 == 0 &&
				 !PrefHelper.getInstance(this).getBoolean(PrefHelper.getPrefName(this), "no_show_popup_prime", false)) {
				if(popupCount == 0) {
					UpgradePrimeDialogActivity.firstPopup = true;
				}
				UpgradePrimeDialogActivity.start(this);
				return;
			}
		} else if(chargingAd){
			if(ad != null && "interstitial".equals(ad.type)){
				Object loadedAd = ad.getAdObject();
				if(loadedAd instanceof InterstitialAd){
					((InterstitialAd) loadedAd).show();
				} else if(loadedAd instanceof com.google.android.gms.ads.InterstitialAd) {
					com.google.android.gms.ads.InterstitialAd ad = (com.google.android.gms.ads.InterstitialAd) loadedAd;
					ad.show();
				}
			}
		}
	}
}

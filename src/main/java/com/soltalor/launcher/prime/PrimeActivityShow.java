/*
 * Shows a purchase screen for a one-time remove-ad product and a yearly subscription, plus a
 * swipeable banner carousel that advances itself. onCreate picks a layout by screen size, fills
 * the price views from prices cached through BillingHelper (or fixed fallbacks), wires the buttons
 * and starts the carousel. When BillingManager reports ready through onBillingReady, product
 * details are queried on one of two paths, and the matching callback rewrites the price views and
 * refreshes the cached prices. Purchase updates set the purchased or subscribed flags in
 * BillingHelper. onDestroy stops the carousel, ends the billing connection and unregisters the
 * failure receiver.
 */
package com.soltalor.launcher.prime;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.Insets;
import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.soltalor.launcher.R;
import com.soltalor.launcher.ToolBarActivity;
import com.soltalor.launcher.ad.billing.BillingHelper;
import com.soltalor.launcher.ad.billing.BillingManager;
import com.soltalor.launcher.util.AppUtil;
import com.midelor.util.CollectionUtils;
import com.midelor.util.ToastUtil;
import com.midelor.util.Utilities;

import java.util.ArrayList;
import java.util.List;

public class PrimeActivityShow extends ToolBarActivity implements View.OnClickListener,
        BillingManager.BillingUpdatesListener, SkuDetailsResponseListener, ProductDetailsResponseListener {

    /**
     * The H1 view both shows the remove-ad price and acts as the button that starts that purchase.
     */
    private TextView removeAdPriceView;
    private TextView yearlyPriceView;
    private TextView subscriptionNoteView;
    private ImageView closeButton;
    private View yearlyButton;
    private RecyclerView bannerList;
    /**
     * Created in initBilling during onCreate; onClick dereferences it without a null check,
     * relying on that order.
     */
    private BillingManager billingManager;
    private BroadcastReceiver purchaseFailReceiver;
    /**
     * Shared by the carousel setup and autoScrollRunnable, which asks it for the page currently
     * snapped into place.
     */
    PagerSnapHelper snapHelper = new PagerSnapHelper();
    /**
     * Advances the carousel one page and wraps: with 7 images, index 6 gives (6 + 1) % 7 = 0, so
     * it returns to the first page, then reposts itself 5000 ms later.
     */
    private Runnable autoScrollRunnable = new Runnable() {
        @Override
        public void run() {
            if (bannerList != null) {
                View curView = snapHelper.findSnapView(bannerList.getLayoutManager());
                int curIndex = bannerList.getChildAdapterPosition(curView);
                int nextIndex = (curIndex + 1) % bannerImages.length;
                bannerList.getLayoutManager().smoothScrollToPosition(bannerList, null, nextIndex);
                bannerList.postDelayed(this, 5000);
            }
        }
    };

    /**
     * Page order of the carousel; its length is both the adapter item count and the wraparound
     * modulus in autoScrollRunnable.
     */
    private int[] bannerImages = {
            R.drawable.z4,
            R.drawable.A4,
            R.drawable.B4,
            R.drawable.C4,
            R.drawable.D4,
            R.drawable.E4,
            R.drawable.F4,
    };

    /**
     * Passes this activity as both context and update listener, then registers a receiver that
     * only reacts to broadcasts from this app, because it is not exported.
     */
    private void initBilling() {
        billingManager = new BillingManager(this, this);
        purchaseFailReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (billingManager != null) {
                    ToastUtil.makeText(PrimeActivityShow.this, "The billing is not available for now in your phone", Toast.LENGTH_LONG).show();
                }
            }
        };
        // The action is the class name joined directly to the suffix, so a sender must build
        // exactly the same string to reach this receiver.
        ContextCompat.registerReceiver(this, purchaseFailReceiver,
                new IntentFilter(getClass().getName() + "com.soltalor.launcher.SEND_PURCHASE_FAIL_INTENT"),
                ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    /**
     * Reads ProductDetails results from the raw list. In-app products set the remove-ad price from
     * their one-time offer; for subscriptions, every pricing phase of every offer is scanned,
     * whatever the product id.
     */
    private void applyQueriedProducts(List inAppProductDetails) {
        for (int i = 0; i < inAppProductDetails.size(); i++) {
            ProductDetails skuDetails = (ProductDetails) inAppProductDetails.get(i);
            if (TextUtils.equals("inapp", skuDetails.getProductType())) {
                ProductDetails.OneTimePurchaseOfferDetails price = skuDetails.getOneTimePurchaseOfferDetails();
                if (price != null) {
                    // Other in-app ids are ignored here.
                    if (TextUtils.equals("s7_launcher_prime_key_remove_ad", skuDetails.getProductId())) {
                        removeAdPriceView.setText(getResources().getString(R.string.D2, price.getFormattedPrice()));
                        // Stored under setYearSubPrice, which onCreate reads back through
                        // getYearSubPrice as the cached remove-ad price.
                        BillingHelper.setYearSubPrice(this, price.getFormattedPrice());
                    }
                }
            } else if (TextUtils.equals("subs", skuDetails.getProductType())) {
                List subscriptionOfferDetails = skuDetails.getSubscriptionOfferDetails();
                if (CollectionUtils.isNotEmpty(subscriptionOfferDetails)) {
                    for (ProductDetails.SubscriptionOfferDetails subscriptionOfferDetail
                            : (List<ProductDetails.SubscriptionOfferDetails>) subscriptionOfferDetails) {
                        List<ProductDetails.PricingPhase> pricingPhaseList =
                                subscriptionOfferDetail.getPricingPhases().getPricingPhaseList();
                        if (CollectionUtils.isNotEmpty(pricingPhaseList)) {
                            for (ProductDetails.PricingPhase pricingPhase : pricingPhaseList) {
                                // P1Y is the ISO 8601 period for one year; each later matching
                                // phase overwrites the text, so the last one found is what stays
                                // shown.
                                if (TextUtils.equals(pricingPhase.getBillingPeriod(), "P1Y")) {
                                    String price = pricingPhase.getFormattedPrice();
                                    yearlyPriceView.setText(getResources().getString(R.string.F2, price));
                                    BillingHelper.saveYearSubPrice(this, price);
                                    // An empty price leaves the note with its earlier text.
                                    if (subscriptionNoteView != null && !TextUtils.isEmpty(price)) {
                                        subscriptionNoteView.setText(getResources()
                                                .getString(R.string.q4, price));
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Any exception from startActivity is swallowed, so a failed launch just does nothing.
     */
    public static void launch(Context context) {
        Intent intent = new Intent(context, PrimeActivityShow.class);
        try {
            context.startActivity(intent);
        } catch (Exception exception) {
        }
    }

    /**
     * Callback of the older SkuDetails path, reached from both querySkuDetails calls in
     * onBillingReady. It matches by SKU id rather than by type and updates views directly, without
     * posting to the UI thread.
     */
    @Override
    public void onSkuDetailsResponse(BillingResult billingResult, List inAppProductDetails) {
        // 0 is the billing OK code; errors and null or empty lists leave the current prices in
        // place.
        if (billingResult.getResponseCode() == 0 && inAppProductDetails != null
                && inAppProductDetails.size() > 0) {
            for (int i = 0; i < inAppProductDetails.size(); i++) {
                SkuDetails skuDetails = (SkuDetails) inAppProductDetails.get(i);
                if (skuDetails != null) {
                    if (TextUtils.equals("s7_launcher_prime_key_remove_ad", skuDetails.getSku())) {
                        removeAdPriceView.setText(getResources().getString(R.string.D2, skuDetails.getPrice()));
                        BillingHelper.setYearSubPrice(this, skuDetails.getPrice());
                    } else if (TextUtils.equals("slauncher_subscript_yearly", skuDetails.getSku())) {
                        String price = skuDetails.getPrice();
                        yearlyPriceView.setText(getResources().getString(R.string.F2, price));
                        BillingHelper.saveYearSubPrice(this, price);
                        if (subscriptionNoteView != null && !TextUtils.isEmpty(price)) {
                            subscriptionNoteView.setText(getResources()
                                    .getString(R.string.q4, price));
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onProductDetailsResponse(BillingResult billingResult, List inAppProductDetails) {
        // Any non-OK result leaves the cached or fallback prices shown; applyQueriedProducts is
        // posted to the UI thread because it touches views.
        if (billingResult.getResponseCode() == 0) {
            runOnUiThread(() -> applyQueriedProducts(inAppProductDetails));
        }
    }

    @Override
    public void applyWindowInsets(View targetView, boolean useBottomInset) {
        // Both parameters are ignored: the listener always goes on the I3 view, and the bottom
        // inset is always applied.
        targetView = findViewById(R.id.I3);
        if (targetView != null) {
            ViewCompat.setOnApplyWindowInsetsListener(
                    targetView,
                    new OnApplyWindowInsetsListener() {
                        @Override
                        public WindowInsetsCompat onApplyWindowInsets(View v, WindowInsetsCompat insets) {
                            Insets statusBarInsets = insets.getInsets(WindowInsetsCompat.Type.statusBars());
                            Insets cutoutInsets = insets.getInsets(WindowInsetsCompat.Type.displayCutout());
                            Insets navInsets = insets.getInsets(WindowInsetsCompat.Type.navigationBars());
                            int bottom = navInsets.bottom;
                            // The close button clears whichever is taller, e.g. status bar 63 px
                            // and cutout 80 px give a top margin of 80.
                            int top = Math.max(statusBarInsets.top, cutoutInsets.top);
                            if (closeButton != null) {
                                ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) closeButton.getLayoutParams();
                                lp.topMargin = top;
                            }
                            // Top padding stays 0 because the top inset is handled by the close
                            // button margin; the insets are returned unconsumed, so child views
                            // still receive them.
                            v.setPadding(navInsets.left, 0, navInsets.right, bottom);
                            return insets;
                        }
                    }
            );
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Empty, so the back key does nothing; only the n0 close button finishes the screen.
     */
    @Override
    public void onBackPressed() {
    }

    @Override
    public void onClick(View v) {
        // H1 buys remove-ad, k6 buys the yearly subscription, and n0 closes; prime users get the
        // E2 toast instead of a purchase flow.
        int id = v.getId();
        if (id == R.id.H1) { //remove ad
            if (AppUtil.isPrimeUser(this)) {
                Toast.makeText(this, R.string.E2, Toast.LENGTH_LONG).show();
                return;
            }
            billingManager.launchPurchaseFlow("s7_launcher_prime_key_remove_ad", "inapp");
        } else if (id == R.id.k6) { //yearly
            if (AppUtil.isPrimeUser(this)) {
                Toast.makeText(this, R.string.E2, Toast.LENGTH_LONG).show();
                return;
            }
            billingManager.launchPurchaseFlow("slauncher_subscript_yearly", "subs");
        } else if (id == R.id.n0) { //back
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DisplayMetrics dm = this.getResources().getDisplayMetrics();
        // Large screens get layout d and the rest get e: 1080x2340 picks d, while 480x1920 picks e
        // because its width is not above 480.
        setContentView(dm.widthPixels > 480 && dm.heightPixels >= 1920
                ? R.layout.d : R.layout.e);

        Utilities.configureWindow(getWindow());
        Utilities.configureSystemBars(getWindow());

        // Runs before the views are looked up.
        initBilling();

        removeAdPriceView = findViewById(R.id.H1);
        yearlyButton = findViewById(R.id.k6);
        yearlyPriceView = findViewById(R.id.m6);
        subscriptionNoteView = findViewById(R.id.l6);

        // Cached yearly price from an earlier query, or the fixed fallback on a first run.
        String yearSubPrice = BillingHelper.getYearSubscriptionPrice(this);
        if (TextUtils.isEmpty(yearSubPrice)) {
            yearSubPrice = "US$11.99";
        }
        if (yearlyPriceView != null) {
            yearlyPriceView.setText(getResources().getString(R.string.F2, yearSubPrice));
        }

        // Reads the remove-ad price stored by setYearSubPrice in the two details callbacks.
        String removeAdPrice = BillingHelper.getYearSubPrice(this);
        if (TextUtils.isEmpty(removeAdPrice)) {
            removeAdPrice = "US$19.99";
        }
        if (removeAdPriceView != null) {
            removeAdPriceView.setText(getResources().getString(R.string.D2, removeAdPrice));
        }

        // yearSubPrice cannot be empty after the fallback, so the note is set whenever the view
        // exists.
        if (subscriptionNoteView != null && !TextUtils.isEmpty(yearSubPrice)) {
            subscriptionNoteView.setText(getResources()
                    .getString(R.string.q4, yearSubPrice));
        }

        // H1, k6, m6 and n0 are dereferenced without null checks, so both layouts must contain
        // them.
        removeAdPriceView.setOnClickListener(this);

        yearlyButton.setOnClickListener(this);
        yearlyPriceView.setSelected(true);

        closeButton = findViewById(R.id.n0);
        closeButton.setOnClickListener(this);

        bannerList = findViewById(R.id.h3);
        if (bannerList != null) {
            bannerList.setAdapter(new Adapter());
            bannerList.setLayoutManager(new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false));

            snapHelper.attachToRecyclerView(bannerList);

            // The first automatic advance comes 2 seconds after creation.
            bannerList.postDelayed(autoScrollRunnable, 2000);

            // Pauses auto-scroll while a drag or settle is in progress, by removing any pending
            // posts of the runnable, and schedules the next advance 5 seconds after the list goes
            // idle.
            bannerList.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                    super.onScrollStateChanged(recyclerView, newState);
                    View view = bannerList;
                    if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                        view.postDelayed(autoScrollRunnable, 5000);
                    } else {
                        view.removeCallbacks(autoScrollRunnable);
                    }
                }
            });

        }
    }

    @Override
    protected void onDestroy() {
        // Stops pending carousel posts so the runnable cannot run after destruction, then ends
        // billing and unregisters the receiver, ignoring any failure from unregistering.
        super.onDestroy();
        if (bannerList != null) {
            bannerList.clearOnScrollListeners();
            bannerList.removeCallbacks(autoScrollRunnable);
        }
        if (billingManager != null) {
            billingManager.endConnection();
        }
        if (purchaseFailReceiver != null) {
            try {
                unregisterReceiver(purchaseFailReceiver);
            } catch (Exception exception) {
            }
        }
    }

    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {
    }

    @Override
    public void onPurchasesUpdated2(List apurchases) {
        //收到购买更新
        if (apurchases != null) {
            // Only purchases whose state is 1 (purchased) count. Any of the four subscription ids marks the user
            // subscribed.
            boolean isSubscribed = false;
            // A purchased remove-ad item returns at once, so setSubscribed is skipped: with
            // [yearly subscription, remove-ad] both purchased, only setPurchased(true) happens. A
            // list with no matching purchases stores subscribed as false, while a null list
            // changes nothing.
            for (int i = 0; i < apurchases.size(); i++) {
                Purchase purchase = (Purchase) apurchases.get(i);
                if (purchase.getPurchaseState() == 1) {
                    ArrayList skus = purchase.getSkus();
                    if (skus.contains("slauncher_subscript_monthly")
                            || skus.contains("slauncher_subscript_half_yearly")
                            || skus.contains("slauncher_subscript_monthly_free_try")
                            || skus.contains("slauncher_subscript_yearly")) {
                        isSubscribed = true;
                    }
                    if (skus.contains("s7_launcher_prime_key_remove_ad")) {
                        BillingHelper.setPurchased(this, true);
                        ToastUtil.makeTextRes(this, R.string.E2, Toast.LENGTH_LONG).show();
                        return;
                    }
                }
            }
            BillingHelper.setSubscribed(this, isSubscribed);
            if (isSubscribed) {
                ToastUtil.makeTextRes(this, R.string.E2, Toast.LENGTH_LONG).show();
            }
        }
    }

    @Override
    public void onBillingReady() {
        // If isInAppSupported is true, the ProductDetails path queries one in-app id and three
        // subscription ids. Otherwise two SkuDetails queries are made; the in-app list also
        // carries the half-yearly and monthly ids, but onSkuDetailsResponse only shows the
        // remove-ad and yearly ones.
        if (billingManager != null) {
            if (billingManager.isInAppSupported()) {
                List inAppIds = new ArrayList();
                inAppIds.add("s7_launcher_prime_key_remove_ad");
                List subIds = new ArrayList<>();
                subIds.add("slauncher_subscript_yearly");
                subIds.add("slauncher_subscript_half_yearly");
                subIds.add("slauncher_subscript_monthly");
                billingManager.queryPurchasesAsync(inAppIds, subIds, this);
            } else {
                List skuList = new ArrayList();
                skuList.add("s7_launcher_prime_key_remove_ad");
                skuList.add("slauncher_subscript_half_yearly");
                skuList.add("slauncher_subscript_monthly");
                billingManager.querySkuDetails("inapp", skuList, this);
                List subsSkuList = new ArrayList();
                subsSkuList.add("slauncher_subscript_yearly");
                billingManager.querySkuDetails("subs", subsSkuList, this);
            }
        }
    }

    /**
     * Supplies one image page per bannerImages entry, and the adapter position indexes that array
     * directly.
     */
    class Adapter extends RecyclerView.Adapter<Holder> {

        private RecyclerView attachedRecyclerView;

        @Override
        public void onBindViewHolder(Holder holder, int position) {
            holder.imageView.setImageResource(bannerImages[position]);
        }

        @Override
        public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
            // The root of layout c1 must be an ImageView, or this cast throws.
            return new PrimeActivityShow.Holder((ImageView) LayoutInflater.from(PrimeActivityShow.this)
                    .inflate(R.layout.c1, parent, false));
        }

        @Override
        public int getItemCount() {
            return bannerImages.length;
        }

        @Override
        public void onAttachedToRecyclerView(RecyclerView recyclerView) {
            super.onAttachedToRecyclerView(recyclerView);
            attachedRecyclerView = recyclerView;
        }
    }

    /**
     * Keeps the page's ImageView so binding can set the image without another lookup.
     */
    class Holder extends RecyclerView.ViewHolder {

        private ImageView imageView;

        Holder(ImageView view) {
            super(view);
            imageView = view;
        }
    }

}

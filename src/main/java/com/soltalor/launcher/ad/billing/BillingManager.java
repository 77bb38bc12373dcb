/*
 * Wraps a BillingClient that connects to the billing service, loads product and SKU details,
 * launches purchase flows and collects the user's purchases for one Activity. The constructor
 * builds the client with this object as its purchase-update listener and starts a connection; a
 * successful setup calls the listener's onBillingReady and then queries existing in-app and
 * subscription purchases. Public query and launch methods go through executeWhenConnected, which
 * runs the work directly when serviceConnected is set and otherwise opens a connection first.
 * Query callbacks refill shared ProductDetails and SkuDetails lists that PurchaseFlowRunnable
 * searches before it falls back to a fresh query. Purchases reported by the client pass through
 * processPurchase, which checks the signature, acknowledges, and appends to the purchases list
 * given to the listener, while failed launches are signalled by a package-scoped broadcast.
 */
package com.soltalor.launcher.ad.billing;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClient.BillingResponseCode;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.PendingPurchasesParams;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.soltalor.launcher.R;
import com.midelor.util.AsynHttpRequest;
import com.midelor.util.CollectionUtils;
import com.midelor.util.ToastUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Implements PurchasesUpdatedListener because the constructor registers this object with the
 * client, so purchase-flow results arrive in onPurchasesUpdated.
 */
public class BillingManager implements PurchasesUpdatedListener {

    public interface ServiceConnectedListener{

    }

    /**
     * Assigned in the constructor and set to null by endConnection; processPurchase,
     * queryAllPurchases and handlePurchases check for null before using it.
     */
    private BillingClient billingClient;
    private Activity activity;
    private final BillingUpdatesListener listener;
    /**
     * Gates the setup-error toast in startServiceConnection and the product checks in
     * handlePurchases; startServiceConnection sets it back to false after any setup result whose
     * runnable is not a PurchaseFlowRunnable.
     */
    private boolean purchaseCheckEnabled;

    /**
     * Returns the Activity as a Context; the broadcast code casts it back to Activity to build the
     * action from its class name.
     */
    public Context getContext(){
        return activity;
    }
    /**
     * Holds every purchase accepted by processPurchase. Entries are only ever added, so the list
     * given to onPurchasesUpdated2 also holds purchases from earlier updates and queries.
     */
    private final List purchases = new ArrayList();
    /**
     * Stays -1 until the first setup result, then holds the response code of the most recent
     * setup.
     */
    private int lastResponseCode = -1;
    private final List pendingPurchases = new ArrayList();
    /**
     * Replaced as a whole, under its own lock, in each in-app callback of queryPurchasesAsync;
     * PurchaseFlowRunnable searches it for the requested product ID.
     */
    private final List inAppPurchases = new ArrayList(); //queried in-app product details
    /**
     * ProductDetails for subscription products, replaced by the subscription callback of
     * queryPurchasesAsync and searched by PurchaseFlowRunnable for any type other than INAPP.
     */
    private final List subsPurchases = new ArrayList();
    /**
     * Set true after an OK setup and false on disconnect; executeWhenConnected reads it to decide
     * whether to reconnect before running work.
     */
    private boolean serviceConnected;
    /**
     * SkuDetails filled by querySkuDetails for INAPP queries; only the SkuDetails launch path,
     * used when isInAppSupported is false, reads it.
     */
    private final List inAppSkuDetails = new ArrayList();
    /**
     * SkuDetails filled by querySkuDetails for SUBS queries; the SkuDetails launch path searches
     * this list before the in-app one.
     */
    private final List subsSkuDetails = new ArrayList();

    /**
     * onBillingReady runs after a successful first setup and before the purchase query starts, and
     * onPurchasesUpdated2 receives the whole accumulated purchases list rather than only the
     * newest batch.
     */
    public interface BillingUpdatesListener {
        void onPurchasesUpdated2(List purchases);
        void onBillingReady();
    }

    /**
     * The older listener form: onBillingEvent when billing is ready, handlePurchases with the
     * verified purchases.
     */
    public interface PurchaseListener {
        void onBillingEvent();
        void handlePurchases(List<Purchase> purchases);
    }

    /**
     * Passes the purchase JSON and signature to Security.verifyPurchase with a fixed key string.
     * An IOException is logged and counted as invalid, so processPurchase then drops the purchase.
     */
    private boolean isSignatureValid(final String signedData, final String signature) {
        try {
            return Security.verifyPurchase(
                    "YOUR_BASE64_ENCODED_PUBLIC_KEY",
                    signedData,
                    signature
            );
        }catch (IOException e) {
            Log.e("BillingManager", "Got an exception trying to validate a purchase: " + e);
            return false;
        }
    }

    /**
     * Checks the signature first and returns without recording anything if it fails. A purchase in
     * the purchased state that is not yet acknowledged gets an acknowledge request whose result is
     * ignored. Every purchase that passes the signature check is recorded, whatever its state; for
     * example, a pending purchase with a valid signature is added to the list but not
     * acknowledged.
     */
    private void processPurchase(Purchase purchase) {
        if (!isSignatureValid(purchase.getOriginalJson(), purchase.getSignature())) {
            new StringBuilder()
                    .append("Got a purchase: ")
                    .append(purchase)
                    .append("; but signature is bad. Skipping...");
            return;
        }
        // State 1 is the purchased state in the billing library, so pending purchases skip
        // acknowledgement.
        if(purchase.getPurchaseState() == 1) {
            if (!purchase.isAcknowledged()) {
                AcknowledgePurchaseParams acknowledgePurchaseParams =
                        AcknowledgePurchaseParams.newBuilder()
                                .setPurchaseToken(purchase.getPurchaseToken())
                                .build();
                // After endConnection the client is null; acknowledgement is then skipped, but the
                // purchase is still added below.
                if(billingClient != null){
                    billingClient.acknowledgePurchase(acknowledgePurchaseParams,new AcknowledgePurchaseResponseListener() {
                        @Override
                        public void onAcknowledgePurchaseResponse(BillingResult result) {
                        }
                    });
                }
            }
        }

        new StringBuilder()
                .append("Got a verified purchase: ")
                .append(purchase);

        purchases.add(purchase);
    }

    /**
     * Building the client enables pending purchases for one-time products and registers this
     * object for purchase updates. Constructing the manager starts the connection at once, so the
     * listener must be ready to receive onBillingReady.
     */
    public BillingManager(Activity activity, BillingUpdatesListener listener) {
        this.activity = activity;
        this.listener = listener;
        // Create the client
        billingClient = BillingClient.newBuilder(activity).enablePendingPurchases(PendingPurchasesParams.newBuilder().enableOneTimeProducts().build()).setListener(this).build();

        // Setup goes through AsynHttpRequest.execute rather than a direct call; once the
        // connection succeeds, startBillingSetup's runnable notifies the listener and then queries
        // purchases.
        AsynHttpRequest.execute(() -> startBillingSetup());
    }

    /**
     * Adapts a PurchaseListener: onBillingReady maps to onBillingEvent, and onPurchasesUpdated2
     * passes the accumulated purchases to handlePurchases.
     */
    public BillingManager(Activity activity, final PurchaseListener listener) {
        this(activity, new BillingUpdatesListener() {
            @Override
            public void onPurchasesUpdated2(List purchases) {
                listener.handlePurchases(purchases);
            }

            @Override
            public void onBillingReady() {
                listener.onBillingEvent();
            }
        });
    }

    /**
     * Carries one launch request so it can run either at once or after a connection finishes;
     * startServiceConnection tells it apart from other runnables by its type.
     */
    private class PurchaseFlowRunnable implements Runnable{

        String sku;
        String type;
        ArrayList<String> oldSkus;

        PurchaseFlowRunnable(String sku, ArrayList<String> oldSkus, String type) {
            this.sku = sku;
            this.oldSkus = oldSkus;
            this.type = type;
        }

        @Override
        public void run() {
            new StringBuilder()
                    .append("Launching in-app purchase flow. Replace old SKU? ")
                    .append(oldSkus != null );
            // Stays -1 when no flow was launched; any value other than OK ends in the failure
            // broadcast.
            int responseCode = -1;
            // Shared by the cache path and the query callback below, which captures it and builds
            // its params from it.
            BillingFlowParams.Builder flowParamsBuilder = BillingFlowParams.newBuilder();
            if(isInAppSupported() ) {
                // If either ProductDetails list has entries, no fresh query is made. A product ID
                // missing from the list that matches the type leaves flowParams null and ends in
                // the failure broadcast.
                if(!inAppPurchases.isEmpty() || !subsPurchases.isEmpty()) {
                    //find the existing product
                    BillingFlowParams.ProductDetailsParams.Builder skuBuilder;
                    BillingFlowParams flowParams = null;

                    // Only INAPP searches the in-app list; any other type string searches the
                    // subscription list.
                    if(TextUtils.equals(type, BillingClient.SkuType.INAPP)){
                        for(int i=0; i<inAppPurchases.size(); i++) {
                            ProductDetails purchase = (ProductDetails) inAppPurchases.get(i);
                            new StringBuilder()
                                    .append("Launching run: ")
                                    .append(purchase.getProductId());
                            // The first matching product wins, and the flow is built with a single
                            // ProductDetailsParams entry.
                            if (TextUtils.equals(sku, purchase.getProductId())) {
                                final ArrayList oldProducts = new ArrayList();
                                skuBuilder = BillingFlowParams.ProductDetailsParams.newBuilder();
                                skuBuilder.setProductDetails(purchase);
                                new StringBuilder()
                                        .append("Launching run: build ")
                                        .append(purchase);
                                oldProducts.add(skuBuilder.build());
                                flowParamsBuilder.setProductDetailsParamsList(oldProducts);
                                flowParams = flowParamsBuilder.build();
                                break;
                            }
                        }
                    }else{
                        //find existed subs product
                        for(int i=0; i<subsPurchases.size(); i++){
                            ProductDetails purchase = (ProductDetails) subsPurchases.get(i);
                            new StringBuilder()
                                    .append("Launching run: ")
                                    .append(purchase.getProductId());
                            if(TextUtils.equals(sku, purchase.getProductId())) {
                                final ArrayList oldProducts = new ArrayList();
                                skuBuilder = BillingFlowParams.ProductDetailsParams.newBuilder();
                                skuBuilder.setProductDetails(purchase);
                                // A subscription flow is given the offer token of the first offer;
                                // with no offers, no token is set.
                                if(CollectionUtils.isNotEmpty(purchase.getSubscriptionOfferDetails())) {
                                    ProductDetails.SubscriptionOfferDetails offer = purchase.getSubscriptionOfferDetails().get(0);
                                    String offerToken = offer.getOfferToken();
                                    skuBuilder.setOfferToken(offerToken);
                                }
                                new StringBuilder()
                                        .append("Launching run: build ")
                                        .append(purchase);
                                oldProducts.add(skuBuilder.build());
                                flowParamsBuilder.setProductDetailsParamsList(oldProducts);
                                flowParams = flowParamsBuilder.build();
                                break;
                            }
                        }
                    }
                    BillingResult result = null;
                    // launchBillingFlow is called only when a cached product matched; otherwise
                    // result stays null.
                    if(flowParams != null) {
                        result = billingClient.launchBillingFlow(activity, flowParams);
                    }


                    // A null result becomes -1, so a missing product is handled the same way as a
                    // failed launch.
                    responseCode = result == null ? -1 : result.getResponseCode();
                    if(responseCode != BillingResponseCode.OK) {
                        // The action is the Activity's fully qualified class name followed
                        // directly by a fixed suffix, with no separator; for a class a.b.Main it
                        // starts with a.b.Main. setPackage limits delivery to the named package.
                        Intent startIntent = new Intent(((Activity) getContext()).getClass().getName() + "com.soltalor.launcher.SEND_PURCHASE_FAIL_INTENT");
                        startIntent.setPackage("com.soltalor.launcher");
                        activity.sendBroadcast(startIntent);
                    }
                }
                else { // not exsited, so try again
                    // Queries the details of just the requested product, typed as INAPP or SUBS.
                    ArrayList<QueryProductDetailsParams.Product> productList = new ArrayList<>();
                    productList.add(QueryProductDetailsParams.Product.newBuilder()
                            .setProductType(TextUtils.equals(type, BillingClient.SkuType.INAPP) ? BillingClient.SkuType.INAPP : BillingClient.SkuType.SUBS)
                            .setProductId(sku)
                            .build());
                    QueryProductDetailsParams queryParams =
                                QueryProductDetailsParams.newBuilder().setProductList(productList).build();
                        billingClient.queryProductDetailsAsync(queryParams, new ProductDetailsResponseListener() {
                            @Override
                            public void onProductDetailsResponse(BillingResult billingResult, List products) {
                                new StringBuilder().append("Launching in-app queryPurchases inApp: response ").append(billingResult.getResponseCode());
                                // With an empty product list no flow is launched and no failure
                                // broadcast is sent; only a launched flow that returns a non-OK
                                // code broadcasts.
                                if(!products.isEmpty()) {
                                    ProductDetails of = (ProductDetails) products.get(0);
                                    ArrayList<BillingFlowParams.ProductDetailsParams> productDetailsParamsList
                                            = new ArrayList<>();

                                    BillingFlowParams.ProductDetailsParams.Builder productItemParamBuilder
                                            = BillingFlowParams.ProductDetailsParams.newBuilder()
                                            .setProductDetails(of);
                                    // Only SUBS products get an offer token, taken from the first
                                    // offer when any exist.
                                    if (TextUtils.equals(BillingClient.SkuType.SUBS, of.getProductType())) {
                                        List<ProductDetails.SubscriptionOfferDetails> offers = of.getSubscriptionOfferDetails();
                                        if (CollectionUtils.isNotEmpty(offers)){
                                            ProductDetails.SubscriptionOfferDetails offer = offers.get(0);
                                            String offerToken = offer.getOfferToken();
                                            productItemParamBuilder.setOfferToken(offerToken);
                                        }
                                    }
                                    productDetailsParamsList.add(productItemParamBuilder.build());
                                    flowParamsBuilder.setProductDetailsParamsList(productDetailsParamsList);

                                    BillingResult result = billingClient.launchBillingFlow(activity, flowParamsBuilder.build());
                                    int responseCode = result.getResponseCode();
                                    new StringBuilder().append("run: launchBillingFlow ").append(responseCode);
                                    if(responseCode != BillingResponseCode.OK) {
                                        Intent startIntent = new Intent(((Activity) getContext()).getClass().getName() + "com.soltalor.launcher.SEND_PURCHASE_FAIL_INTENT").setPackage("com.soltalor.launcher");
                                        activity.sendBroadcast(startIntent);
                                    }
                                }
                            }
                        });


                }
            }else{
                // Searches the subscription cache whenever it has entries and the in-app cache
                // only when the subscription cache is empty. For example, with both caches filled,
                // an in-app ID misses the subscription search, so skuDetails stays null and a
                // query follows.
                SkuDetails skuDetails = null;
                BillingFlowParams flowParams = null;
                if(subsSkuDetails.size() > 0){
                    synchronized (subsSkuDetails) {
                        for(int i=0; i<subsSkuDetails.size(); i++) {
                            if (TextUtils.equals(sku, ((SkuDetails) subsSkuDetails.get(i)).getSku())) {
                                flowParamsBuilder.setSkuDetails((SkuDetails) subsSkuDetails.get(i));
                                flowParams = flowParamsBuilder.build();
                                skuDetails = (SkuDetails) subsSkuDetails.get(i);
                                break;
                            }
                        }
                    }
                }else if(inAppSkuDetails.size() > 0){
                    synchronized (inAppSkuDetails) {
                        for(int i=0; i<inAppSkuDetails.size(); i++) {
                            if (TextUtils.equals(sku, ((SkuDetails) inAppSkuDetails.get(i)).getSku())) {
                                flowParamsBuilder.setSkuDetails((SkuDetails) inAppSkuDetails.get(i));
                                flowParams = flowParamsBuilder.build();
                                skuDetails = (SkuDetails) inAppSkuDetails.get(i);
                                break;
                            }
                        }
                    }
                }

                // A cache miss queries details for this one ID, using the caller's type. The
                // callback launches only when the first result has the same ID, and any other
                // outcome broadcasts failure. The return keeps the cached-launch code below from
                // running.
                if(skuDetails == null) {
                    //get skuDetails first
                    SkuDetailsParams.Builder skuDetailsParamsBuilder =  SkuDetailsParams.newBuilder();
                    List<String> skuList = new ArrayList<>();
                    skuList.add(sku);
                    skuDetailsParamsBuilder.setSkusList(skuList).setType(type);
                    billingClient.querySkuDetailsAsync(skuDetailsParamsBuilder.build(),new SkuDetailsResponseListener() {
                        @Override
                        public void onSkuDetailsResponse(BillingResult result, List list) {
                            new StringBuilder().append("onSkuDetailsResponse: ").append(result.getResponseCode());
                            if (result.getResponseCode() == BillingResponseCode.OK && list != null) {
                                if (list.size() > 0) {
                                    SkuDetails skuDetails = (SkuDetails) list.get(0);
                                    if(TextUtils.equals(sku, skuDetails.getSku())) {
                                        BillingFlowParams flowParams = BillingFlowParams.newBuilder().setSkuDetails(skuDetails).build();
                                        BillingResult resultNew = billingClient.launchBillingFlow(activity, flowParams);
                                        // 0 is the OK response code; only a successful launch
                                        // skips the failure broadcast.
                                        if (resultNew.getResponseCode() == 0) {
                                            return;
                                        }
                                    }
                                }
                            }
                            Intent startIntent = new Intent(((Activity) getContext()).getClass().getName() + "com.soltalor.launcher.SEND_PURCHASE_FAIL_INTENT").setPackage("com.soltalor.launcher");
                            activity.sendBroadcast(startIntent);
                        }
                    });
                    return;
                }

                // Launches with the cached details; a non-OK code falls through to the broadcast
                // below.
                if(skuDetails != null) {
                    // Launch the billing flow

                    BillingResult result = billingClient.launchBillingFlow(activity, flowParams);
                    new StringBuilder().append("run: launchBillingFlow ").append(result.getResponseCode());
                    if(result.getResponseCode() == 0) {
                        return;
                    }
                }
                Intent startIntent = new Intent(((Activity) getContext()).getClass().getName() + "com.soltalor.launcher.SEND_PURCHASE_FAIL_INTENT").setPackage("com.soltalor.launcher");
                activity.sendBroadcast(startIntent);
            }
        }
    }

    /**
     * Runs only after a successful setup, and notifies the listener before starting the purchase
     * query, so onBillingReady comes before any purchase update from that query.
     */
    private void startBillingSetup() {
        startServiceConnection(new Runnable() {
            @Override
            public void run() {
                listener.onBillingReady();
                queryAllPurchases();
            }
        });
    }

    /**
     * Relies on the cached flag rather than asking the client. When the flag is false, a new
     * connection is started and the runnable runs only if that setup returns OK.
     */
    private void executeWhenConnected(Runnable runnable){
        if(serviceConnected) {
            runnable.run();
        }else{
            startServiceConnection(runnable);
        }
    }

    /**
     * On an OK setup this sets serviceConnected and runs executeOnSuccess synchronously inside the
     * callback. The response code is then saved in lastResponseCode whatever its value.
     */
    public void startServiceConnection(Runnable executeOnSuccess) {
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                int responseCode = billingResult.getResponseCode();
                new StringBuilder()
                        .append("Setup finished. Response code: ")
                        .append(responseCode);

                if (responseCode == BillingResponseCode.OK) {
                    serviceConnected = true;
                    if (executeOnSuccess != null) {
                        executeOnSuccess.run();
                    }
                }

                if(executeOnSuccess instanceof PurchaseFlowRunnable) {
                    if (activity != null) {
                        Intent startIntent = new Intent(((Activity) getContext()).getClass().getName() + "com.soltalor.launcher.SEND_PURCHASE_FAIL_INTENT");
                        startIntent.setPackage("com.soltalor.launcher");
                        activity.sendBroadcast(startIntent);
                    }
                }else{
                    // Shows the toast only while purchaseCheckEnabled is set and an Activity
                    // exists; codes not listed in the switch keep the default text.
                    if (purchaseCheckEnabled && activity != null) {
                        String extra = "unknown error";
                        switch (responseCode) {
                            case BillingResponseCode.SERVICE_UNAVAILABLE:
                                extra = "SERVICE_UNAVAILABLE";
                                break;
                            case BillingResponseCode.BILLING_UNAVAILABLE:
                                extra = "BILLING_UNAVAILABLE";
                                break;
                            case BillingResponseCode.ITEM_UNAVAILABLE:
                                extra = "ITEM_UNAVAILABLE";
                                break;
                            case BillingResponseCode.DEVELOPER_ERROR:
                                extra = "DEVELOPER_ERROR";
                                break;
                            case BillingResponseCode.ITEM_ALREADY_OWNED:
                                extra = "ITEM_ALREADY_OWNED";
                                break;
                            case BillingResponseCode.ITEM_NOT_OWNED:
                                extra = "ITEM_NOT_OWNED";
                                break;
                            case BillingResponseCode.FEATURE_NOT_SUPPORTED:
                                extra = "FEATURE_NOT_SUPPORTED";
                                break;
                        }

                        ToastUtil.makeText(activity, activity.getResources().getString(R.string.billing_setup_error,extra), Toast.LENGTH_LONG).show();
                    }
                    purchaseCheckEnabled = false;
                }
                lastResponseCode = responseCode;
            }

            @Override
            public void onBillingServiceDisconnected() {
                // Only clears the flag, so the next call through executeWhenConnected opens a new
                // connection.
                serviceConnected = false;
            }
        }); // startServiceConnection
    }

    @Override
    public void onPurchasesUpdated(BillingResult result, List purchases) {
        int responseCode = result.getResponseCode();
        if(responseCode == BillingResponseCode.OK) {
            if (purchases != null) {
                for (Purchase purchase : (List<Purchase>) purchases) {
                    processPurchase(purchase);
                }
            }
            listener.onPurchasesUpdated2(this.purchases);
        }else if(responseCode == BillingResponseCode.USER_CANCELED){}
        else{
            new StringBuilder()
                    .append("onPurchasesUpdated() got unknown resultCode: ")
                    .append(responseCode);
        }
    }

    /**
     * Passes a fixed feature string to isFeatureSupported and returns true only for OK;
     * PurchaseFlowRunnable uses the answer to choose between ProductDetails and SkuDetails.
     */
    public boolean isInAppSupported() {
        int responseCode = billingClient.isFeatureSupported("fff").getResponseCode();
        if (responseCode != BillingResponseCode.OK) {
            new StringBuilder()
                    .append("areProductsDetailsSupported() got an error response: ")
                    .append(responseCode);
        }
        return responseCode == BillingResponseCode.OK;
    }

    /**
     * Returns true only for OK; queryPurchasesAsync and queryAllPurchases skip subscription
     * queries when it is false.
     */
    public boolean isSubscriptionSupported() {
        int responseCode = billingClient.isFeatureSupported(BillingClient.FeatureType.SUBSCRIPTIONS).getResponseCode();
        if (responseCode != BillingResponseCode.OK) {
            new StringBuilder()
                    .append("areSubscriptionsSupported() got an error response: ")
                    .append(responseCode);
        }
        return responseCode == BillingResponseCode.OK;
    }

    /**
     * Ends and clears the client only when it reports ready; a client that is not ready is left as
     * it is and stays non-null.
     */
    public void endConnection() {
        if (billingClient != null && billingClient.isReady()) {
            billingClient.endConnection();
            billingClient = null;
        }
    }

    /**
     * Same as launchPurchaseFlowWithOldSkus with null old SKUs.
     */
    public void launchPurchaseFlow(String sku,String type){
        launchPurchaseFlowWithOldSkus(sku,null,type);
    }

    /**
     * Queues the launch through executeWhenConnected, so without a live connection the flow starts
     * only after a successful setup.
     */
    public void launchPurchaseFlowWithOldSkus(String sku, ArrayList<String> oldSkus, String type){
        executeWhenConnected(new PurchaseFlowRunnable(sku,oldSkus,type));
    }

    /**
     * The caller's listener is called first with the raw result. After that, a non-empty list
     * replaces the SkuDetails cache for INAPP or SUBS. Empty or null results leave the cache
     * unchanged, and other type strings are never cached.
     */
    public void querySkuDetails(final String type, final List<String> skuList, final SkuDetailsResponseListener l) {
        executeWhenConnected(new Runnable() {
            @Override
            public void run() {
                SkuDetailsParams.Builder s = SkuDetailsParams.newBuilder();
                s.setSkusList(skuList).setType(type);
                billingClient.querySkuDetailsAsync(s.build(), new SkuDetailsResponseListener() {
                    @Override
                    public void onSkuDetailsResponse(BillingResult result, List list) {
                        new StringBuilder().append("onSkuDetailsResponse: 1 result ").append(result.getResponseCode());
                        l.onSkuDetailsResponse(result,list);
                        if(CollectionUtils.isNotEmpty(list)){
                            if(TextUtils.equals(type, BillingClient.SkuType.INAPP)){
                                synchronized (inAppSkuDetails) {
                                    inAppSkuDetails.clear();
                                    inAppSkuDetails.addAll(list);
                                }
                            }else if(TextUtils.equals(type, BillingClient.SkuType.SUBS)){
                                synchronized (subsSkuDetails) {
                                    subsSkuDetails.clear();
                                    subsSkuDetails.addAll(list);
                                }
                            }
                        }
                    }
                });
            }
        });
    }

    /**
     * Despite its name this fetches ProductDetails, not purchases. The in-app and subscription
     * queries are separate, so l may be called twice, once per type. Both ID lists must be
     * non-null, and an empty list skips its query. The subscription query also needs
     * isSubscriptionSupported.
     */
    public void queryPurchasesAsync(List<String> inAppSkuList, List<String> subsSkuList, ProductDetailsResponseListener l){
        executeWhenConnected(new Runnable() {
            @Override
            public void run() {
                if(!inAppSkuList.isEmpty()) {
                    ArrayList<QueryProductDetailsParams.Product> productList = new ArrayList<>();
                    for(int i=0; i< inAppSkuList.size(); i++) {
                        productList.add(QueryProductDetailsParams.Product.newBuilder()
                                .setProductType(BillingClient.SkuType.INAPP)
                                .setProductId(inAppSkuList.get(i))
                                .build());
                    }
                    QueryProductDetailsParams queryParams =
                            QueryProductDetailsParams.newBuilder().setProductList(productList).build();
                    billingClient.queryProductDetailsAsync(queryParams, new ProductDetailsResponseListener() {
                        @Override
                        public void onProductDetailsResponse(BillingResult billingResult, List list) {
                            new StringBuilder().append("queryPurchases inApp: response ").append(billingResult.getResponseCode());
                            synchronized (inAppPurchases) {
                                // Each response replaces the whole in-app list, so products left
                                // out of this query drop out of the cache PurchaseFlowRunnable
                                // searches.
                                inAppPurchases.clear();
                                inAppPurchases.addAll(list);
                            }
                            l.onProductDetailsResponse(billingResult,list);
                        }
                    });
                }

                if(!subsSkuList.isEmpty() && isSubscriptionSupported()) {
                    ArrayList<QueryProductDetailsParams.Product> productList = new ArrayList<>();
                    for(int i=0; i< subsSkuList.size(); i++) {
                        productList.add(QueryProductDetailsParams.Product.newBuilder()
                                .setProductType(BillingClient.SkuType.SUBS)
                                .setProductId(subsSkuList.get(i))
                                .build());
                    }
                    QueryProductDetailsParams queryParams =
                            QueryProductDetailsParams.newBuilder().setProductList(productList).build();
                    billingClient.queryProductDetailsAsync(queryParams, new ProductDetailsResponseListener() {
                        @Override
                        public void onProductDetailsResponse(BillingResult billingResult, List list) {
                            new StringBuilder().append("queryPurchases Sub: response ").append(billingResult.getResponseCode());
                            synchronized (subsPurchases) {
                                // Each response replaces the subscription list in the same way,
                                // before the caller's listener runs.
                                subsPurchases.clear();
                                subsPurchases.addAll(list);
                            }
                            l.onProductDetailsResponse(billingResult,list);
                        }
                    });
                }
            }
        });
    }

    /**
     * Queries owned INAPP purchases and, when subscriptions are supported, SUBS purchases. Each
     * response goes to handlePurchases on its own, so processing may happen twice.
     */
    public void queryAllPurchases() {
        executeWhenConnected(new Runnable() {
            @Override
            public void run() {
                // The check runs when the runnable executes, which can be after a delayed
                // connection, so a client cleared by endConnection in between is caught here.
                if(billingClient == null){
                    return;
                }
                // Query purchases of in-app products.
                QueryPurchasesParams queryPurchaseRequestInApp =
                        QueryPurchasesParams.newBuilder().setProductType(BillingClient.SkuType.INAPP).build();
                billingClient.queryPurchasesAsync(queryPurchaseRequestInApp, new PurchasesResponseListener() {
                    @Override
                    public void onQueryPurchasesResponse(BillingResult billingResult2,
                                  List list2) {
                        handlePurchases(billingResult2, list2);
                    }
                });
                if(isSubscriptionSupported()) {
                    // Query purchases of subscription products.
                    QueryPurchasesParams queryPurchaseRequestSubs =
                            QueryPurchasesParams.newBuilder().setProductType(BillingClient.SkuType.SUBS).build();
                    billingClient.queryPurchasesAsync(queryPurchaseRequestSubs, new PurchasesResponseListener() {
                        @Override
                        public void onQueryPurchasesResponse(BillingResult billingResult2,
                                      List list2) {
                            handlePurchases(billingResult2, list2);
                        }
                    });
                }
            }
        });
    }

    // Handles the result of a purchases query.
    private void handlePurchases(BillingResult result, List list) {
        // A null client or a non-OK code drops the response. Otherwise it goes through
        // onPurchasesUpdated, so query results get the same signature check, acknowledgement and
        // listener call as live purchase updates.
        if(billingClient == null || result.getResponseCode() != BillingResponseCode.OK){
            new StringBuilder().append( "Billing client was null or result code (")
                    .append(result.getResponseCode())
                    .append(") was bad - quitting");
            return;
        }
        onPurchasesUpdated(result, list);
        if (purchaseCheckEnabled && activity != null) {
            // Scans the raw query list rather than only signature-verified purchases, and acts on
            // purchased, acknowledged entries. The remove-ad product sets the purchased flag and
            // ends the scan, while the yearly subscription sets the subscribed flag and keeps
            // scanning. For example, a list of [subscription, remove-ad] sets both flags and shows
            // two toasts.
            for (int i = 0; i < list.size(); i++) {
                Purchase purchase = (Purchase) list.get(i);
                // If state is purchased = 1 AND has been acknowledged
                if (purchase.getPurchaseState() == 1) {
                    if (purchase.isAcknowledged()) {
                        if (purchase.getProducts().contains("s7_launcher_prime_key_remove_ad")) {
                            BillingHelper.setPurchased(activity, true);
                            Toast.makeText(activity, R.string.purchase_success, Toast.LENGTH_LONG).show();
                            return;
                        }else if (purchase.getProducts().contains("slauncher_subscript_yearly")) {
                            BillingHelper.setSubscribed(activity, true);
                            Toast.makeText(activity, R.string.purchase_success, Toast.LENGTH_LONG).show();
                        }
                    }
                }
            }
        }

    }

}

/*
 * Runs an upgrade screen that shows an image carousel, two tabs (prime and basic) and a purchase
 * button, and keeps PrimeStatus in step with the store. onCreate registers a finish broadcast
 * receiver, sets up billingHelper and asks billingClient about five product ids, with this
 * activity as the listener. The inventory callback sets PrimeStatus true when any of those
 * products is owned and false otherwise, while the purchase callback can only set it true. The
 * selected tab decides which purchase listener the button hands to billingHelper. onDestroy
 * unregisters the receiver and releases both billing objects.
 */
package com.soltalor.launcher.prime;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import com.soltalor.launcher.LauncherApplication;
import com.soltalor.launcher.ad.billing.BillingErrorHandler;
import com.soltalor.launcher.ad.billing.PrimeStatus;
import com.soltalor.launcher.util.AppUtils;
import com.umeng.analytics.MobclickAgent;

import org.b.a.a.ak;
import org.b.a.a.bh;
import org.b.a.a.bi;
import org.b.a.a.bj;
import org.b.a.a.bk;
import org.b.a.a.bl;
import org.b.a.a.bw;
import org.b.a.a.ch;

@Deprecated
public class PrimeActivity extends AppCompatActivity implements
        View.OnClickListener, bi,
        ch {

    /**
     * Built while the activity object is constructed, before onCreate, so
     * LauncherApplication.getInstance() must already return the application here.
     */
    final org.b.a.a.a_2 billingHelper = ak.a(this, LauncherApplication.getInstance().getBilling());
    ViewPager viewPager;
    int currentPage;
    /**
     * Handed in this order to PrimePagerAdapter, giving four carousel pages.
     */
    int[] pageImageIds = {2131165909, 2131165919, 2131165924, 2131165917};
    boolean initialized = false;
    Handler handler = new Handler();
    Runnable delayedTask = new DelayedTask(this);
    private bh billingClient;
    private PrimePagerAdapter pagerAdapter;
    /**
     * Starts true, and setTabSelected returns early when the value is unchanged, so the onCreate
     * call with this value leaves the tab views as they were inflated.
     */
    private boolean isPrimeSelected = true;
    private View primeTabView;
    private View basicTabView;
    private TextView primeTabText;
    private TextView basicTabText;
    private TextView purchaseButton;
    private BroadcastReceiver finishReceiver = new FinishReceiver(this);
    private LinearLayout indicatorLayout;
    /**
     * The selected tab gets the purple 0xFF9D5FFF text and the other gets grey 0xFF666666, and the
     * button text is swapped as well. The flag stored at the end later decides which purchase
     * listener onClick uses.
     */
    private void setTabSelected(boolean isPrime) {
        if (this.isPrimeSelected == isPrime) {
            return;
        }

        if (isPrime) {
            primeTabView.setBackgroundResource(2131165911);
            basicTabView.setBackgroundResource(2131165914);
            primeTabText.setTextColor(0xFF9D5FFF);
            basicTabText.setTextColor(0xFF666666);
            purchaseButton.setText(2131755647);
        } else {
            primeTabView.setBackgroundResource(2131165912);
            basicTabView.setBackgroundResource(2131165913);
            primeTabText.setTextColor(0xFF666666);
            basicTabText.setTextColor(0xFF9D5FFF);
            purchaseButton.setText(2131755653);
        }
        // Stored only after the views are restyled, so the early-return check always compares
        // against what is on screen.
        this.isPrimeSelected = isPrime;
    }

    static void noOp() {
    }

    @Override
    public final void a(int responseCode, Exception ex) {
        BillingErrorHandler.onBillingError(this);
    }

    @Override
    public final void a(Object purchase) {
        // A field a that matches any of the five product ids sets prime. A purchase with no match
        // leaves the stored status as it is, so this callback never clears prime.
        bw tempPurchase = (bw) purchase;
        if (TextUtils.equals("s7_launcher_prime_key_remove_ad", tempPurchase.a) ||
                TextUtils.equals("slauncher_subscript_yearly", tempPurchase.a) ||
                TextUtils.equals("slauncher_subscript_monthly_free_try", tempPurchase.a) ||
                TextUtils.equals("slauncher_subscript_monthly", tempPurchase.a) ||
                TextUtils.equals("slauncher_subscript_half_yearly", tempPurchase.a)) {

            PrimeStatus.setPrime(this, true);
        }
    }

    @Override
    public final void a(bk purchases) {
        // The in-app remove-ad key is checked first, then the four subscriptions. For example, if
        // only the monthly subscription is owned, the in-app check fails, the subscription check
        // passes and prime is set true. Owning none of them sets it false.
        bj query_sub_purchases = purchases.a("subs");
        bj query_inapp_purchases = purchases.a("inapp");

        if (query_inapp_purchases.a("s7_launcher_prime_key_remove_ad")) {
            PrimeStatus.setPrime(this, true);
            return;
        } else if (query_sub_purchases.a("slauncher_subscript_half_yearly") ||
                query_sub_purchases.a("slauncher_subscript_monthly") ||
                query_sub_purchases.a("slauncher_subscript_monthly_free_try") ||
                query_sub_purchases.a("slauncher_subscript_yearly")) {

            PrimeStatus.setPrime(this, true);
            return;
        }
        PrimeStatus.setPrime(this, false);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result is forwarded, whatever its request code.
        billingHelper.a(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {
        // The tab and purchase ids here are the same ones onCreate gives to primeTabView,
        // basicTabView and purchaseButton.
        int id = v.getId();
        switch (id) {
            case 2131230820:
                finish();
                break;
            case 2131231095:
                // Shows a long toast and returns before billingHelper is called.
                if (AppUtils.isPurchaseUnavailable(this)) {
                    Toast.makeText(this, 2131755659, Toast.LENGTH_LONG).show();
                    return;
                } else if (this.isPrimeSelected) {
                    this.billingHelper.a(new PrimePurchaseListener(this));
                } else {
                    this.billingHelper.a(new BasicPurchaseListener(this));
                }
                break;
            case 2131231360:
                setTabSelected(true);
                break;
            case 2131231766:
                setTabSelected(false);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Android requires window features to be requested before setContentView adds content.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.setContentView(2131427368);

        IntentFilter intentFilter = new IntentFilter();
        // The receiver registered here is unregistered in onDestroy.
        intentFilter.addAction("receiver_finish");
        registerReceiver(finishReceiver, intentFilter);

        Window window = this.getWindow();
        window.setBackgroundDrawable(null);

        // billingHelper is called in this order, and the object returned by c() is kept as
        // billingClient so onDestroy can release it.
        billingHelper.b();
        billingHelper.a(this);
        billingClient = billingHelper.c();
        // These are the same four "subs" ids and one "inapp" id that both purchase callbacks
        // check.
        bl params1 = bl.b().c()
                .a("subs", "slauncher_subscript_half_yearly")
                .a("subs", "slauncher_subscript_yearly")
                .a("subs", "slauncher_subscript_monthly")
                .a("subs", "slauncher_subscript_monthly_free_try")
                .a("inapp", "s7_launcher_prime_key_remove_ad");
        billingClient.a(params1, this);

        findViewById(2131231260);
        indicatorLayout = (LinearLayout) findViewById(2131231004);

        primeTabView = findViewById(2131231360);
        primeTabText = (TextView) findViewById(2131231361);

        basicTabView = findViewById(2131231766);
        basicTabText = (TextView) findViewById(2131231767);

        purchaseButton = (TextView) findViewById(2131231095);

        setTabSelected(isPrimeSelected);

        viewPager = (ViewPager) findViewById(2131231724);
        pagerAdapter = new PrimePagerAdapter(this, pageImageIds);
        PageIndicatorListener listener = new PageIndicatorListener(this, indicatorLayout);
        viewPager.b();
        viewPager.d(20);
        viewPager.a(pagerAdapter);
        viewPager.b(0);
        // A missing "flag" extra gives 0, so the pager stays on page 0. Any other value moves the
        // pager to that index and passes the same index to the indicator listener, so both start
        // on the same page.
        int i = getIntent().getIntExtra("flag", 0);
        if (i != 0) {
            viewPager.b(i);
            listener.a(i);
        }
        viewPager.b(listener);

        viewPager.setOnTouchListener(new PagerTouchListener(this));

        primeTabView.setOnClickListener(this);
        basicTabView.setOnClickListener(this);

        purchaseButton.setOnClickListener(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (finishReceiver != null) {
            unregisterReceiver(finishReceiver);
        }
        // billingClient is still null if onCreate stopped before it was assigned. In that case
        // only billingHelper.d() runs.
        bh client = billingClient;
        if (client != null) {
            client.a();
        }
        billingHelper.d();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back finishes the screen at once and consumes the event. Other keys go to the default
        // handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Paired with the onResume call so the analytics agent counts time only while the screen
        // is in the foreground.
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }
}

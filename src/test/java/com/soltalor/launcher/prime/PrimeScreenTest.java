/*
 * Opens PrimeActivityShow where billing cannot connect and runs the main looper's posted work. It
 * checks that two price texts show the fallback prices, and that clicking each of two offers
 * toasts the billing-unavailable message without making the user prime or closing the screen.
 */
package com.soltalor.launcher.prime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.soltalor.launcher.R;
import com.soltalor.launcher.util.AppUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The prime screen on a fresh install, where Play billing is not available. */
@RunWith(RobolectricTestRunner.class)
public class PrimeScreenTest {

    @Test
    public void showsBothOffersAtTheFallbackPricesAndATapOnEitherReportsBillingUnavailable() {
        PrimeActivityShow activity = Robolectric.buildActivity(PrimeActivityShow.class).setup().get();
        // Running the posted work lets the screen fill in its texts before they are read.
        shadowOf(Looper.getMainLooper()).idle();

        TextView removeAd = activity.findViewById(R.id.H1);
        TextView yearly = activity.findViewById(R.id.m6);
        assertTrue(removeAd.getText().toString().contains("US$19.99"));
        assertTrue(yearly.getText().toString().contains("US$11.99"));

        // The first click target is the same view that shows the remove-ad price. The second is a
        // different view from the one showing the yearly price.
        for (int offer : new int[] {R.id.H1, R.id.k6}) {
            // Without the reset, the second assertion could pass on the first click's toast even
            // if the second click showed none.
            ShadowToast.reset();
            activity.findViewById(offer).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals("The billing is not available for now in your phone",
                    ShadowToast.getTextOfLatestToast());
        }
        assertFalse(AppUtil.isPrimeUser(activity));
        assertFalse(activity.isFinishing());
    }
}

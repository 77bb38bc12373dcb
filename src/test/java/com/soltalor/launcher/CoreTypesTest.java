package com.soltalor.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.ComponentName;
import android.content.Context;

import com.midelor.AppInfo;
import com.midelor.IconCache;
import com.midelor.InvariantDeviceProfile;
import com.midelor.compat.LauncherActivityInfoCompat;
import com.midelor.compat.LauncherAppsCompat;
import com.midelor.compat.UserHandleCompat;
import com.midelor.util.ComponentKey;
import com.soltalor.launcher.ad.billing.BillingHelper;
import com.soltalor.launcher.util.AppUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/** The shared model and rules the jobs rest on. */
@RunWith(RobolectricTestRunner.class)
public class CoreTypesTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void componentKeysAreEqualByComponentAndUserAndSurviveFlattening() {
        ComponentName a = new ComponentName("com.example.a", "com.example.a.Main");
        UserHandleCompat me = UserHandleCompat.myUserHandle();
        ComponentKey key = new ComponentKey(a, me);
        assertEquals(key, new com.midelor.compat.ComponentKey(a, me));
        assertEquals(key.hashCode(), new ComponentKey(a, UserHandleCompat.myUserHandle()).hashCode());
        assertNotEquals(key, new ComponentKey(new ComponentName("com.example.a", "Other"), me));
        assertEquals(key, new ComponentKey(context, key.flattenToString(context)));
    }

    @Test
    public void appInfoIsBuiltFromALauncherActivityInfo() {
        ComponentName component = TestApps.install(context, "com.example.camera", "Camera");
        List<LauncherActivityInfoCompat> list = LauncherAppsCompat.getInstance(context)
                .getActivityList("com.example.camera", UserHandleCompat.myUserHandle());
        assertEquals(1, list.size());
        IconCache iconCache = new IconCache(context, new InvariantDeviceProfile(context));
        AppInfo app = new AppInfo(context, list.get(0), UserHandleCompat.myUserHandle(), iconCache);
        assertEquals(component, app.componentName);
        assertEquals("Camera", app.title.toString());
        assertEquals(component, app.getIntent().getComponent());
        assertNotNull(app.iconBitmap);
        assertEquals(new ComponentKey(component, UserHandleCompat.myUserHandle()), app.toComponentKey());
    }

    @Test
    public void primeIsOffOnAFreshInstallAndFollowsTheStoredPurchaseFlags() {
        assertFalse(AppUtil.isPrimeUser(context));
        assertFalse(AppUtil.isPrime(context));
        BillingHelper.setSubscribed(context, true);
        assertTrue(AppUtil.isPrimeUnlocked(context));
        BillingHelper.setSubscribed(context, false);
        assertFalse(AppUtil.isPrimeUser(context));
        BillingHelper.setPurchased(context, true);
        assertTrue(AppUtil.isPrimeUser(context));
    }
}

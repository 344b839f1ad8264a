/*
 * Drives NativeAdsActivity under Robolectric against an in-process billing service registered for
 * the Play Store's bind intent. Each test calls an activity method, then reads the next native
 * callback that ShadowGamePurchaseService queued, checking its name and result code. Buying runs
 * in two steps: the activity launches an intent sender with request code 1001, then the test feeds
 * the result back through onActivityResult using the Intent that store.pay returns. The store
 * starts empty in each test, and only addProduct and pay change what it answers.
 */
package com.seldatia.truckfarmdemo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;

import com.seldatia.truckfarmdemo.stubs.PlayStoreBillingService;
import com.seldatia.truckfarmdemo.stubs.ShadowGamePurchaseService;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class NativeAdsActivityTest {

    /**
     * The bind action the activity must use; launchApp registers the service under it and start()
     * checks it.
     */
    private static final String BIND = "com.android.vending.billing.InAppBillingService.BIND";

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * JUnit makes a new instance per test, so each test gets a store with no products and no owned
     * purchases.
     */
    private final PlayStoreBillingService store = new PlayStoreBillingService(app);
    private ActivityController<NativeAdsActivity> controller;
    private NativeAdsActivity activity;

    /** Starts the app as Android does, with the Play Store's billing service on the phone. */
    @Before
    public void launchApp() {
        // Without this mapping, binding to com.android.vending yields no service, and start()
        // would fail its assertSame on mService.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                new Intent(BIND).setPackage("com.android.vending"),
                new ComponentName("com.android.vending", "InAppBillingService"), store);
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // setup() runs the activity through create, start and resume, so a test begins with a
        // resumed activity that has already asked to bind.
        controller = Robolectric.buildActivity(NativeAdsActivity.class, launch).setup();
        activity = controller.get();
    }

    @Test
    public void start() {
        assertEquals(new ComponentName(app, NativeAdsActivity.class),
                activity.getIntent().getComponent());
        assertTrue(activity.isResumed());
        assertTrue(activity.interstitial.getAdListener() != null);
        // The first service the app started is the billing bind, whose package must be
        // com.android.vending.
        Intent bind = shadowOf(app).getNextStartedService();
        assertEquals(BIND, bind.getAction());
        assertEquals("com.android.vending", bind.getPackage());
        assertSame(store, activity.mPurchaseService.mService);
    }

    @Test
    public void productDetails() throws Exception {
        store.addProduct("tractor", "$0.99");
        store.addProduct("barn", "$1.99");
        activity.getSkuDetails();
        Purchase[] products = (Purchase[]) next("onGetSkuDetails", 0);
        // The store keeps products in the order they were added, so tractor comes before barn.
        assertEquals(2, products.length);
        assertEquals("tractor $0.99", products[0].purchaseId + " " + products[0].price);
        assertEquals("barn $1.99", products[1].purchaseId + " " + products[1].price);
    }

    @Test
    public void ownedPurchasesLeaveOutRefunded() throws Exception {
        activity.getPurchases();
        assertEquals(0, ((Purchase[]) next("onGetPurchases", 0)).length);

        String token = new JSONObject(store.pay("tractor", 0)
                .getStringExtra("INAPP_PURCHASE_DATA")).getString("purchaseToken");
        // The barn purchase is made with state 2, and the test expects it to be dropped, leaving
        // only tractor, which has state 0.
        store.pay("barn", 2);
        activity.getPurchases();
        Purchase[] owned = (Purchase[]) next("onGetPurchases", 0);
        assertEquals(1, owned.length);
        assertEquals("tractor " + token, owned[0].purchaseId + " " + owned[0].purchaseToken);
    }

    @Test
    public void purchaseUnknownCancelledAndPaid() throws Exception {
        store.addProduct("tractor", "$0.99");
        ShadowActivity shadow = shadowOf(activity);

        // combine was never listed, so the store answers with a nonzero code and no buy screen is
        // launched.
        activity.purchase("combine");
        assertNull(shadow.getLastIntentSenderRequest());
        // A failed request still calls onPurchase, with a null purchase and result 1.
        assertNull(next("onPurchase", 1));

        activity.purchase("tractor");
        // The same 1001 must be passed to callOnActivityResult for the result to reach the
        // activity's purchase handling.
        assertEquals(1001, shadow.getLastIntentSenderRequest().requestCode);
        shadow.callOnActivityResult(1001, Activity.RESULT_CANCELED,
                new Intent().putExtra("RESPONSE_CODE", 1));
        assertNull(next("onPurchase", 1));

        activity.purchase("tractor");
        // pay records the purchase as owned before its result reaches the activity, as the real
        // store does.
        Intent paid = store.pay("tractor", 0);
        shadow.callOnActivityResult(1001, Activity.RESULT_OK, paid);
        Purchase purchase = (Purchase) next("onPurchase", 0);
        assertEquals("tractor", purchase.purchaseId);
        // The token in the callback must come from the INAPP_PURCHASE_DATA JSON that the store
        // returned.
        assertTrue(paid.getStringExtra("INAPP_PURCHASE_DATA").contains(purchase.purchaseToken));
    }

    @Test
    public void consumeOwnedThenAgain() throws Exception {
        store.addProduct("tractor", "$0.99");
        activity.purchase("tractor");
        shadowOf(activity).callOnActivityResult(1001, Activity.RESULT_OK, store.pay("tractor", 0));
        String token = ((Purchase) next("onPurchase", 0)).purchaseToken;

        // Consuming removes the token from the store, so the getPurchases that follows finds
        // nothing.
        activity.consume(token);
        assertEquals(token, next("onConsume", 0));
        activity.getPurchases();
        assertEquals(0, ((Purchase[]) next("onGetPurchases", 0)).length);

        // The second consume finds the token already gone, so it fails with result 1 while still
        // echoing the token.
        activity.consume(token);
        assertEquals(token, next("onConsume", 1));
    }

    @Test
    public void interstitialShownUntilUserLeavesThroughAnAd() {
        // The stubbed ad is loaded as soon as it is requested, so showing it starts AdActivity at
        // once.
        activity.showAdPopup();
        Intent ad = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.google.android.gms.ads.AdActivity", ad.getComponent().getClassName());
        assertEquals("ca-app-pub-0000000000000000/0000000000", ad.getStringExtra("adUnitId"));

        // After this callback, a second showAdPopup must start nothing.
        activity.interstitial.getAdListener().onAdLeftApplication();
        activity.showAdPopup();
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void shutDownUnbindsBilling() {
        controller.destroy();
        // Destroying the activity releases its single billing connection.
        assertEquals(1, shadowOf(app).getUnboundServiceConnections().size());
    }

    /** The next native callback, which must be {@code name} with {@code result}; its first argument. */
    private static Object next(String name, int result) throws InterruptedException {
        // next returns null after five seconds with no callback, so a missing callback ends the
        // test with a NullPointerException on call.name().
        ShadowGamePurchaseService.Callback call = ShadowGamePurchaseService.next();
        // Joining the name and the result into one string reports both in a single failure
        // message.
        assertEquals(name + " " + result, call.name() + " " + call.result());
        return call.product();
    }
}

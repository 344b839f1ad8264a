// Stand-in for the native game (libtruckfarm.so), which is not in this repository: a Robolectric
// shadow of GamePurchaseService that implements its four native callbacks by recording each call,
// in order, with its arguments. Its static block's System.loadLibrary is a no-op under Robolectric.
package com.seldatia.truckfarmdemo.stubs;

import com.seldatia.truckfarmdemo.GamePurchaseService;
import com.seldatia.truckfarmdemo.Purchase;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

@Implements(GamePurchaseService.class)
public class ShadowGamePurchaseService {

    /** One call of a native callback: its name and arguments. */
    public record Callback(String name, Object product, int result) {
    }

    private static final BlockingQueue<Callback> calls = new LinkedBlockingQueue<>();

    /** The next callback, waiting up to five seconds for one from a worker thread. */
    public static Callback next() throws InterruptedException {
        return calls.poll(5, TimeUnit.SECONDS);
    }

    @Resetter
    public static void reset() {
        calls.clear();
    }

    @Implementation
    protected void onGetSkuDetails(Purchase[] product, int result) {
        calls.add(new Callback("onGetSkuDetails", product, result));
    }

    @Implementation
    protected void onGetPurchases(Purchase[] product, int result) {
        calls.add(new Callback("onGetPurchases", product, result));
    }

    @Implementation
    protected void onPurchase(Purchase product, int result) {
        calls.add(new Callback("onPurchase", product, result));
    }

    @Implementation
    protected void onConsume(String purchaseToken, int result) {
        calls.add(new Callback("onConsume", purchaseToken, result));
    }
}

/*
 * Hosts the native game as a NativeActivity and gives it entry points for Play billing and
 * interstitial ads. On creation it sets up an interstitial and creates and opens a
 * GamePurchaseService. The billing methods forward straight to that service, and onActivityResult
 * hands every result to purchaseEnd, which completes a purchase started through purchase().
 * onDestroy closes the service before the activity is torn down.
 */
package com.seldatia.truckfarmdemo;

import android.app.NativeActivity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

public class NativeAdsActivity extends NativeActivity {

    private static final String TAG = "NativeAdsActivity";

    InterstitialAd interstitial;
    /**
     * Set once the user leaves the app through an ad. After that, showAdPopup shows no more
     * interstitials for this activity instance.
     */
    boolean _adsClicked;
    NativeAdsActivity _activity;

    GamePurchaseService mPurchaseService;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        _activity = this;
        _adsClicked = false;
        interstitial = new InterstitialAd(_activity);
        interstitial.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
        interstitial.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
            }

            @Override
            public void onAdLeftApplication() {
                _adsClicked = true;
            }
        });
        mPurchaseService = new GamePurchaseService(this);
        mPurchaseService.open();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d(TAG, "onActivityResult begin call");
        // Every result is forwarded; purchaseEnd itself filters on request code 1001.
        mPurchaseService.purchaseEnd(requestCode, resultCode, data);
        Log.d(TAG, "onActivityResult end call");
    }

    public void getSkuDetails() {
        mPurchaseService.getSkuDetails();
    }

    public void getPurchases() {
        mPurchaseService.getPurchases();
    }

    public void purchase(String skuId) {
        Log.d(TAG, "purchase begin call");
        mPurchaseService.purchaseStart(skuId);
        Log.d(TAG, "purchase end call");
    }

    public void consume(String purchaseToken) {
        mPurchaseService.consume(purchaseToken);
    }
    /**
     * Can be called from any thread because the ad work is posted to the UI thread. loadAd is
     * asynchronous, so an ad requested by this call is usually shown only on a later call, once
     * the second isLoaded check passes.
     */
    public void showAdPopup() {
        if (_adsClicked)
            return;

        _activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (!interstitial.isLoaded()) {
                    AdRequest adRequest = new AdRequest.Builder().build();
                    interstitial.loadAd(adRequest);
                }
                if (interstitial.isLoaded())
                    interstitial.show();
            }
        });
    }

    @Override
    public void onDestroy() {
        // Releases the billing service binding before the activity itself is destroyed.
        mPurchaseService.close();
        mPurchaseService = null;

        super.onDestroy();
    }
}

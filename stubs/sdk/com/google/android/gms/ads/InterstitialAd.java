// Stand-in for the Google Mobile Ads SDK's InterstitialAd, which no registry here serves.
// There is no ad server: an ad loads at once, and showing it starts the ad's screen
// from the Context the ad was made with, as the real SDK does, and spends it.
package com.google.android.gms.ads;

import android.content.Context;
import android.content.Intent;

public final class InterstitialAd {

    private final Context context;
    private String adUnitId;
    private AdListener adListener;
    private boolean loaded;

    public InterstitialAd(Context context) {
        this.context = context;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public AdListener getAdListener() {
        return adListener;
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void loadAd(AdRequest adRequest) {
        loaded = true;
    }

    /**
     * This stub calls no listener method; the real ad reports its opening and closing.
     */
    public void show() {
        if (!loaded) {
            return;
        }
        loaded = false;
        context.startActivity(new Intent()
                .setClassName(context, "com.google.android.gms.ads.AdActivity")
                .putExtra("adUnitId", adUnitId));
    }
}

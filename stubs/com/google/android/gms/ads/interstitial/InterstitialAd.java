// Stand-in for the Google Mobile Ads interstitial (ad servers cannot be had): loads for a non-empty ad unit id and shows once.
package com.google.android.gms.ads.interstitial;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenAd;

public class InterstitialAd extends FullScreenAd {
    private InterstitialAd() {
    }

    public static void load(Context context, String adUnitId, AdRequest request, InterstitialAdLoadCallback loadCallback) {
        load(adUnitId, loadCallback, InterstitialAd::new);
    }

    public void setImmersiveMode(boolean immersive) {
        // Nothing is drawn full screen, so there is no window to make immersive.
    }

    /**
     * Nothing is displayed; the library shows the ad over this activity.
     */
    public void show(Activity activity) {
        present(() -> { });
    }
}

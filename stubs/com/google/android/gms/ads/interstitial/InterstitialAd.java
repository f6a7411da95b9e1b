// Stand-in for the Google Mobile Ads interstitial (ad servers cannot be had): loads for a non-empty ad unit id and shows once.
package com.google.android.gms.ads.interstitial;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;

import java.util.function.Consumer;

public class InterstitialAd {
    private FullScreenContentCallback callback;
    private boolean shown;

    private InterstitialAd() {
    }

    public static void load(Context context, String adUnitId, AdRequest request, InterstitialAdLoadCallback loadCallback) {
        boolean served = adUnitId != null && !adUnitId.isEmpty();
        new Handler(Looper.getMainLooper()).post(() -> {
            if (served) {
                loadCallback.onAdLoaded(new InterstitialAd());
            } else {
                loadCallback.onAdFailedToLoad(new LoadAdError(1, "Invalid request: the ad unit id is empty.", null, null));
            }
        });
    }

    public void setFullScreenContentCallback(FullScreenContentCallback callback) {
        this.callback = callback;
    }

    public void setImmersiveMode(boolean immersive) {
        // Nothing is drawn full screen, so there is no window to make immersive.
    }

    public void show(Activity activity) {
        if (shown) {
            post(c -> c.onAdFailedToShowFullScreenContent(new AdError(1, "The ad has already been shown.", null)));
            return;
        }
        shown = true;
        post(FullScreenContentCallback::onAdShowedFullScreenContent);
        post(FullScreenContentCallback::onAdImpression);
        post(FullScreenContentCallback::onAdDismissedFullScreenContent);
    }

    private void post(Consumer<FullScreenContentCallback> event) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (callback != null) {
                event.accept(callback);
            }
        });
    }
}

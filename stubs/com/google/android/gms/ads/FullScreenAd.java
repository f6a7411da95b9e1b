// Stand-in part shared by the Mobile Ads interstitial and rewarded ads (ad servers cannot be had): an ad
// loads for a non-empty ad unit id and shows once; its events are posted on the main looper.
package com.google.android.gms.ads;

import android.os.Handler;
import android.os.Looper;

import java.util.function.Consumer;
import java.util.function.Supplier;

public abstract class FullScreenAd {
    private FullScreenContentCallback callback;
    private boolean shown;

    protected static <AdT> void load(String adUnitId, AdLoadCallback<AdT> loadCallback, Supplier<AdT> ad) {
        boolean served = adUnitId != null && !adUnitId.isEmpty();
        post(() -> {
            if (served) {
                loadCallback.onAdLoaded(ad.get());
            } else {
                loadCallback.onAdFailedToLoad(new LoadAdError(1, "Invalid request: the ad unit id is empty.", null, null));
            }
        });
    }

    public void setFullScreenContentCallback(FullScreenContentCallback callback) {
        this.callback = callback;
    }

    // Shown, impression, what the ad grants (if anything), then dismissed; a second show fails.
    protected void present(Runnable grant) {
        if (shown) {
            event(c -> c.onAdFailedToShowFullScreenContent(new AdError(1, "The ad has already been shown.", null)));
            return;
        }
        shown = true;
        event(FullScreenContentCallback::onAdShowedFullScreenContent);
        event(FullScreenContentCallback::onAdImpression);
        post(grant);
        event(FullScreenContentCallback::onAdDismissedFullScreenContent);
    }

    private void event(Consumer<FullScreenContentCallback> event) {
        post(() -> {
            if (callback != null) {
                event.accept(callback);
            }
        });
    }

    private static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }
}

// Stand-in for the Google Mobile Ads rewarded ad (ad servers cannot be had): loads for a non-empty ad unit id, shows once and grants 1 "reward".
package com.google.android.gms.ads.rewarded;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.ResponseInfo;

import java.util.function.Consumer;

public class RewardedAd {
    private static final String REWARD_TYPE = "reward";
    private static final int REWARD_AMOUNT = 1;

    private final ResponseInfo responseInfo = new ResponseInfo(RewardedAd.class.getName());
    private FullScreenContentCallback callback;
    private boolean shown;

    private RewardedAd() {
    }

    public static void load(Context context, String adUnitId, AdRequest request, RewardedAdLoadCallback loadCallback) {
        boolean served = adUnitId != null && !adUnitId.isEmpty();
        new Handler(Looper.getMainLooper()).post(() -> {
            if (served) {
                loadCallback.onAdLoaded(new RewardedAd());
            } else {
                loadCallback.onAdFailedToLoad(new LoadAdError(1, "Invalid request: the ad unit id is empty.", null, null));
            }
        });
    }

    public ResponseInfo getResponseInfo() {
        return responseInfo;
    }

    public void setFullScreenContentCallback(FullScreenContentCallback callback) {
        this.callback = callback;
    }

    public void show(Activity activity, OnUserEarnedRewardListener listener) {
        if (shown) {
            post(c -> c.onAdFailedToShowFullScreenContent(new AdError(1, "The ad has already been shown.", null)));
            return;
        }
        shown = true;
        post(FullScreenContentCallback::onAdShowedFullScreenContent);
        post(FullScreenContentCallback::onAdImpression);
        new Handler(Looper.getMainLooper()).post(() -> listener.onUserEarnedReward(new RewardItem() {
            @Override
            public String getType() {
                return REWARD_TYPE;
            }

            @Override
            public int getAmount() {
                return REWARD_AMOUNT;
            }
        }));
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

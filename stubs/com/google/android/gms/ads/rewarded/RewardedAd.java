// Stand-in for the Google Mobile Ads rewarded ad (ad servers cannot be had): loads for a non-empty ad unit id, shows once and grants 1 "reward".
package com.google.android.gms.ads.rewarded;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenAd;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.ResponseInfo;

public class RewardedAd extends FullScreenAd {
    private static final String REWARD_TYPE = "reward";
    private static final int REWARD_AMOUNT = 1;

    /**
     * Reports this class as the adapter that served the ad.
     */
    private final ResponseInfo responseInfo = new ResponseInfo(RewardedAd.class.getName());

    private RewardedAd() {
    }

    public static void load(Context context, String adUnitId, AdRequest request, RewardedAdLoadCallback loadCallback) {
        load(adUnitId, loadCallback, RewardedAd::new);
    }

    public ResponseInfo getResponseInfo() {
        return responseInfo;
    }

    /**
     * Ignores the activity and draws nothing; the SDK shows the ad over that activity.
     */
    public void show(Activity activity, OnUserEarnedRewardListener listener) {
        present(() -> listener.onUserEarnedReward(new RewardItem() {
            @Override
            public String getType() {
                return REWARD_TYPE;
            }

            @Override
            public int getAmount() {
                return REWARD_AMOUNT;
            }
        }));
    }
}

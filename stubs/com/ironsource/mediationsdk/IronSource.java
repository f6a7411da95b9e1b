// Stand-in for the ironSource mediation SDK (the served versions lack this listener API): ads are always filled, callbacks posted on the main looper.
package com.ironsource.mediationsdk;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.model.Placement;
import com.ironsource.mediationsdk.sdk.InitializationListener;
import com.ironsource.mediationsdk.sdk.InterstitialListener;
import com.ironsource.mediationsdk.sdk.RewardedVideoManualListener;

import java.util.HashMap;
import java.util.Map;

/**
 * Imitates the SDK's static ad facade with one ready flag per ad type. A load sets its flag and
 * posts the ready callbacks. A show clears the flag and posts the open-to-close callbacks in
 * order, or posts a "no ads to show" failure when nothing was loaded. Banners are handed to
 * IronSourceBannerLayout, and reset() clears all static state between tests.
 */
public class IronSource {
    public enum AD_UNIT { INTERSTITIAL, REWARDED_VIDEO, BANNER }

    private static final int NO_ADS_TO_SHOW = 509;
    private static final Placement DEFAULT_PLACEMENT = new Placement("DefaultRewardedVideo", "Virtual Item", 1);

    private static final Map<String, String> metaData = new HashMap<>();
    private static boolean consent;
    private static boolean trackNetworkState;
    private static boolean paused;
    private static InterstitialListener interstitialListener;
    private static RewardedVideoManualListener rewardedListener;
    private static boolean interstitialReady;
    private static boolean rewardedReady;

    private static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    private interface RewardedCall {
        void call(RewardedVideoManualListener l);
    }

    // The listener is read when the callback runs, so a removed listener hears nothing more.
    private static void postRewarded(RewardedCall c) {
        post(() -> {
            RewardedVideoManualListener l = rewardedListener;
            if (l != null) {
                c.call(l);
            }
        });
    }

    private static void postInterstitial(Runnable r) {
        post(() -> {
            if (interstitialListener != null) {
                r.run();
            }
        });
    }

    /**
     * The activity, app key and ad units are ignored, and completion is posted with no setup done.
     */
    public static void init(Activity activity, String appKey, InitializationListener listener, AD_UNIT... adUnits) {
        if (listener != null) {
            post(listener::onInitializationComplete);
        }
    }

    public static void setMetaData(String key, String value) {
        metaData.put(key, value);
    }

    public static void shouldTrackNetworkState(Context context, boolean track) {
        trackNetworkState = track;
    }

    public static void setConsent(boolean value) {
        consent = value;
    }

    public static void onPause(Activity activity) {
        paused = true;
    }

    public static void onResume(Activity activity) {
        paused = false;
    }

    // region interstitial
    public static void setInterstitialListener(InterstitialListener listener) {
        interstitialListener = listener;
    }

    public static void loadInterstitial() {
        interstitialReady = true;
        postInterstitial(() -> interstitialListener.onInterstitialAdReady());
    }

    public static boolean isInterstitialReady() {
        return interstitialReady;
    }

    public static void showInterstitial() {
        if (!interstitialReady) {
            IronSourceError error = new IronSourceError(NO_ADS_TO_SHOW, "Show Fail - No ads to show");
            postInterstitial(() -> interstitialListener.onInterstitialAdShowFailed(error));
            return;
        }
        interstitialReady = false;
        postInterstitial(() -> interstitialListener.onInterstitialAdOpened());
        postInterstitial(() -> interstitialListener.onInterstitialAdShowSucceeded());
        postInterstitial(() -> interstitialListener.onInterstitialAdClosed());
    }
    // endregion

    // region rewarded video
    public static void setManualLoadRewardedVideo(RewardedVideoManualListener listener) {
        rewardedListener = listener;
    }

    public static void removeRewardedVideoListener() {
        rewardedListener = null;
    }

    public static void loadRewardedVideo() {
        rewardedReady = true;
        postRewarded(RewardedVideoManualListener::onRewardedVideoAdReady);
        postRewarded(l -> l.onRewardedVideoAvailabilityChanged(true));
    }

    public static boolean isRewardedVideoAvailable() {
        return rewardedReady;
    }

    public static void showRewardedVideo() {
        if (!rewardedReady) {
            IronSourceError error = new IronSourceError(NO_ADS_TO_SHOW, "Show Fail - No ads to show");
            postRewarded(l -> l.onRewardedVideoAdShowFailed(error));
            return;
        }
        rewardedReady = false;
        postRewarded(RewardedVideoManualListener::onRewardedVideoAdOpened);
        postRewarded(RewardedVideoManualListener::onRewardedVideoAdStarted);
        postRewarded(RewardedVideoManualListener::onRewardedVideoAdEnded);
        // The reward is always this fixed placement, not one configured for the app.
        postRewarded(l -> l.onRewardedVideoAdRewarded(DEFAULT_PLACEMENT));
        postRewarded(RewardedVideoManualListener::onRewardedVideoAdClosed);
        postRewarded(l -> l.onRewardedVideoAvailabilityChanged(false));
    }
    // endregion

    // region banner
    public static IronSourceBannerLayout createBanner(Activity activity, ISBannerSize size) {
        return new IronSourceBannerLayout(activity, size);
    }

    public static void loadBanner(IronSourceBannerLayout banner) {
        banner.load();
    }

    public static void destroyBanner(IronSourceBannerLayout banner) {
        banner.destroy();
    }
    // endregion

    // Test hooks.
    public static boolean isPaused() {
        return paused;
    }

    public static boolean getConsent() {
        return consent;
    }

    public static void reset() {
        metaData.clear();
        consent = false;
        trackNetworkState = false;
        paused = false;
        interstitialListener = null;
        rewardedListener = null;
        interstitialReady = false;
        rewardedReady = false;
    }
}

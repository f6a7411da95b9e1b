/*
 * Bridges a native game engine to the IronSource ads SDK for banner, interstitial and
 * rewarded-video ads. The engine calls the static methods, and each reports progress back through
 * the native callbacks at the bottom of the class as a numeric state and code, a raw event string,
 * or banner bounds. init creates a main-looper Handler; every other method treats a null handler
 * as "not initialised" and exits early, often with an error callback. SDK and view work is posted
 * to that handler so it runs on the UI thread. Failed or finished ads schedule a reload 30 seconds
 * later, and at most one reload per ad type is pending at a time.
 */
package org.lanmetix;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import com.google.android.gms.ads.AdSize;
import com.ironsource.mediationsdk.ISBannerSize;
import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.IronSourceBannerLayout;
import com.ironsource.mediationsdk.integration.IntegrationHelper;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.model.Placement;
import com.ironsource.mediationsdk.sdk.BannerListener;
import com.ironsource.mediationsdk.sdk.InterstitialListener;
import com.ironsource.mediationsdk.sdk.RewardedVideoManualListener;

import java.util.Locale;

import klib.PlatformFunc;

import org.axmol.lib.AxmolActivity;
import org.axmol.lib.AxmolEngine;
import org.axmol.lib.ResizeLayout;

public class IronSourceHelper {
    /**
     * Listener added only when the loaded banner has not been laid out yet. It is stored so it can
     * remove itself once it sees a non-zero height.
     */
    private static View.OnLayoutChangeListener m_BannerLayoutChangeListener;
    /**
     * Guards createBanner against a second request while one is in flight. It is cleared on load
     * success or failure, on a loadBanner exception, by closeBanner, by the reload runnable, and
     * before the recursive call that recreates an existing banner.
     */
    private static boolean m_bRequestBanner = false;

    /**
     * The single live banner view, or null. Reads and writes inside the posted UI work take
     * m_SyncBanner; isBannerShowed treats non-null as "shown", even while the ad is still loading.
     */
    private static IronSourceBannerLayout m_ironSourceBanner;

    private static final Object m_SyncBanner = new Object();

    /**
     * Main-looper handler created by init. Its non-null value is the "initialised" test used by
     * every public entry point, and it becomes true as soon as init runs, before the SDK reports
     * completion.
     */
    private static Handler m_Handler;

    /**
     * Position bit flags. A vertical flag (TOP, MIDDLE, BOTTOM) is combined with a horizontal one
     * (LEFT, CENTER, RIGHT), e.g. BOTTOM|CENTER = 36. ANY (0) means absolute placement from the
     * offsets instead.
     */
    private static final int BANNERPOSITION_ANY = 0;
    private static final int BANNERPOSITION_TOP = 1;
    private static final int BANNERPOSITION_MIDDLE = 2;
    private static final int BANNERPOSITION_BOTTOM = 4;
    private static final int BANNERPOSITION_LEFT = 16;
    private static final int BANNERPOSITION_CENTER = 32;
    private static final int BANNERPOSITION_RIGHT = 64;

    /**
     * Banner states sent as the first argument of nativeBannerCallback. With BANNER_ERROR, one of
     * these values is reused as the code to tell which step failed.
     */
    private static final int BANNER_CREATE = 1;
    private static final int BANNER_REQUEST = 2;
    private static final int BANNER_SHOW = 3;
    private static final int BANNER_BACKAPP = 4;
    private static final int BANNER_HIDE = 5;
    private static final int BANNER_FAILED = -1;
    private static final int BANNER_ERROR = -2;

    /**
     * Interstitial states for nativeInterstitialCallback. With INTERSTITIAL_ERROR, the code is a
     * small number identifying the failing call site.
     */
    private static final int INTERSTITIAL_CREATE = 1;
    private static final int INTERSTITIAL_REQUEST = 2;
    private static final int INTERSTITIAL_LOAD = 3;
    private static final int INTERSTITIAL_SHOW = 4;
    private static final int INTERSTITIAL_OPEN = 5;
    private static final int INTERSTITIAL_CLOSED = 6;
    private static final int INTERSTITIAL_FAILED = -1;
    private static final int INTERSTITIAL_ERROR = -2;

    /**
     * Rewarded-video states for nativeRewardCallback. As with the other ad types, REWARD_ERROR is
     * paired with a step constant or a literal code naming the failing check.
     */
    private static final int REWARD_CREATE = 1;
    private static final int REWARD_REQUEST = 2;
    private static final int REWARD_LOAD = 3;
    private static final int REWARD_SHOW = 4;
    private static final int REWARD_BACKAPP = 5;
    private static final int REWARD_REWARDED = 6;
    private static final int REWARD_RELEASE = 7;
    private static final int REWARD_FAILED = -1;
    private static final int REWARD_ERROR = -2;

    /**
     * Last createBanner arguments, remembered so reloadBanner can rebuild the same banner after 30
     * seconds without the engine asking again.
     */
    private static int m_iBannerType;
    private static int m_iBannerPosition;
    private static int m_iBannerOffsetX;
    private static int m_iBannerOffsetY;
    /**
     * True while an interstitial load started by the reload runnable is outstanding.
     * reloadInterstitial refuses to schedule another load until this is cleared.
     */
    private static boolean   m_isLoadingInterstitial;
    private static final Object  m_SyncInterstitial = new Object();

    /**
     * Rewarded counterpart of m_isLoadingInterstitial, cleared by the ready and load-failed
     * callbacks or by a throwing load call.
     */
    private static boolean   m_isLoadingReward;
    private static final Object  m_SyncReward = new Object();

    /**
     * Runs its body at most once: the first call with a non-empty key creates the handler, and
     * later calls see it non-null and return. An empty key does nothing, and a null key would
     * throw on isEmpty. All SDK setup is posted to the main thread, so it happens after this
     * method returns.
     */
    public static void init(String appKey) {
        if (m_Handler == null && !appKey.isEmpty()) {
            m_Handler = new Handler(Looper.getMainLooper());
            m_Handler.post(() -> {
                Activity activity = AxmolEngine.getActivity();
                // Debug builds log the key and run the SDK integration check, which reports
                // adapter setup problems to logcat.
                if (PlatformFunc.isDebug()) {
                    Log.i("ironSourceSDK", "AppKey: " + appKey);
                    IntegrationHelper.validateIntegration(activity);
                }
                // Ad-network-specific metadata and consent are set before IronSource.init so they
                // apply from SDK start-up.
                IronSource.setMetaData("AdMob_TFCD", "true");
                IronSource.setMetaData("AdMob_TFUA", "true");

                IronSource.setMetaData("Facebook_IS_CacheFlag", "IMAGE");

                IronSource.setMetaData("AppLovin_AgeRestrictedUser", "true");
                IronSource.shouldTrackNetworkState(activity, true);
                IronSource.setConsent(true);

                // Rewarded video uses manual loading: loads happen only when reloadReward's
                // runnable calls loadRewardedVideo. This listener is registered before init so it
                // is in place when the SDK starts.
                IronSource.setManualLoadRewardedVideo(new RewardedVideoManualListener() {
                    /**
                     * Invoked when a rewarded video ad has been loaded, and it is ready to be shown.
                     */
                    @Override
                    public void onRewardedVideoAdReady() {
                        // Clearing the flag lets the next reloadReward call schedule a load again.
                        synchronized (m_SyncReward) {
                            m_isLoadingReward = false;
                        }
                        nativeRewardRawCallback("onAdLoaded");
                        nativeRewardCallback(REWARD_LOAD, 0);
                    }

                    /**
                     * Invoked when a rewarded video ad failed to load.
                     *
                     * @param ironSourceError The type of error that occurred
                     */
                    @Override
                    public void onRewardedVideoAdLoadFailed(IronSourceError ironSourceError) {
                        // The flag must be cleared before reloadReward, which returns immediately
                        // while it is set; otherwise no retry would be scheduled.
                        synchronized (m_SyncReward) {
                            m_isLoadingReward = false;
                        }

                        reloadReward();
                        nativeRewardRawCallback("onAdFailedToLoad");
                        nativeRewardCallback(REWARD_FAILED, ironSourceError.getErrorCode());
                    }

                    /**
                     * Invoked when a rewarded video ad has opened.
                     */
                    @Override
                    public void onRewardedVideoAdOpened() {
                        nativeRewardRawCallback("onRewardedVideoAdOpened");
                        nativeRewardCallback(REWARD_SHOW, 0);
                    }

                    /**
                     * Invoked when a rewarded video ad has closed.
                     */
                    @Override
                    public void onRewardedVideoAdClosed() {
                        // Once a video is shown it is consumed, so a replacement load is queued
                        // for 30 seconds later.
                        reloadReward();
                        nativeRewardRawCallback("onRewardedVideoAdClosed");
                        nativeRewardCallback(REWARD_BACKAPP, 0);
                    }

                    /**
                     * Invoked when the availability of a rewarded video ad changes.
                     *
                     * @param available whether an ad is available to be shown
                     */
                    @Override
                    public void onRewardedVideoAvailabilityChanged(boolean available) {
                        // Both branches report readiness to the engine, but only a true value also
                        // sends REWARD_LOAD, so the engine may see REWARD_LOAD twice for one ad,
                        // from here and from onRewardedVideoAdReady.
                        if (available) {
                            nativeRewardRawCallback("onRewardedVideoAdLoaded");
                            nativeRewardCallback(REWARD_LOAD, 0);
                            nativeRewardReadyCallback(true);
                        }
                        else {
                            nativeRewardReadyCallback(false);
                        }
                    }

                    /**
                     * Invoked when the video ad starts playing. Will only be called if
                     * the isAdAvailable() method has returned true before.
                     */
                    @Override
                    public void onRewardedVideoAdStarted() {
                        nativeRewardRawCallback("onRewardedVideoStarted");
                    }

                    /**
                     * Invoked when the video ad finishes plating.
                     */
                    @Override
                    public void onRewardedVideoAdEnded() {
                        nativeRewardRawCallback("onRewardedVideoCompleted");
                    }

                    /**
                     * Invoked when the user completed the video and should be rewarded.
                     *
                     * @param   placement   the placement which has been granted to the user.
                     */
                    @Override
                    public void onRewardedVideoAdRewarded(Placement placement) {
                        // A null placement still produces a reward callback, with an empty name
                        // and zero amount. For a placement named "Coins" with amount 10, the raw
                        // message is "onRewarded:Coins:10".
                        String rewardName = "";
                        int rewardAmount = 0;
                        if (placement != null) {
                            rewardName = placement.getRewardName();
                            rewardAmount = placement.getRewardAmount();
                        }
                        nativeRewardRawCallback("onRewarded:" + rewardName + ":" + rewardAmount);
                        nativeRewardCallback(REWARD_REWARDED, 0);
                        nativeRewardSuccessCallback(rewardName, rewardAmount);
                    }

                    /**
                     * Invoked when an Ad failed to display.
                     *
                     * @param   error   the reported error.
                     */
                    @Override
                    public void onRewardedVideoAdShowFailed(IronSourceError error) {
                        // A failed show schedules a fresh load, then reports REWARD_FAILED with
                        // the SDK error code.
                        reloadReward();
                        nativeRewardRawCallback("onRewardedVideoAdFailedToLoad");
                        nativeRewardCallback(REWARD_FAILED, error.getErrorCode());
                        Log.d("IronSource", String.format("Reward Error: %s", error.getErrorMessage()));
                    }

                    /**
                     * Invoked when the video ad was clicked.
                     *
                     * @param   placement   the placement which has been clicked by the user.
                     */
                    @Override
                    public void onRewardedVideoAdClicked(Placement placement) {
                        nativeRewardRawCallback("onRewardedVideoAdLeftApplication");
                    }
                });

                // Initialises the SDK for the interstitial, rewarded and banner units. The
                // interstitial listener and the first loads are set up only in the completion
                // callback, so nothing is loaded before the SDK is ready.
                IronSource.init(activity, appKey, () -> {
                    Log.i("ironSourceSDK", "onInitializationComplete");
                    try {
                        IronSource.setInterstitialListener(new InterstitialListener() {
                            /**
                             * This method will be called once the interstitial has been loaded successfully
                             */
                            @Override
                            public void onInterstitialAdReady() {
                                synchronized (m_SyncInterstitial) {
                                    m_isLoadingInterstitial = false;
                                }
                                nativeInterstitialRawCallback("onInterstitialAdReady");
                                nativeInterstitialCallback(INTERSTITIAL_LOAD, 0);
                            }

                            /**
                             * Indicates that there's an error loading the interstitial when this method
                             * is invoked, the interstitial did not load successfully and will not be shown.
                             *
                             * @param error - IronSourceError object which represents the reason of loading failure
                             */
                            @Override
                            public void onInterstitialAdLoadFailed(IronSourceError error) {
                                // The loading flag is cleared before reloadInterstitial(), which is
                                // a no-op while it is set.
                                synchronized (m_SyncInterstitial) {
                                    m_isLoadingInterstitial = false;
                                }
                                reloadInterstitial();
                                nativeInterstitialRawCallback("onInterstitialAdLoadFailed");
                                nativeInterstitialCallback(INTERSTITIAL_FAILED, error.getErrorCode());
                                Log.d("IronSource", String.format("Interstitial error: %s", error.getErrorMessage()));
                            }

                            /**
                             * Invoked when the Interstitial Ad Unit is opened
                             */
                            @Override
                            public void onInterstitialAdOpened() {
                                nativeInterstitialRawCallback("onInterstitialAdOpened");
                                nativeInterstitialCallback(INTERSTITIAL_OPEN, 0);
                            }

                            /**
                             * Invoked when the ad is closed and control is being returned to the using application.
                             */
                            @Override
                            public void onInterstitialAdClosed() {
                                // A closed interstitial cannot be shown again, so a new load is
                                // queued before the engine is told it closed.
                                reloadInterstitial();
                                nativeInterstitialRawCallback("onInterstitialAdClosed");
                                nativeInterstitialCallback(INTERSTITIAL_CLOSED, 0);
                            }

                            /**
                             * Invoked when the interstitial ad was shown successfully.
                             */
                            @Override
                            public void onInterstitialAdShowSucceeded() {
                                nativeInterstitialRawCallback("onInterstitialAdShowSucceeded");
                            }

                            /**
                             * Invoked when the ad fails to show.
                             */
                            @Override
                            public void onInterstitialAdShowFailed(IronSourceError error) {
                                // If another interstitial is still ready, nothing is reloaded and
                                // the engine can retry showing it. A reload is queued only when
                                // none is available.
                                if (!IronSource.isInterstitialReady()) {
                                    reloadInterstitial();
                                }
                                nativeInterstitialRawCallback("onInterstitialAdShowFailed:" + error.getErrorMessage());
                                nativeInterstitialCallback(INTERSTITIAL_FAILED, error.getErrorCode());
                                Log.d("IronSource", String.format("Interstitial error: %s", error.getErrorMessage()));
                            }

                            /**
                             * Invoked when end user clicked on the interstitial ad
                             */
                            @Override
                            public void onInterstitialAdClicked() {
                                nativeInterstitialRawCallback("onInterstitialAdClicked");
                            }
                        });

                        // Queues the first interstitial and rewarded loads. Both go through the
                        // 30-second delayed runnables, so the first ads are requested 30 seconds
                        // after initialisation completes.
                        reloadInterstitial();
                        reloadReward();
                    }
                    catch (Exception e) {
                        e.printStackTrace();
                        // Any exception while registering the listener or scheduling loads is
                        // reported only as a reward error with code REWARD_REQUEST.
                        nativeRewardCallback(REWARD_ERROR, REWARD_REQUEST);
                    }
                }, IronSource.AD_UNIT.INTERSTITIAL, IronSource.AD_UNIT.REWARDED_VIDEO, IronSource.AD_UNIT.BANNER);
            });
        }
    }

    /**
     * Passes consent straight to the SDK. Unlike the other entry points, this does not check
     * whether init ran.
     */
    public static void setConsent(boolean consent) {
        IronSource.setConsent(consent);
    }

    // region BANNER
    public static void createBanner(int bannerSize, int bannerPosition, int bannerOffsetX, int bannerOffsetY){
        if (m_Handler == null) {
            nativeBannerCallback(BANNER_ERROR, BANNER_CREATE);
            return;
        }
        ResizeLayout layout = AxmolEngine.getLayout();
        if (layout == null) {
            nativeBannerCallback(BANNER_ERROR, BANNER_REQUEST);
            return;
        }
        if (m_bRequestBanner) {
            nativeBannerCallback(BANNER_ERROR, BANNER_SHOW);
            return;
        }

        // Stored before any UI work so a later reloadBanner rebuilds with exactly these values.
        m_iBannerType = bannerSize;
        m_iBannerPosition = bannerPosition;
        m_iBannerOffsetX = bannerOffsetX;
        m_iBannerOffsetY = bannerOffsetY;

        m_bRequestBanner = true;

        // Recreate path: destroy the old banner and detach it from the layout, send BANNER_HIDE
        // and then state 0, clear the request flag, and re-enter createBanner. By then
        // m_ironSourceBanner is null, so the second pass takes the create path.
        if (m_ironSourceBanner != null) {
            m_Handler.post(() -> {
                synchronized (m_SyncBanner) {
                    if (m_ironSourceBanner != null) {
                        IronSource.destroyBanner(m_ironSourceBanner);
                        nativeBannerCallback(BANNER_HIDE, 0);
                        ResizeLayout resizeLayout = AxmolEngine.getLayout();
                        if (resizeLayout != null) {
                            resizeLayout.removeView(m_ironSourceBanner);
                        }
                        m_ironSourceBanner = null;
                    }
                }
                m_bRequestBanner = false;
                nativeBannerCallback(0, 0);
                createBanner(bannerSize, bannerPosition, bannerOffsetX, bannerOffsetY);
            });
            return;
        }
        // The activity is fetched on the caller's thread and captured by the posted lambda. The
        // outer try only catches failures from posting itself, which are reported as BANNER_ERROR
        // with code BANNER_BACKAPP.
        AxmolActivity activity = (AxmolActivity)AxmolEngine.getActivity();
        try {
            m_Handler.post(() -> {
                int[] resolution = new int[2];
                activity.getSurfaceViewResolution(resolution);
                DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
                // Surface height in pixels, used only for ANY-position placement measured from the
                // bottom edge.
                int heightPixels = resolution[1];

                // Defaults are the standard 320x50 dp banner. The switch overrides the dp
                // dimensions per size code, and codes 7 and 8 use the surface width in pixels with
                // a 50 dp height.
                int bannerWidth = 320;
                int bannerHeight = 50;
                ISBannerSize size;
                switch (bannerSize){
                    case 2:{ // FullBanner
                        size = new ISBannerSize("FULLBANNER", 468, 60);
                        bannerWidth = 468;
                        bannerHeight = 60;
                    } break;

                    case 3:{ // Large
                        size = ISBannerSize.LARGE;
                        bannerHeight = 90;
                    } break;

                    case 4:{ // Leaderboard
                        size = new ISBannerSize("LEADERBOARD", 728, 90);
                        bannerWidth = 728;
                        bannerHeight = 90;
                    } break;

                    case 5:{ // MediumRectangle
                        size = ISBannerSize.RECTANGLE;
                        bannerWidth = 300;
                        bannerHeight = 250;
                    } break;

                    case 6:{ // Skyscraper
                        size = new ISBannerSize("WIDESKYSCRAPER", 160, 600);
                        bannerWidth = 160;
                        bannerHeight = 600;
                    } break;

                    case 7:
                    case 8:{
                        // Smart sizes span the full surface width, so they also get MATCH_PARENT
                        // width in the layout params further down.
                        size = new ISBannerSize("SMART", resolution[0], 50);
                        bannerWidth = resolution[0];
                        bannerHeight = 50;
                    } break;

                    default:{ // Banner
                        size = ISBannerSize.BANNER;
                    } break;
                }

                TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, bannerWidth, metrics);
                // Height is converted from dp to pixels for the ANY-position margin below. For
                // example, 50 dp at density 3.0 becomes 150 px.
                bannerHeight = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, bannerHeight, metrics);

                synchronized (m_SyncBanner) {
                    // The banner is created and configured under m_SyncBanner so isBannerShowed
                    // and closeBanner never observe a half-built view.
                    m_ironSourceBanner = IronSource.createBanner(activity, size);
                    m_ironSourceBanner.setBannerListener(new BannerListener() {
                        /**
                         * called after banner is loaded
                         */
                        @Override
                        public void onBannerAdLoaded() {
                            // A successful load cancels any pending 30-second reload, so the
                            // banner is not torn down and recreated after it has already appeared.
                            if (m_RunnableReloadBanner != null) {
                                Log.i("IronSource", "Banner stop auto reload");
                                m_Handler.removeCallbacks(m_RunnableReloadBanner);
                                m_RunnableReloadBanner = null;
                            }
                            nativeBannerRawCallback("onBannerAdLoaded");
                            nativeBannerCallback(BANNER_SHOW, 0);
                            // Clearing the flag here allows a new createBanner call, e.g. after
                            // the engine hides and shows the banner again.
                            m_bRequestBanner = false; // retry banner when HideBanner and ShowBanner

                            synchronized (m_SyncBanner) {
                                m_ironSourceBanner.setVisibility(View.VISIBLE);
                                m_ironSourceBanner.requestLayout();
                                m_ironSourceBanner.bringToFront();
                                m_ironSourceBanner.invalidate();

                                // Bounds are taken from the view's current layout. A zero height
                                // means it has not been laid out yet, so reporting is deferred.
                                int bannerLeft = m_ironSourceBanner.getLeft();
                                int bannerTop = m_ironSourceBanner.getTop();
                                int bannerHeight = m_ironSourceBanner.getBottom() - bannerTop;
                                if (bannerHeight != 0) {
                                    nativeBannerBoundCallback(bannerLeft,
                                            bannerTop,
                                            m_ironSourceBanner.getRight() - bannerLeft ,
                                            bannerHeight);
                                }
                                else {
                                    // The banner stays invisible until its first layout with a
                                    // non-zero height. At that point the listener shows it,
                                    // reports the bounds once and unregisters itself.
                                    m_ironSourceBanner.setVisibility(View.INVISIBLE);
                                    m_BannerLayoutChangeListener = (v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom) -> {
                                        synchronized (m_SyncBanner) {
                                            int bHeight = bottom - top;
                                            if (bHeight != 0) {
                                                m_ironSourceBanner.setVisibility(View.VISIBLE);
                                                m_ironSourceBanner.removeOnLayoutChangeListener(m_BannerLayoutChangeListener);
                                                m_BannerLayoutChangeListener = null;
                                                nativeBannerBoundCallback(left, top, right - left, bHeight);
                                            }
                                        }
                                    };
                                    m_ironSourceBanner.addOnLayoutChangeListener(m_BannerLayoutChangeListener);
                                }
                            }
                        }

                        /**
                         * called when the banner fails to load
                         * @param ironSourceError - IronSourceError object which represents the reason of loading failure
                         */
                        @Override
                        public void onBannerAdLoadFailed(IronSourceError ironSourceError) {
                            nativeBannerRawCallback("onBannerAdLoadFailed:" + ironSourceError.getErrorCode());
                            // The flag is cleared before reloadBanner so the delayed createBanner
                            // call it schedules is not rejected.
                            m_bRequestBanner = false;
                            nativeBannerCallback(BANNER_FAILED, ironSourceError.getErrorCode());
                            reloadBanner();
                        }

                        /**
                         * called after banner click
                         */
                        @Override
                        public void onBannerAdClicked() {
                            nativeBannerRawCallback("onBannerAdClicked");
                        }

                        /**
                         * called after the ad presents a full screen content
                         */
                        @Override
                        public void onBannerAdScreenPresented() {
                            nativeBannerRawCallback("onBannerAdScreenPresented");
                        }

                        /**
                         * called after the ad returns the application screen to the host application
                         */
                        @Override
                        public void onBannerAdScreenDismissed() {
                            nativeBannerRawCallback("onBannerAdScreenDismissed");
                            nativeBannerCallback(BANNER_BACKAPP, 0);
                        }

                        /**
                         * Invoked when the user leaves the app
                         */
                        @Override
                        public void onBannerAdLeftApplication() {
                            nativeBannerRawCallback("onBannerAdLeftApplication");
                        }
                    });
                    FrameLayout.LayoutParams adParams;
                    // Size codes 7 and 8 stretch to the parent width; all others wrap their
                    // content.
                    if (bannerSize == 7 || bannerSize == 8) {
                        adParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
                    }
                    else {
                        adParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
                    }

                    // isAdjusted marks gravity-based placement, where the offsets become margins.
                    // Vertical flags are tested in the order TOP, BOTTOM, MIDDLE, so TOP wins if
                    // several are set. A vertical flag with no horizontal flag leaves gravity
                    // unassigned.
                    boolean isAdjusted = false;
                    if ((bannerPosition & BANNERPOSITION_TOP) > 0)  {
                        isAdjusted = true;
                        if ((bannerPosition & BANNERPOSITION_LEFT) > 0) {
                            adParams.gravity = Gravity.TOP | Gravity.START;
                        }
                        else if ((bannerPosition & BANNERPOSITION_RIGHT) > 0) {
                            adParams.gravity = Gravity.TOP | Gravity.END;
                        }
                        else if ((bannerPosition & BANNERPOSITION_CENTER) > 0) {
                            adParams.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
                        }
                    }
                    else if ((bannerPosition & BANNERPOSITION_BOTTOM) > 0) {
                        isAdjusted = true;
                        if ((bannerPosition & BANNERPOSITION_LEFT) > 0) {
                            adParams.gravity = Gravity.BOTTOM | Gravity.START;
                        }
                        else if ((bannerPosition & BANNERPOSITION_RIGHT) > 0) {
                            adParams.gravity = Gravity.BOTTOM | Gravity.END;
                        }
                        else if ((bannerPosition & BANNERPOSITION_CENTER) > 0) {
                            adParams.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
                        }
                    }
                    else if ((bannerPosition & BANNERPOSITION_MIDDLE) > 0) {
                        isAdjusted = true;
                        if ((bannerPosition & BANNERPOSITION_LEFT) > 0) {
                            adParams.gravity = Gravity.CENTER_VERTICAL | Gravity.START;
                        }
                        else if ((bannerPosition & BANNERPOSITION_RIGHT) > 0) {
                            adParams.gravity = Gravity.CENTER_VERTICAL | Gravity.END;
                        }
                        else if ((bannerPosition & BANNERPOSITION_CENTER) > 0) {
                            adParams.gravity = Gravity.CENTER_VERTICAL | Gravity.CENTER_HORIZONTAL;
                        }
                    }
                    else if (bannerPosition == BANNERPOSITION_ANY) {
                        adParams.leftMargin = bannerOffsetX;
                        adParams.topMargin = heightPixels - bannerOffsetY - bannerHeight;
                    }
                    else {
                        // Any other non-zero value with no vertical flag, e.g. LEFT alone (16),
                        // gets no gravity but still has its offsets applied as margins.
                        isAdjusted = true;
                    }

                    if (isAdjusted) {
                        // Offset signs select the edge: positive X is a left margin and negative X
                        // a right margin; positive Y is a bottom margin and negative Y a top
                        // margin. For example, offsetY -20 gives topMargin 20.
                        if (bannerOffsetX != 0 || bannerOffsetY != 0) {
                            if (bannerOffsetX > 0) {
                                adParams.leftMargin = bannerOffsetX;
                            }
                            else if (bannerOffsetX < 0) {
                                adParams.rightMargin = -bannerOffsetX;
                            }
                            if (bannerOffsetY > 0) {
                                adParams.bottomMargin = bannerOffsetY;
                            }
                            else if (bannerOffsetY < 0) {
                                adParams.topMargin = -bannerOffsetY;
                            }
                        }
                    }
                    // The view is added to the engine layout before loading, so onBannerAdLoaded
                    // can read its laid-out position.
                    layout.addView(m_ironSourceBanner, adParams);
                    nativeBannerCallback(BANNER_CREATE, 0);

                    try {
                        IronSource.loadBanner(m_ironSourceBanner);
                        nativeBannerCallback(BANNER_REQUEST, 0);
                    }
                    catch (Exception ex) {
                        ex.printStackTrace();
                        // If loadBanner throws, the view stays attached but the request flag is
                        // released so the engine can retry.
                        m_bRequestBanner = false;
                        nativeBannerCallback(BANNER_ERROR, BANNER_SHOW);
                    }
                }
            });
        }
        catch (Exception e) {
            e.printStackTrace();
            m_bRequestBanner = false;
            nativeBannerCallback(BANNER_ERROR, BANNER_BACKAPP);
        }
    }

    /**
     * Cancels a pending reload first, on the caller's thread, so the reload cannot recreate the
     * banner after it is closed. The destroy and removal are posted to the UI thread. BANNER_HIDE
     * is sent only if a banner existed.
     */
    public static void closeBanner() {
        if (m_Handler == null) {
            nativeBannerCallback(BANNER_ERROR, BANNER_HIDE);
            return;
        }
        if (m_RunnableReloadBanner != null) {
            m_Handler.removeCallbacks(m_RunnableReloadBanner);
            m_RunnableReloadBanner = null;
        }
        m_Handler.post(() -> {
            synchronized (m_SyncBanner) {
                m_bRequestBanner = false;
                if (m_ironSourceBanner != null) {
                    IronSource.destroyBanner(m_ironSourceBanner);
                    nativeBannerCallback(BANNER_HIDE, 0);
                    ResizeLayout resizeLayout = AxmolEngine.getLayout();
                    if (resizeLayout != null) {
                        resizeLayout.removeView(m_ironSourceBanner);
                    }
                }
                m_ironSourceBanner = null;
            }
        });
    }

    /**
     * Reports whether a banner object exists, not whether it is visible or loaded. Code 9 marks
     * the not-initialised case.
     */
    public static boolean isBannerShowed() {
        if (m_Handler == null) {
            nativeBannerCallback(BANNER_ERROR, 9);
            return false;
        }
        synchronized (m_SyncBanner) {
            return (m_ironSourceBanner != null);
        }
    }

    /**
     * Returns the pixel size that createBanner would use for a size code, as "width,height". Width
     * is the dp width converted to pixels, except for codes 7 and 8, where it is already the
     * surface width in pixels. Height is the SDK size's height times the display density. Example:
     * code 2 at density 2.0 gives "936,120".
     */
    public static String getBannerSize(int bannerSize) {
        AxmolActivity activity = (AxmolActivity)AxmolEngine.getActivity();
        int[] resolution = new int[2];
        activity.getSurfaceViewResolution(resolution);
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();

        ISBannerSize size;
        int bannerWidth = 320;
        int bannerHeight = 50;
        switch (bannerSize){
            case 2:{ // FullBanner
                size = new ISBannerSize("FULLBANNER", 468, 60);
                bannerWidth = 468;
            } break;

            case 3:{ // Large
                size = ISBannerSize.LARGE;
            } break;

            case 4:{ // Leaderboard
                size = new ISBannerSize("LEADERBOARD", 728, 90);
                bannerWidth = 728;
            } break;

            case 5:{ // MediumRectangle
                size = ISBannerSize.RECTANGLE;
                bannerWidth = 300;
            } break;

            case 6:{ // Skyscraper
                size = new ISBannerSize("WIDESKYSCRAPER", 160, 600);
                bannerWidth = 160;
            } break;

            case 7:
            case 8:{
                // For sizes 7 and 8, the width is already in pixels.
                size = new ISBannerSize("SMART", resolution[0], 50);
                bannerWidth = resolution[0];
            } break;

            default:{ // Banner
                size = ISBannerSize.BANNER;
            } break;
        }
        if (bannerSize != 7 && bannerSize != 8) {
            bannerWidth = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, bannerWidth, metrics);
        }
        bannerHeight = (int)(size.getHeight() * metrics.density);

        // Locale.US keeps ASCII digits and the comma separator regardless of the device locale, so
        // the engine can parse the string.
        return String.format(Locale.US, "%d,%d", bannerWidth, bannerHeight);
    }

    /**
     * Computes an anchored adaptive banner size from the screen width in dp. For example, 1080 px
     * at density 2.625 gives an int width of 411.
     */
    @SuppressLint("MissingPermission")
    private static AdSize getAdaptiveSize() {
        Activity activity = AxmolEngine.getActivity();
        PlatformFunc.getCutout();
        // Get adaptive ad size for the current screen width.
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(activity, (int) (PlatformFunc.getScreenWidth() / PlatformFunc.getDensity()));
    }

    /**
     * Pending banner reload. Replacing it always removes the previous one from the handler first,
     * so only one reload is queued.
     */
    private static Runnable m_RunnableReloadBanner;
    /**
     * Schedules a rebuild of the last requested banner 30 seconds later. The runnable destroys and
     * detaches any current banner, clears the request flag, and calls createBanner with the
     * remembered arguments. That call posts its UI work again and still needs init and a layout.
     * Callers must ensure init ran, because this method uses m_Handler without checking it.
     */
    protected static void reloadBanner() {
        Log.i("IronSource", "Banner will reload after 30s");
        if (m_RunnableReloadBanner != null) {
            m_Handler.removeCallbacks(m_RunnableReloadBanner);
        }
        m_RunnableReloadBanner = () -> {
            Log.i("IronSource", "Banner reload");
            m_bRequestBanner = false;
            if (m_ironSourceBanner != null) {
                IronSource.destroyBanner(m_ironSourceBanner);
                ResizeLayout layout = AxmolEngine.getLayout();
                if (layout != null) {
                    layout.removeView(m_ironSourceBanner);
                }
                m_ironSourceBanner = null;
            }
            createBanner(m_iBannerType, m_iBannerPosition, m_iBannerOffsetX, m_iBannerOffsetY);
        };
        m_Handler.postDelayed(m_RunnableReloadBanner, 30000);
    }
    // endregion BANNER

    // region INTERSTITIAL
    private static Runnable m_RunnableReloadInterstitial;

    /**
     * Schedules an interstitial load 30 seconds later, unless a load is already in flight. A later
     * call cancels and replaces a still-pending runnable, restarting the 30-second wait. The
     * runnable sets the loading flag, announces INTERSTITIAL_REQUEST and calls loadInterstitial. A
     * throw clears the flag and reports INTERSTITIAL_ERROR with code 4.
     */
    private static void reloadInterstitial() {
        if (m_Handler == null) {
            return;
        }
        // The loading flag is read without the lock. It is set inside the delayed runnable and
        // cleared by the ready or failed callbacks, or when the load call throws.
        if (m_isLoadingInterstitial) {
            return;
        }
        if (m_RunnableReloadInterstitial != null) {
            m_Handler.removeCallbacks(m_RunnableReloadInterstitial);
        }
        m_RunnableReloadInterstitial = () -> {
            synchronized (m_SyncInterstitial) {
                try {
                    m_isLoadingInterstitial = true;
                    nativeInterstitialCallback(INTERSTITIAL_REQUEST, 0);
                    IronSource.loadInterstitial();
                }
                catch (Exception e) {
                    e.printStackTrace();
                    m_isLoadingInterstitial = false;
                    nativeInterstitialCallback(INTERSTITIAL_ERROR, 4);
                }
            }
        };
        m_Handler.postDelayed(m_RunnableReloadInterstitial, 30000);
    }

    /**
     * Returns false without any callback when init has not run. Otherwise it queries the SDK
     * directly on the caller's thread.
     */
    public static boolean isInterstitialReady() {
        if (m_Handler == null) {
            return false;
        }
        synchronized (m_SyncInterstitial) {
            return IronSource.isInterstitialReady();
        }
    }

    /**
     * The readiness check and the show both run on the UI thread, so the ad state cannot change
     * between them. Error codes: 5 means not initialised, 6 means no ad is ready, and 7 means the
     * show threw. INTERSTITIAL_SHOW is sent just before the SDK is asked to show.
     */
    public static void showInterstitial() {
        if (m_Handler == null) {
            nativeInterstitialCallback(INTERSTITIAL_ERROR, 5);
            return;
        }
        m_Handler.post(() -> {
            synchronized (m_SyncInterstitial) {
                try {
                    if (IronSource.isInterstitialReady()) {
                        nativeInterstitialCallback(INTERSTITIAL_SHOW, 0);
                        IronSource.showInterstitial();
                    }
                    else {
                        nativeInterstitialCallback(INTERSTITIAL_ERROR, 6);
                    }
                }
                catch (Exception e) {
                    e.printStackTrace();
                    nativeInterstitialCallback(INTERSTITIAL_ERROR, 7);
                }
            }
        });
    }
    // endregion INTERSTITIAL

    // region REWARD
    public static void releaseRewardVideo() {
        if (m_Handler == null) {
            nativeRewardCallback(REWARD_ERROR, REWARD_LOAD);
            return;
        }
        m_Handler.post(() -> {
            synchronized (m_SyncReward) {
                try {
                    IronSource.removeRewardedVideoListener();
                    nativeRewardCallback(REWARD_RELEASE, 0);
                }
                catch (Exception e) {
                    e.printStackTrace();
                    nativeRewardCallback(REWARD_ERROR, REWARD_SHOW);
                }
            }
        });
    }

    private static Runnable m_RunnableReloadReward;

    /**
     * Same guard as the interstitial reload: a load already in flight suppresses scheduling until
     * a ready or failed callback, or a throwing load call, clears the flag.
     */
    private static void reloadReward() {
        if (m_Handler == null) {
            return;
        }
        // Same guard as the interstitial reload: a load already in flight suppresses scheduling
        // until a ready or failed callback, or a throwing load call, clears the flag.
        if (m_isLoadingReward) {
            return;
        }
        if (m_RunnableReloadReward != null) {
            m_Handler.removeCallbacks(m_RunnableReloadReward);
        }
        // The runnable sets the flag under the lock, announces REWARD_REQUEST and starts a manual
        // load 30 seconds later. A throw clears the flag and reports REWARD_ERROR with code
        // REWARD_BACKAPP.
        m_RunnableReloadReward = () -> {
            try {
                synchronized (m_SyncReward) {
                    m_isLoadingReward = true;
                    nativeRewardCallback(REWARD_REQUEST, 0);
                    IronSource.loadRewardedVideo();
                }
            }
            catch (Exception e) {
                e.printStackTrace();
                m_isLoadingReward = false;
                nativeRewardCallback(REWARD_ERROR, REWARD_BACKAPP);
            }
        };
        m_Handler.postDelayed(m_RunnableReloadReward, 30000);
    }

    /**
     * Code 9 marks a readiness query before init. Otherwise this returns the SDK's current
     * availability.
     */
    public static boolean isRewardVideoReady() {
        if (m_Handler == null) {
            nativeRewardCallback(REWARD_ERROR, 9);
            return false;
        }
        synchronized (m_SyncReward) {
            return IronSource.isRewardedVideoAvailable();
        }
    }

    /**
     * No REWARD_SHOW is sent here; it arrives from onRewardedVideoAdOpened once the video actually
     * opens. Code 8 means no video was available on the UI thread, and REWARD_RELEASE as a code
     * means not initialised.
     */
    public static void showRewardVideo() {
        if (m_Handler == null) {
            nativeRewardCallback(REWARD_ERROR, REWARD_RELEASE);
            return;
        }
        m_Handler.post(() -> {
            synchronized (m_SyncReward) {
                if (IronSource.isRewardedVideoAvailable()) {
                    IronSource.showRewardedVideo();
                }
                else {
                    nativeRewardCallback(REWARD_ERROR, 8);
                }
            }
        });
    }

    /**
     * Forwards activity lifecycle to the SDK, but only after init. Before that it is silently
     * ignored.
     */
    public static void onPause(Activity activity) {
        if (m_Handler == null) {
            return;
        }
        IronSource.onPause(activity);
    }

    public static void onResume(Activity activity) {
        if (m_Handler == null) {
            return;
        }
        IronSource.onResume(activity);
    }

    /**
     * Implemented in the engine's native library. State-and-code callbacks use the constants
     * above, raw callbacks carry SDK event names, and the bound callback carries pixel coordinates
     * within the banner's parent layout.
     */
    private static native void nativeBannerCallback(int state, int code);
    private static native void nativeBannerBoundCallback(int x, int y, int width, int height);
    private static native void nativeBannerRawCallback(String message);
    private static native void nativeInterstitialCallback(int state, int code);
    private static native void nativeInterstitialRawCallback(String message);
    private static native void nativeRewardCallback(int state, int code);
    private static native void nativeRewardSuccessCallback(String name, int amount);
    private static native void nativeRewardReadyCallback(boolean state);
    private static native void nativeRewardRawCallback(String message);
    // endregion REWARD
}

/*
 * Tests IronSourceHelper against the IronSource classes on a screen of 640×360 dp at xhdpi, which
 * is 1280×720 pixels at density 2. A shadow replaces every native callback and records it as a
 * short string with a prefix: b for banner, bat for banner bounds, i for interstitial, r for
 * rewarded, rw for a reward, and rready for readiness. Before each test, setUp clears
 * IronSourceHelper's static fields and the SDK state and starts AppActivity. Tests advance the
 * main looper's clock to reach the 30-second reloads.
 */
package org.lanmetix;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.Gravity;
import android.widget.FrameLayout;

import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.IronSourceBannerLayout;
import com.ironsource.mediationsdk.logger.IronSourceError;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.axmol.cpp.AppActivity;
import org.axmol.lib.AxmolEngine;
import org.axmol.lib.ResizeLayout;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w640dp-h360dp-xhdpi", shadows = IronSourceHelperTest.Heard.class)
public class IronSourceHelperTest {
    @Implements(IronSourceHelper.class)
    public static class Heard {
        static final List<String> calls = new ArrayList<>();
        @Implementation protected static void nativeBannerCallback(int s, int c) { calls.add("b" + s + "," + c); }
        @Implementation protected static void nativeBannerBoundCallback(int x, int y, int w, int h) { calls.add("bat" + x + "," + y + "," + w + "," + h); }
        @Implementation protected static void nativeInterstitialCallback(int s, int c) { calls.add("i" + s + "," + c); }
        @Implementation protected static void nativeRewardCallback(int s, int c) { calls.add("r" + s + "," + c); }
        @Implementation protected static void nativeRewardSuccessCallback(String n, int a) { calls.add("rw" + n + "," + a); }
        @Implementation protected static void nativeRewardReadyCallback(boolean r) { calls.add("rready" + r); }
    }

    private ActivityController<AppActivity> app;
    private ResizeLayout layout;

    @Before
    public void setUp() {
        // IronSourceHelper keeps handlers, the banner, reload runnables and loading flags in
        // static fields that would otherwise carry over from an earlier test.
        for (String f : "m_Handler m_ironSourceBanner m_RunnableReloadBanner m_RunnableReloadInterstitial m_RunnableReloadReward m_BannerLayoutChangeListener".split(" ")) {
            ReflectionHelpers.setStaticField(IronSourceHelper.class, f, null);
        }
        for (String f : "m_bRequestBanner m_isLoadingInterstitial m_isLoadingReward".split(" ")) {
            ReflectionHelpers.setStaticField(IronSourceHelper.class, f, false);
        }
        IronSource.reset();
        Heard.calls.clear();
        app = Robolectric.buildActivity(AppActivity.class).setup();
        layout = AxmolEngine.getLayout();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void after(int seconds) {
        // Moves the main looper's clock forward by the given seconds and runs the tasks that fall
        // due within that time.
        ShadowLooper.idleMainLooper(seconds, TimeUnit.SECONDS);
    }

    /**
     * Keeps only the calls that start with the channel prefix, compares them in order with the
     * expected list, and clears the record. Because "bat" starts with "b", the banner channel
     * includes the bounds call, and the empty channel keeps everything.
     */
    private static void heard(String channel, String... calls) {
        Heard.calls.removeIf(c -> !c.startsWith(channel));
        assertEquals(Arrays.asList(calls), Heard.calls);
        Heard.calls.clear();
    }

    private static FrameLayout.LayoutParams params(IronSourceBannerLayout banner) {
        return (FrameLayout.LayoutParams) banner.getLayoutParams();
    }

    @Test
    public void withAnEmptyKeyInitDoesNothing() {
        // With an empty key, init sets nothing up. Each later call answers at once with status -2
        // and its own code, in call order, and 30 seconds later nothing more arrives.
        IronSourceHelper.init("");
        idle();
        IronSourceHelper.createBanner(1, 1, 0, 0);
        IronSourceHelper.closeBanner();
        assertFalse(IronSourceHelper.isBannerShowed());
        IronSourceHelper.showInterstitial();
        IronSourceHelper.showRewardVideo();
        IronSourceHelper.releaseRewardVideo();
        after(30);
        heard("", "b-2,1", "b-2,5", "b-2,9", "i-2,5", "r-2,7", "r-2,3");
        // Consent stays off, no banner is added and no interstitial becomes ready.
        assertFalse(IronSource.getConsent());
        assertEquals(0, layout.getChildCount());
        assertFalse(IronSourceHelper.isInterstitialReady());
    }

    @Test
    public void bannerIsPlacedByItsPositionBitsAndReportsItsBounds() {
        IronSourceHelper.init("key");
        idle();
        // A real key turns consent on, and setConsent passes later changes straight to the SDK.
        assertTrue(IronSource.getConsent());
        IronSourceHelper.setConsent(false);
        assertFalse(IronSource.getConsent());
        // Size 1 with position bits 1 | 32 places the banner at the top, centered horizontally.
        IronSourceHelper.createBanner(1, 1 | 32, 0, 0);
        idle();
        IronSourceBannerLayout banner = (IronSourceBannerLayout) layout.getChildAt(0);
        assertEquals(Gravity.TOP | Gravity.CENTER_HORIZONTAL, params(banner).gravity);
        // Statuses 1, 2 and 3 come first, then the bounds. The 640×100 banner is centered on the
        // 1280-pixel width: x = (1280 - 640) / 2 = 320, and y = 0 at the top.
        heard("b", "b1,0", "b2,0", "b3,0", "bat320,0,640,100");
        assertTrue(IronSourceHelper.isBannerShowed());
    }

    @Test
    public void aFailedBannerReloadsTheLastRequestUntilClosed() {
        IronSourceHelper.init("key");
        idle();
        IronSourceHelper.createBanner(1, 1 | 32, 0, 0);
        idle();
        // A second request with size 8 and bits 4 | 32 becomes the one that is reloaded after a
        // failure.
        IronSourceHelper.createBanner(8, 4 | 32, 0, 0);
        idle();
        IronSourceBannerLayout banner = (IronSourceBannerLayout) layout.getChildAt(0);
        banner.getBannerListener().onBannerAdLoadFailed(new IronSourceError(606, "no fill"));
        Heard.calls.clear();
        // At 29 seconds the failed banner is still in place, and at 30 it is replaced by a fresh
        // one.
        after(29);
        assertSame(banner, layout.getChildAt(0));
        after(1);
        assertEquals(1, layout.getChildCount());
        banner = (IronSourceBannerLayout) layout.getChildAt(0);
        assertEquals(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, params(banner).gravity);
        // The reloaded banner uses the last request: 1280×100 at the bottom, so y = 720 - 100 =
        // 620 and x = 0.
        heard("b", "b1,0", "b2,0", "b3,0", "bat0,620,1280,100");

        banner.getBannerListener().onBannerAdLoadFailed(new IronSourceError(606, "no fill"));
        // Closing during the 30-second wait stops the reload. The failure is reported as -1 with
        // the SDK's error code, the close as status 5, and the layout is left empty.
        IronSourceHelper.closeBanner();
        after(30);
        heard("b", "b-1,606", "b5,0");
        assertEquals(0, layout.getChildCount());
        assertFalse(IronSourceHelper.isBannerShowed());
    }

    @Test
    public void bannerSizeIsInPixels() {
        // Sizes are in pixels at density 2: 640,100 is 320 by 50 dp, 600,500 is 300 by 250, and
        // 1280,100 is 640 by 50.
        assertEquals("640,100", IronSourceHelper.getBannerSize(1));
        assertEquals("600,500", IronSourceHelper.getBannerSize(5));
        assertEquals("1280,100", IronSourceHelper.getBannerSize(8));
    }

    @Test
    public void interstitialIsReady30sAfterInitAndReloadsAfterShow() {
        IronSourceHelper.init("key");
        idle();
        // Showing before any ad is loaded answers with status -2 and code 6.
        IronSourceHelper.showInterstitial();
        after(29);
        assertFalse(IronSourceHelper.isInterstitialReady());
        after(1);
        assertTrue(IronSourceHelper.isInterstitialReady());
        // After a show, readiness drops at once and returns only when the next load completes 30
        // seconds later.
        IronSourceHelper.showInterstitial();
        idle();
        assertFalse(IronSourceHelper.isInterstitialReady());
        after(30);
        assertTrue(IronSourceHelper.isInterstitialReady());
        // The full order: the early refusal, then load statuses 2 and 3, show statuses 4, 5 and 6,
        // and a second load with 2 and 3.
        heard("i", "i-2,6", "i2,0", "i3,0", "i4,0", "i5,0", "i6,0", "i2,0", "i3,0");
    }

    @Test
    public void rewardedIsReadyAfterInitAndRewardsUntilReleased() {
        IronSourceHelper.init("key");
        after(30);
        assertTrue(IronSourceHelper.isRewardVideoReady());
        // Status 3 is reported twice before readiness becomes true.
        heard("r", "r2,0", "r3,0", "r3,0", "rreadytrue");
        IronSourceHelper.showRewardVideo();
        idle();
        // A show reports 4 and 6, then the reward with name Virtual Item and amount 1, then 5 and
        // readiness false.
        heard("r", "r4,0", "r6,0", "rwVirtual Item,1", "r5,0", "rreadyfalse");
        IronSourceHelper.releaseRewardVideo();
        after(30);
        // After release, showing reports 7 and then 2.
        IronSourceHelper.showRewardVideo();
        idle();
        heard("r", "r7,0", "r2,0");
    }

    @Test
    public void lifecycleReachesTheSdkOnlyAfterInit() {
        // Before init, pausing the activity does not pause the SDK. After init, pause and resume
        // go through AppActivity to IronSource.
        app.pause();
        assertFalse(IronSource.isPaused());
        app.resume();
        IronSourceHelper.init("key");
        app.pause();
        assertTrue(IronSource.isPaused());
        app.resume();
        assertFalse(IronSource.isPaused());
    }
}

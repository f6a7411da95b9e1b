/*
 * Tests AdmobHelper under Robolectric with its native callbacks replaced by a shadow, so each call
 * that would go to native code is recorded as a short string in ShadowAdmob.heard. Each test calls
 * AdmobHelper's static entry points, runs the main looper with idle so posted and delayed work
 * happens, then uses take to pull out the recorded strings of the kinds it checks and compares
 * them in order. setUp resets AdmobHelper's static fields, the consent information and the global
 * MobileAds settings, so no test sees state left by another.
 */
package org.sellelin;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.ReflectionHelpers.setStaticField;

import android.content.pm.ApplicationInfo;
import android.os.Looper;

import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;
import com.google.android.ump.UserMessagingPlatform;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import klib.other.Tools;

import org.axmol.cpp.AppActivity;
import org.axmol.lib.AxmolEngine;
import org.axmol.lib.ResizeLayout;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = AdmobHelperTest.ShadowAdmob.class, qualifiers = "xhdpi")
public class AdmobHelperTest {
	/**
	 * Two bit flags ORed into one position value (36), passed as createBanner's third argument.
	 */
	private static final int BOTTOM_CENTER = 4 | 32;
	private AppActivity activity;

	/**
	 * Each native callback becomes one string: a one-letter tag followed by its arguments joined
	 * by commas, e.g. nativeBannerCallback(1, 0) gives "B1,0". take filters on that first letter,
	 * so every tag must stay distinct; "B" and "b" are different tags.
	 */
	@Implements(AdmobHelper.class)
	public static class ShadowAdmob {
		/**
		 * Static, so it lives across tests; setUp and take clear it.
		 */
		static final List<String> heard = new ArrayList<>();
		@Implementation protected static void nativeBannerCallback(int c, int v) { heard.add("B" + c + "," + v); }
		@Implementation protected static void nativeBannerBoundCallback(int x, int y, int w, int h) { heard.add("b" + x + "," + y + "," + w + "," + h); }
		@Implementation protected static void nativeInterstitialCallback(int c, int v) { heard.add("I" + c + "," + v); }
		@Implementation protected static void nativeRewardCallback(int c, int v) { heard.add("R" + c + "," + v); }
		@Implementation protected static void nativeRewardSuccessCallback(String t, int a, String ad) { heard.add("S" + t + "," + a + "," + ad); }
		@Implementation protected static void nativeAdmobConsent(boolean b) { heard.add("C" + b); }
		@Implementation protected static void nativeIDFA(String id) { heard.add("A" + id); }
	}

	@Before
	public void setUp() {
		// The activity is built before the static resets, so anything its startup stores in those
		// fields is cleared as well.
		activity = Robolectric.buildActivity(AppActivity.class).setup().get();
		// Fields are found by name through reflection, so renaming one in AdmobHelper needs the
		// same change here.
		for (String f : "m_Handler m_admobBanner m_RunnableRefresh m_admobInterstitial m_RunnableReloadInterstitial m_admobReward m_RunnableReloadReward".split(" "))
			setStaticField(AdmobHelper.class, f, null);
		for (String f : "m_bRequestBanner m_isLoadingInterstitial m_isLoadingReward".split(" "))
			setStaticField(AdmobHelper.class, f, false);
		setStaticField(Tools.class, "m_iDebugRelease", -1);
		// Tests change the consent state, test device ids, mute and volume, which are global;
		// callsBeforeInitReportTheirErrorCodes relies on the app starting unmuted.
		UserMessagingPlatform.getConsentInformation(activity).reset();
		MobileAds.setRequestConfiguration(new RequestConfiguration.Builder().build());
		MobileAds.setAppMuted(false);
		MobileAds.setAppVolume(1f);
		ShadowAdmob.heard.clear();
	}

	/**
	 * Runs all work already due on the main looper, then moves the clock forward by the given
	 * seconds and runs delayed tasks that fall due in that span. idle(0) only drains what is due.
	 * For example, a load that finishes 30 seconds later is not done after idle(29), but is done
	 * after a further idle(1).
	 */
	private static void idle(int seconds) {
		shadowOf(Looper.getMainLooper()).idle();
		ShadowLooper.idleMainLooper(seconds, TimeUnit.SECONDS);
	}

	/**
	 * Keeps the entries whose first letter appears in kinds, in arrival order. It then clears the
	 * whole list, so entries of other kinds are thrown away too. For example, take("Bb") returns
	 * banner events and bounds only.
	 */
	private static List<String> take(String kinds) {
		List<String> got = new ArrayList<>();
		for (String s : ShadowAdmob.heard) if (kinds.indexOf(s.charAt(0)) >= 0) got.add(s);
		ShadowAdmob.heard.clear();
		return got;
	}

	/**
	 * Counts banners by scanning only the direct children of the engine layout.
	 */
	private List<AdView> adViews() {
		ResizeLayout layout = AxmolEngine.getLayout();
		List<AdView> ads = new ArrayList<>();
		for (int i = 0; i < layout.getChildCount(); i++)
			if (layout.getChildAt(i) instanceof AdView) ads.add((AdView) layout.getChildAt(i));
		return ads;
	}

	/**
	 * Sets or clears FLAG_DEBUGGABLE on the package's ApplicationInfo before calling admobConsent,
	 * because the two tests below expect a different consent result for each flag value.
	 */
	private List<String> consent(boolean debuggable) {
		ApplicationInfo info = shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName()).applicationInfo;
		info.flags = debuggable ? info.flags | ApplicationInfo.FLAG_DEBUGGABLE : info.flags & ~ApplicationInfo.FLAG_DEBUGGABLE;
		AdmobHelper.admobConsent();
		idle(0);
		return take("C");
	}

	@Test
	public void consentFormIsShownAndObtainedInADebuggableApp() {
		assertEquals(asList("Ctrue"), consent(true));
	}

	@Test
	public void releaseAppHasNoConsentFormAndEndsUnconsented() {
		assertEquals(asList("Cfalse"), consent(false));
	}

	@Test
	public void advertisingIdIsReportedAndKept() {
		// Runs the background step of any AsyncTask inline on the calling thread. idle(0) is still
		// needed to deliver the results on the main looper.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		AdmobHelper.getIDFA();
		AdmobHelper.getIDFA();
		idle(0);
		List<String> ids = take("A");
		// Two calls give two reports with the same id, so the second call must reuse the value
		// from the first.
		assertEquals(2, ids.size());
		assertTrue(ids.get(0).length() > 1);
		assertEquals(ids.get(0), ids.get(1));
	}

	@Test
	public void bannerIsPlacedRequestedAndShown() {
		AdmobHelper.init("inter", "reward");
		AdmobHelper.setMute(true);
		AdmobHelper.setVolume(0.5f);
		// init must leave exactly one test device id in the global request configuration.
		assertEquals(Collections.singletonList("EA546B2CF80CE2E912F9199D22B01DEA"), MobileAds.getRequestConfiguration().getTestDeviceIds());
		assertTrue(MobileAds.isAppMuted());
		assertEquals(0.5f, MobileAds.getAppVolume(), 0);
		AdmobHelper.createBanner("banner", 5, BOTTOM_CENTER, 0, 0, 0, 0);
		idle(0);
		assertEquals(1, adViews().size());
		assertTrue(AdmobHelper.isBannerShowed());
		// The expected bounds are 600 by 500, placed at y 0 and centred horizontally. For example,
		// a layout 1000 pixels wide gives x = (1000 - 600) / 2 = 200.
		int w = 600, h = 500, x = (AxmolEngine.getLayout().getWidth() - w) / 2;
		assertEquals(asList("B1,0", "B2,0", "B3,0", "b" + x + ",0," + w + "," + h), take("Bb"));
	}

	@Test
	public void bannerRefusesOverlapsReplacesRefreshesClosesAndSizes() {
		AdmobHelper.init("inter", "reward");
		// An empty unit id is refused at once with B-2,3. The second call then reports its own
		// sequence.
		AdmobHelper.createBanner("", 1, BOTTOM_CENTER, 0, 0, 0, 0);
		AdmobHelper.createBanner("banner", 1, BOTTOM_CENTER, 0, 0, 0, 0);
		idle(0);
		assertEquals(asList("B-2,3", "B1,0", "B2,0", "B-1,1"), take("B"));
		AdView first = adViews().get(0);
		// A create while a banner exists first reports B5,0 and B0,0 and detaches the old view,
		// then loads the new one. Size 3 gives LARGE_BANNER.
		AdmobHelper.createBanner("banner", 3, BOTTOM_CENTER, 0, 0, 0, 0);
		idle(0);
		assertEquals(asList("B5,0", "B0,0", "B1,0", "B2,0", "B3,0"), take("B"));
		assertNull(first.getParent());
		assertEquals(1, adViews().size());
		assertEquals(AdSize.LARGE_BANNER, adViews().get(0).getAdSize());
		AdmobHelper.refreshBanner(0);
		idle(0);
		assertEquals(asList("B2,0", "B3,0"), take("B"));
		// With a 5-second interval, 10 seconds of idling gives exactly two reloads.
		AdmobHelper.refreshBanner(5);
		idle(10);
		assertEquals(asList("B2,0", "B3,0", "B2,0", "B3,0"), take("B"));
		AdmobHelper.refreshBanner(-1);
		AdmobHelper.closeBanner();
		idle(10);
		// A refresh after closeBanner reports B-2,7 and adds no view.
		AdmobHelper.refreshBanner(0);
		idle(0);
		assertEquals(asList("B5,0", "B-2,7"), take("B"));
		assertTrue(adViews().isEmpty());
		assertFalse(AdmobHelper.isBannerShowed());
		assertEquals("640,200", AdmobHelper.getBannerSize(3));
		// An unknown size index gives "0,0".
		assertEquals("0,0", AdmobHelper.getBannerSize(9));
	}

	@Test
	public void callsBeforeInitReportTheirErrorCodes() {
		// Every call below, made before init, reports its own negative code in call order. The two
		// "is" queries report nothing, and setMute leaves MobileAds unmuted.
		AdmobHelper.createBanner("banner", 1, BOTTOM_CENTER, 0, 0, 0, 0);
		AdmobHelper.closeBanner();
		AdmobHelper.refreshBanner(0);
		assertFalse(AdmobHelper.isBannerShowed());
		assertFalse(AdmobHelper.isInterstitialReady());
		AdmobHelper.showInterstitial();
		assertFalse(AdmobHelper.isRewardVideoReady());
		AdmobHelper.showRewardVideo();
		AdmobHelper.releaseRewardVideo();
		AdmobHelper.setMute(true);
		idle(60);
		assertEquals(asList("B-2,1", "B-2,5", "B-2,6", "B-2,9", "I-2,8", "I-2,5", "R-2,9", "R-2,7", "R-2,2"), take("BIR"));
		assertFalse(MobileAds.isAppMuted());
	}

	@Test
	public void interstitialLoadsAfterInitShowsAndReloads() {
		AdmobHelper.init("inter", "reward");
		// Nothing has loaded yet, so this reports I-2,6. The first load completes 30 seconds after
		// init.
		AdmobHelper.showInterstitial();
		idle(29);
		assertFalse(AdmobHelper.isInterstitialReady());
		idle(1);
		assertTrue(AdmobHelper.isInterstitialReady());
		assertEquals(asList("I-2,6", "I2,0", "I3,0"), take("I"));
		AdmobHelper.showInterstitial();
		idle(0);
		// Showing consumes the loaded ad, so it is not ready until the reload, 30 seconds later,
		// finishes.
		assertEquals(asList("I4,0", "I5,0", "I6,0"), take("I"));
		assertFalse(AdmobHelper.isInterstitialReady());
		idle(30);
		assertTrue(AdmobHelper.isInterstitialReady());
	}

	@Test
	public void failedLoadsReportTheErrorsOwnCodeAndRetry() {
		// Empty unit ids make every 30-second window attempt one interstitial load and one
		// rewarded load, each failing with -1,1. The second window repeats the same events, which
		// proves the retry.
		AdmobHelper.init("", "");
		idle(30);
		assertEquals(asList("I2,0", "R2,0", "I-1,1", "R-1,1"), take("IR"));
		idle(30);
		assertEquals(asList("I2,0", "R2,0", "I-1,1", "R-1,1"), take("IR"));
		assertFalse(AdmobHelper.isInterstitialReady() || AdmobHelper.isRewardVideoReady());
	}

	@Test
	public void rewardedLoadsAfterInitShowsRewardsAndIsReleased() {
		AdmobHelper.init("inter", "reward");
		idle(30);
		assertTrue(AdmobHelper.isRewardVideoReady());
		take("R");
		AdmobHelper.showRewardVideo();
		idle(0);
		// The reward is reported between R6,0 and R5,0 as type, amount and the class name of the
		// ad.
		assertEquals(asList("R4,0", "R6,0", "Sreward,1,com.google.android.gms.ads.rewarded.RewardedAd", "R5,0"), take("RS"));
		idle(30);
		assertTrue(AdmobHelper.isRewardVideoReady());
		AdmobHelper.releaseRewardVideo();
		idle(60);
		// R2,0 and R3,0 come from the reload before the release. After the release no further load
		// makes the ad ready, even after 60 seconds.
		assertEquals(asList("R2,0", "R3,0", "R7,0"), take("R"));
		assertFalse(AdmobHelper.isRewardVideoReady());
	}
}

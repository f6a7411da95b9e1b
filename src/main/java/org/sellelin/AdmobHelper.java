/*
 * Connects native game code to the Google Mobile Ads SDK and the User Messaging Platform. It
 * handles consent, the advertising ID lookup, one banner view, one cached interstitial and one
 * cached rewarded ad. init must run first: it creates the main-looper Handler that every public
 * entry point checks, and its initialization callback schedules the first interstitial and
 * rewarded loads. Work that touches views or ads is posted to that Handler, and each ad type
 * guards its instance with its own lock object. State changes go back to native code through the
 * native callback methods, as a code/value pair and often a raw event string.
 */
package org.sellelin;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Gravity;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;
import com.google.android.gms.ads.ResponseInfo;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.ads.initialization.AdapterStatus;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.google.android.ump.ConsentDebugSettings;
import com.google.android.ump.ConsentForm;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.FormError;
import com.google.android.ump.UserMessagingPlatform;

import java.util.Collections;
import java.util.Locale;
import java.util.Map;

import klib.PlatformFunc;

import org.axmol.lib.AxmolActivity;
import org.axmol.lib.AxmolEngine;
import org.axmol.lib.ResizeLayout;

// ACTION : Admob Helper

public class AdmobHelper
{
	/**
	 * Banner status codes, sent as the first argument of nativeBannerCallback; negative codes are
	 * errors. With BANNER_ERROR, the second argument names the step that failed. That is either
	 * another BANNER_ constant or a bare number from 6 to 9, which the refresh and query paths
	 * use.
	 */
	private static final int BANNER_ERROR = -2;
	private static final int BANNER_FAILED = -1;
	
	private static final int BANNER_CREATE = 1;
	private static final int BANNER_REQUEST = 2;

	private static final int BANNER_SHOW = 3;		// on loaded
	private static final int BANNER_BACKAPP = 4;    // back to app
	private static final int BANNER_HIDE = 5;       // c++ hide
	
	/**
	 * Bit flags for createBanner's alignType. Vertical flags are tested in the order TOP, BOTTOM,
	 * MIDDLE, so TOP|BOTTOM acts as TOP. Horizontal flags are tested in the order LEFT, RIGHT,
	 * CENTER. A value of zero selects absolute placement from x and y.
	 */
	private static final int BANNERPOSITION_ANY = 0;
	private static final int BANNERPOSITION_TOP = 1 << 0;
	private static final int BANNERPOSITION_MIDDLE = 1 << 1;
	private static final int BANNERPOSITION_BOTTOM = 1 << 2;	
	private static final int BANNERPOSITION_LEFT = 1 << 4;
	private static final int BANNERPOSITION_RIGHT = 1 << 6;
	private static final int BANNERPOSITION_CENTER = 1 << 5;

	/**
	 * Interstitial status codes. With INTERSTITIAL_ERROR, the value is a bare step number from 4
	 * to 8 that identifies the failing call.
	 */
	private static final int INTERSTITIAL_ERROR = -2;
	private static final int INTERSTITIAL_FAILED = -1;
	
	private static final int INTERSTITIAL_CREATE = 1;
	private static final int INTERSTITIAL_REQUEST = 2;

	private static final int INTERSTITIAL_LOAD = 3;			// on loaded
	private static final int INTERSTITIAL_SHOW = 4;			// c++ call show
	private static final int INTERSTITIAL_OPEN = 5;			// on shown
	private static final int INTERSTITIAL_CLOSE = 6;		// on dismissed

	/**
	 * Rewarded-ad status codes. With REWARD_ERROR, the value is a bare step number (2, 3, 5, 7, 8
	 * or 9) that identifies the failing call.
	 */
	private static final int REWARD_ERROR = -2;
	private static final int REWARD_FAILED = -1;
	
	private static final int REWARD_CREATE = 1;
	private static final int REWARD_REQUEST = 2;

	private static final int REWARD_LOAD = 3;
	private static final int REWARD_SHOW = 4;
	private static final int REWARD_BACKAPP = 5;
	private static final int REWARD_REWARDED = 6;
	private static final int REWARD_RELEASE = 7;
	
	/**
	 * Created once by init. While it is null, every public ad method returns early, and most of
	 * them report an error code first.
	 */
	private static Handler m_Handler = null;

	/// Banner
	private static AdView m_admobBanner = null;
	/**
	 * Blocks overlapping createBanner requests. It is set when a request starts and cleared on
	 * load, load failure, ad close, a loadAd exception or closeBanner.
	 */
	private static boolean m_bRequestBanner = false;
	private static final Object m_SyncBanner = new Object();
	
	/**
	 * Pending timed banner reload, kept so that refreshBanner can cancel it before scheduling
	 * another one.
	 */
	private static Runnable m_RunnableRefresh;
	
	/**
	 * Non-null means an interstitial is ready. The full-screen callback clears it after a
	 * dismissal or a failed show.
	 */
	private static InterstitialAd m_admobInterstitial = null;
	/**
	 * True from the moment the scheduled load runs until its load callback fires. While it is set,
	 * reloadInterstitial does nothing.
	 */
	private static boolean m_isLoadingInterstitial = false;
	private static final Object m_SyncInterstitial = new Object();
	private static String m_strInterstitialID = "";
    /**
     * Delayed load task. It is replaced, and the previous one cancelled, each time
     * reloadInterstitial schedules.
     */
    private static Runnable m_RunnableReloadInterstitial;

	/**
	 * Non-null means a rewarded ad is ready. It is cleared on dismissal, show failure or
	 * releaseRewardVideo.
	 */
	private static RewardedAd m_admobReward = null;
	private static boolean m_isLoadingReward = false;
    private static final Object m_SyncReward = new Object();
	private static String m_strRewardID = "";
	private static Runnable m_RunnableReloadReward;


	/**
	 * The advertising ID lookup blocks, so it runs in the AsyncTask background step. The result is
	 * delivered to nativeIDFA in onPostExecute. Any exception yields an empty string, so the
	 * native side always gets a callback.
	 */
	public static void getIDFA()
	{
		new AsyncTask<Void, Void, String>() {
			@Override
			protected String doInBackground(Void... params) {
				String id;
				try {
					Context context = AxmolEngine.getActivity();
					AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(context);
					id = adInfo.getId();
				} catch (Exception e) {
					e.printStackTrace();
					id = "";
				}

				return id;
			}

			@Override
			protected void onPostExecute(String result) {
				nativeIDFA(result);
			}
		}.execute();
	}

	/**
	 * 在调用Admob前弹出使用条款
	 *
	 */
	public static void admobConsent()
	{
		try
		{
			Activity activity = AxmolEngine.getActivity();
			ConsentRequestParameters pi;
			// Debug builds force EEA geography so that the consent form appears on test devices.
			// Release builds only mark the user as not under the age of consent.
			if(PlatformFunc.isDebug())
			{
				ConsentDebugSettings debugSettings =
						new ConsentDebugSettings.Builder(activity)
								.setDebugGeography(
										ConsentDebugSettings.DebugGeography.DEBUG_GEOGRAPHY_EEA)
								.build();

				pi = new ConsentRequestParameters.Builder().setConsentDebugSettings(debugSettings).build();
			}
			else
			{
				pi = new ConsentRequestParameters.Builder().setTagForUnderAgeOfConsent(false).build();
			}

			final ConsentInformation consentInformation = UserMessagingPlatform.getConsentInformation(activity);
			// The update is asynchronous. False is reported when no form is available or the
			// update fails; otherwise loadConsentForm decides the result.
			consentInformation.requestConsentInfoUpdate(
					activity,
					pi,
					() -> {
						if(consentInformation.isConsentFormAvailable())
						{
							loadConsentForm(activity, consentInformation);
						}
						else
						{
							nativeAdmobConsent(false);
						}
					},
					(FormError formError) -> {
						// Handle the error
						nativeAdmobConsent(false);
						String error = formError.getMessage();
						Log.i("Consent", "Error(1): " + error);
					});
		}
		catch (Exception e)
		{
			// A synchronous failure while building or sending the request also reports false, so
			// the native side is never left waiting.
			e.printStackTrace();
			nativeAdmobConsent(false);
		}
	}

	/**
	 * Loads the form and acts on the current consent status. REQUIRED shows the form, and its
	 * dismissal calls this method again so the status is checked anew. OBTAINED reports true, and
	 * any other status or load error reports false. For example, if the user submits the form and
	 * the status has become OBTAINED, the recursive call reports nativeAdmobConsent(true).
	 */
	private static void loadConsentForm(Activity activity, ConsentInformation consentInformation)
	{
		UserMessagingPlatform.loadConsentForm(
				activity,
				(ConsentForm consentForm) ->
				{
					int status = consentInformation.getConsentStatus();
					Log.i("Consent", "Status: " + status);

					switch (status)
					{
						case ConsentInformation.ConsentStatus.REQUIRED:
							consentForm.show(activity,
									(FormError formError) ->
									{
										// Handle dismissal by reloading form.
										loadConsentForm(activity, consentInformation);
									});
							break;

						case ConsentInformation.ConsentStatus.OBTAINED:
							nativeAdmobConsent(true);
							break;

						default:
							nativeAdmobConsent(false);
							break;
					}

				},
				(FormError loadError) ->
				{
					nativeAdmobConsent(false);
					String error = loadError.getMessage();
					Log.i("Consent", "Error(1): " + error);
				});
	}

	/**
	 * Runs once: a non-null Handler makes later calls return at once, so IDs passed to later calls
	 * are ignored. Test device IDs are set before initialize so that they apply to every request.
	 * When initialization completes, the callback logs each adapter's status and starts the
	 * interstitial and rewarded reload cycles, each of which waits 30 seconds before loading.
	 */
	public static void init(String interStitialID, String rewardID)
	{
		if(m_Handler != null) return;
		m_Handler = new Handler(Looper.getMainLooper());

		m_strInterstitialID = interStitialID;
		m_strRewardID = rewardID;

		RequestConfiguration.Builder requestConfiguration = new RequestConfiguration.Builder().setTestDeviceIds(Collections.singletonList("EA546B2CF80CE2E912F9199D22B01DEA"));
		MobileAds.setRequestConfiguration(requestConfiguration.build());
		MobileAds.initialize(AxmolEngine.getActivity(), (InitializationStatus initializationStatus) ->
		{
			Map<String, AdapterStatus> statusMap = initializationStatus.getAdapterStatusMap();

			for (Map.Entry<String, AdapterStatus> entry : statusMap.entrySet())
			{
				String adapterClass = entry.getKey();
				AdapterStatus adapterStatus = entry.getValue();
				Log.i("Admob", String.format(Locale.US, "[%s : %s]", adapterClass, adapterStatus.toString()));
			}

			// 初始化第一次插页、激励广告
			reloadInterstitial();
			reloadReward();
		});
	}

	/**
	 * Ignored, with no callback, until init has run.
	 */
	public static void setMute(boolean mute)
	{
		if(m_Handler == null) return;
		MobileAds.setAppMuted(mute);
	}

	public static void setVolume(float value)
	{
		if(m_Handler == null) return;
		MobileAds.setAppVolume(value);
	}

	/**
	 * Builds, places and loads the single banner on the main thread. If a banner already exists,
	 * removal is posted first and createBanner is called again from there; that call finds no
	 * banner and builds a fresh one. adSize codes 2 to 8 pick a size in the switch, and 1 or any
	 * unknown code keeps BANNER. BANNER_CREATE is reported once the view is added, then
	 * BANNER_REQUEST once loadAd is issued.
	 */
	static public void createBanner(final String unitId, final int adSize, final int alignType, int x, int y, int offsetX, int offsetY)
	{
		if (m_Handler == null)
		{
			nativeBannerCallback(BANNER_ERROR, BANNER_CREATE);
			return;
		}
		
		final ResizeLayout cocoslayout = AxmolEngine.getLayout();
		if(cocoslayout == null)
		{
			nativeBannerCallback(BANNER_ERROR, BANNER_REQUEST);
			return;
		}
		
		// 预防短时间内重复请求广告
		if (m_bRequestBanner)
		{
			// A request already in flight is reported as BANNER_ERROR with BANNER_SHOW as the
			// step.
			nativeBannerCallback(BANNER_ERROR, BANNER_SHOW);
			return;
		}
		m_bRequestBanner = true;
		
		// 已经存在广告,则删除后重建
		if (m_admobBanner != null)
		{
			// The flag is cleared before the re-entrant call, otherwise that call would hit the
			// duplicate-request guard and report an error instead of building.
			m_Handler.post(() -> {
				synchronized (m_SyncBanner)
				{
					nativeBannerCallback(BANNER_HIDE, 0);
					ResizeLayout layout = AxmolEngine.getLayout();
					if (layout != null)
					{
						layout.removeView(m_admobBanner);
					}
					m_admobBanner = null;
				}

				m_bRequestBanner = false;
				nativeBannerCallback(0, 0);

				// 递归
				createBanner(unitId, adSize, alignType, x, y, offsetX, offsetY);
			});
			return ;
		}
		
		final AxmolActivity activity = (AxmolActivity)AxmolEngine.getActivity();
		
		try
		{
			m_Handler.post(new Runnable()
			{
					@Override
					public void run()
					{
						// Default for adSize 1 and any code outside 2 to 8.
						AdSize bannerSize = AdSize.BANNER;
						switch (adSize)
						{
							case 2:
								bannerSize = AdSize.FULL_BANNER;
								break;
								
							case 3:
								bannerSize = AdSize.LARGE_BANNER;
								break;
								
							case 4:
								bannerSize = AdSize.LEADERBOARD;
								break;
								
							case 5:
								bannerSize = AdSize.MEDIUM_RECTANGLE;
								break;
								
							case 6:
								bannerSize = AdSize.WIDE_SKYSCRAPER;
								break;
								
							case 7:
								bannerSize = AdSize.SMART_BANNER;
								break;

							case 8:
								bannerSize = getAdaptiveSize();
								break;
						}

						synchronized (m_SyncBanner)
						{
							m_admobBanner = new AdView(activity);
							m_admobBanner.setAdUnitId(unitId);
							m_admobBanner.setAdSize(bannerSize);
							m_admobBanner.setAdListener(new AdListener()
							{
								@Override
								public void onAdClosed()
								{
									super.onAdClosed();
									nativeBannerRawCallback("onAdClosed");
									m_bRequestBanner = false;
									nativeBannerCallback(BANNER_BACKAPP, 0);
								}

								@Override
								public void onAdFailedToLoad(@NonNull LoadAdError adError)
								{
									super.onAdFailedToLoad(adError);
									nativeBannerRawCallback("onAdFailedToLoad:[" + adError.getCode() + "]" + adError.getResponseInfo());
									// Clearing the flag lets another createBanner proceed. The
									// failed view stays in the layout and in m_admobBanner.
									m_bRequestBanner = false;
									nativeBannerCallback(BANNER_FAILED, adError.getCode());
								}

								@Override
								public void onAdLoaded()
								{
									super.onAdLoaded();
									nativeBannerRawCallback("onAdLoaded");
									nativeBannerCallback(BANNER_SHOW, 0);
									m_bRequestBanner = false;

									// Reports bounds with a bottom-left origin by subtracting the
									// view's top and height from the surface height. For example,
									// with surface height 1920, top 1770 and height 150, y = 0 for
									// a banner at the bottom edge.
									synchronized (m_SyncBanner)
									{
										m_admobBanner.requestLayout();
										m_admobBanner.bringToFront();
										m_admobBanner.invalidate();

										int[] resolution = new int[2];
										activity.getSurfaceViewResolution(resolution);

										int x = m_admobBanner.getLeft();
										int y = m_admobBanner.getTop();
										AdSize size = m_admobBanner.getAdSize();
										int adWidth = size.getWidthInPixels(activity);
										int adHeight = size.getHeightInPixels(activity);
										y = resolution[1] - y - adHeight;
										nativeBannerBoundCallback(x, y, adWidth, adHeight);
									}
								}

								@Override
								public void onAdOpened()
								{
									super.onAdOpened();
									nativeBannerRawCallback("onAdOpened");
								}

								@Override
								public void onAdClicked()
								{
									super.onAdClicked();
									nativeBannerRawCallback("onAdClicked");
								}

								@Override
								public void onAdImpression()
								{
									super.onAdImpression();
									nativeBannerRawCallback("onAdImpression");
								}
							});

							int[] resolution = new int[2];
							activity.getSurfaceViewResolution(resolution);

							FrameLayout.LayoutParams adParam = null;
							// Code 7 is the only size that spans the full layout width.
							if (adSize == 7)
							{
								adParam = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
							}
							else
							{
								adParam = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
							}

							int marginX = offsetX;
							int marginY = offsetY;

							// Gravity sets the anchor edge, and marginX/marginY are offset
							// adjustments used only later, when x or y is non-zero. Negative
							// offsets are clamped to zero. For a top anchor the Y adjustment is
							// negated because topMargin subtracts it: y = -20 with offsetY = 10
							// gives topMargin 30. If no horizontal flag is set, gravity stays
							// unset.
							if ((alignType & BANNERPOSITION_TOP) > 0)
							{
								marginY = offsetY > 0 ? -offsetY : 0;
								
								if ((alignType & BANNERPOSITION_LEFT) > 0)
								{
									adParam.gravity = Gravity.TOP | Gravity.START;
									marginX = offsetX > 0 ? offsetX : 0;
								}
								else
								if ((alignType & BANNERPOSITION_RIGHT) > 0)
								{
									adParam.gravity = Gravity.TOP | Gravity.END;
									marginX = offsetX > 0 ? -offsetX : 0;
								}
								else
								if ((alignType & BANNERPOSITION_CENTER) > 0)
								{
									adParam.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
									marginX = 0;
								}
								else
								{									
									marginX = 0;
								}
							}
							else
							if ((alignType & BANNERPOSITION_BOTTOM) > 0)
							{
								marginY = offsetY > 0 ? offsetY : 0;
								
								if ((alignType & BANNERPOSITION_LEFT) > 0)
								{
									adParam.gravity = Gravity.BOTTOM | Gravity.START;
									marginX = offsetX > 0 ? offsetX : 0;
								}
								else
								if ((alignType & BANNERPOSITION_RIGHT) > 0)
								{
									adParam.gravity = Gravity.BOTTOM | Gravity.END;
									marginX = offsetX > 0 ? -offsetX : 0;
								}
								else
								if ((alignType & BANNERPOSITION_CENTER) > 0)
								{
									adParam.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
									marginX = 0;
								}
								else
								{
									marginX = 0;
								}
							}
							else
							if ((alignType & BANNERPOSITION_MIDDLE) > 0)
							{																
								if ((alignType & BANNERPOSITION_LEFT) > 0)
								{
									adParam.gravity = Gravity.CENTER_VERTICAL | Gravity.START;
									marginX = offsetX > 0 ? offsetX : 0;
									marginY = 0;
								}
								else
								if ((alignType & BANNERPOSITION_RIGHT) > 0)
								{
									adParam.gravity = Gravity.CENTER_VERTICAL | Gravity.END;
									marginX = offsetX > 0 ? -offsetX : 0;
									marginY = 0;
								}
								else
								if ((alignType & BANNERPOSITION_CENTER) > 0)
								{
									adParam.gravity = Gravity.CENTER_VERTICAL | Gravity.CENTER_HORIZONTAL;
									marginX = 0;
									marginY = 0;
								}
								else
								{									
									marginX = 0;
									marginY = 0;
								}
							}
							else
							if (alignType == BANNERPOSITION_ANY)
							{
								AdSize size = m_admobBanner.getAdSize();
								int adHeight = size.getHeightInPixels(activity);
								
								adParam.leftMargin = x;
								adParam.topMargin = resolution[1] - y - adHeight;
								
								if (offsetX > 0) adParam.leftMargin += offsetX;
								if (offsetY > 0) adParam.topMargin -= offsetY;
							}
							else // 混合位置
							{
								marginX = 0;
								marginY = 0;
							}
							
							if (alignType != BANNERPOSITION_ANY)
							{
								// The sign of x or y picks the edge the margin is measured from:
								// positive x sets leftMargin, negative x sets rightMargin,
								// positive y sets bottomMargin and negative y sets topMargin. For
								// example, BOTTOM|RIGHT with x = -30, y = 40, offsetX = 10 and
								// offsetY = 5 gives rightMargin 40 and bottomMargin 45. When x and
								// y are both zero, only gravity applies and the offsets are
								// ignored.
								if (x != 0 || y != 0)
								{
									if (x > 0)
									{
										adParam.leftMargin = x + marginX;
									}
									else
									if (x < 0)
									{
										adParam.rightMargin = -x - marginX;
									}
									
									if (y > 0)
									{
										adParam.bottomMargin = y + marginY;
									}
									else
									if (y < 0)
									{
										adParam.topMargin = -y - marginY;
									}
								}
							}
							
							cocoslayout.addView(m_admobBanner, adParam);
							nativeBannerCallback(BANNER_CREATE, 0);

							try
							{
								// If loadAd throws, the guard is reset so that another
								// createBanner can be attempted; the added view stays in place.
								AdRequest adRequest = new AdRequest.Builder().build();
								m_admobBanner.loadAd(adRequest);
								nativeBannerCallback(BANNER_REQUEST, 0);
							}
							catch (Exception e)
							{
								e.printStackTrace();
								m_bRequestBanner = false;
								nativeBannerCallback(BANNER_ERROR, BANNER_SHOW);
							}
						}
					}
			});
		}
		catch (final Exception e)
		{
			// Catches only exceptions thrown while posting. The runnable itself runs later on the
			// main thread.
			e.printStackTrace();
			m_bRequestBanner = false;
			nativeBannerCallback(BANNER_ERROR, BANNER_BACKAPP);
		}
	}

	/**
	 * Removal is posted to the main thread. The request guard is cleared even when no banner
	 * exists, so a later createBanner is not refused. BANNER_HIDE is reported only when a banner
	 * was actually removed.
	 */
	static public void closeBanner()
	{
		if(m_Handler == null)
		{
			nativeBannerCallback(BANNER_ERROR, BANNER_HIDE);
			return;
		}

		m_Handler.post(() -> {
			synchronized (m_SyncBanner)
			{
				m_bRequestBanner = false;
				if (m_admobBanner != null)
				{
					nativeBannerCallback(BANNER_HIDE, 0);
					ResizeLayout cocoslayout = AxmolEngine.getLayout();
					if (cocoslayout != null)
					{
						cocoslayout.removeView(m_admobBanner);
					}
				}
				m_admobBanner = null;
			}
		});
	}

	/**
	 * Cancels any pending timer first, so at most one is scheduled. time 0 reloads once on the
	 * next main-loop turn. A positive time reloads after that many seconds and reschedules itself
	 * after each successful loadAd. A negative time only cancels. Once the banner is gone the
	 * timer reports BANNER_ERROR 8 and stops, and it also stops if loadAd throws.
	 */
	static public void refreshBanner(final int time)
	{
		if(m_Handler == null)
		{
			nativeBannerCallback(BANNER_ERROR, 6);
			return;
		}

		if(m_RunnableRefresh != null)
		{
			m_Handler.removeCallbacks(m_RunnableRefresh);
		}
		m_RunnableRefresh = null;

		if (time == 0)
		{
			// 立即刷新
			m_Handler.post(() ->{
				synchronized (m_SyncBanner)
				{
					if(m_admobBanner == null)
					{
						nativeBannerCallback(BANNER_ERROR, 7);
						return;
					}

					try
					{
						AdRequest adRequest = new AdRequest.Builder().build();
						m_admobBanner.loadAd(adRequest);
						nativeBannerCallback(BANNER_REQUEST, 0);
					}
					catch (Exception e)
					{
						e.printStackTrace();
					}
				}
			});
		}
		else if (time > 0)
		{
			// time秒后刷新
			m_RunnableRefresh = () ->{
				synchronized (m_SyncBanner)
				{
					if(m_admobBanner == null)
					{
						nativeBannerCallback(BANNER_ERROR, 8);
						return;
					}

					try
					{
						AdRequest adRequest = new AdRequest.Builder().build();
						m_admobBanner.loadAd(adRequest);
						nativeBannerCallback(BANNER_REQUEST, 0);

						// 刷新完成后继续启动定时刷新
						refreshBanner(time);
					}
					catch (Exception e)
					{
						e.printStackTrace();
					}
				}
			};

			// The long multiplier keeps large second counts from overflowing int; time 30 gives a
			// 30000 ms delay.
			m_Handler.postDelayed(m_RunnableRefresh, time * 1000L);

		}
	}

	/**
	 * True as soon as the view is created, before any ad has loaded, and false after closeBanner's
	 * posted removal has run.
	 */
	public static boolean isBannerShowed()
	{
		if(m_Handler == null)
		{
			nativeBannerCallback(BANNER_ERROR, 9);
			return false;
		}

		synchronized (m_SyncBanner)
		{
			return m_admobBanner != null;
		}
	}

	/**
	 * Returns "width,height" in pixels for the same size codes createBanner uses. Unknown codes
	 * return "0,0" rather than falling back to BANNER, and init is not required.
	 */
	public static String getBannerSize(int adType)
	{
		int width = 0;
		int height = 0;

		Activity activity = AxmolEngine.getActivity();
		switch (adType)
		{
			case 1: // standard 320 50
			{
				width = AdSize.BANNER.getWidthInPixels(activity);
				height = AdSize.BANNER.getHeightInPixels(activity);
			}
			break;

			case 2:
			{
				width = AdSize.FULL_BANNER.getWidthInPixels(activity);
				height = AdSize.FULL_BANNER.getHeightInPixels(activity);
			}
			break;

			case 3:  // large banner 320 100
			{
				width = AdSize.LARGE_BANNER.getWidthInPixels(activity);
				height = AdSize.LARGE_BANNER.getHeightInPixels(activity);
			}
			break;

			case 4:
			{
				width = AdSize.LEADERBOARD.getWidthInPixels(activity);
				height = AdSize.LEADERBOARD.getHeightInPixels(activity);
			}
			break;

			case 5:
			{
				width = AdSize.MEDIUM_RECTANGLE.getWidthInPixels(activity);
				height = AdSize.MEDIUM_RECTANGLE.getHeightInPixels(activity);
			}
			break;

			case 6:
			{
				width = AdSize.WIDE_SKYSCRAPER.getWidthInPixels(activity);
				height = AdSize.WIDE_SKYSCRAPER.getHeightInPixels(activity);
			}
			break;

			case 7:
			{
				width = AdSize.SMART_BANNER.getWidthInPixels(activity);
				height = AdSize.SMART_BANNER.getHeightInPixels(activity);
			}
			break;

			case 8:
			{
				AdSize adSize = getAdaptiveSize();
				width = adSize.getWidthInPixels(activity);
				height = adSize.getHeightInPixels(activity);
			}
			break;
		}

		return String.format(Locale.US, "%d,%d", width, height);
	}

	private static AdSize getAdaptiveSize()
	{
		Activity activity = AxmolEngine.getActivity();
		PlatformFunc.getCutout();
		// The adaptive API takes density-independent width, so screen pixels are divided by
		// density and truncated. For example, 1080 px at density 2.75 gives 392.
		int adWidth = (int)(PlatformFunc.getScreenWidth() / PlatformFunc.getDensity());
		return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(activity, adWidth);
	}

	/**
	 * Schedules a load 30 seconds out and replaces any load still waiting, unless one is already
	 * in flight. The loading flag is only set when the runnable runs, so calls made during the
	 * wait reschedule the load rather than skip it. Load failure and dismissal both call back
	 * here, so failed loads retry every 30 seconds with no limit.
	 */
	private static void reloadInterstitial()
	{
		if(m_Handler == null)
		{
			return;
		}

		if (m_isLoadingInterstitial)
		{
			// 正在加载中,不需要再次请求
			return;
		}

		if(m_RunnableReloadInterstitial != null)
		{
			m_Handler.removeCallbacks(m_RunnableReloadInterstitial);
		}

		m_RunnableReloadInterstitial = () ->{
			synchronized (m_SyncInterstitial)
			{
				try
				{
					m_isLoadingInterstitial = true;
					nativeInterstitialCallback(INTERSTITIAL_REQUEST, 0);

					AdRequest adRequest = new AdRequest.Builder().build();
					InterstitialAd.load(AxmolEngine.getActivity(),
							m_strInterstitialID,
							adRequest,
							new InterstitialAdLoadCallback()
							{
								@Override
								public void onAdLoaded(@NonNull InterstitialAd interstitialAd)
								{
									super.onAdLoaded(interstitialAd);

									synchronized (m_SyncInterstitial)
									{
										m_isLoadingInterstitial = false;
										m_admobInterstitial = interstitialAd;

										// The full-screen callback registered here clears the
										// cached ad before rescheduling, so isInterstitialReady
										// turns false as soon as the ad is consumed.
										m_admobInterstitial.setImmersiveMode(true);
										m_admobInterstitial.setFullScreenContentCallback(new FullScreenContentCallback() {
											@Override
											public void onAdFailedToShowFullScreenContent(@NonNull AdError adError)
											{
												super.onAdFailedToShowFullScreenContent(adError);

												synchronized (m_SyncInterstitial)
												{
													if (m_admobInterstitial != null)
													{
														m_admobInterstitial = null;
													}
												}

												reloadInterstitial();

												nativeInterstitialRawCallback("onAdFailedToLoad");
												nativeInterstitialCallback(INTERSTITIAL_FAILED, adError.getCode());
											}

											@Override
											public void onAdShowedFullScreenContent()
											{
												super.onAdShowedFullScreenContent();

												nativeInterstitialRawCallback("onAdOpened");
												nativeInterstitialCallback(INTERSTITIAL_OPEN, 0);
												nativeInterstitialRawCallback("onAdLeftApplication");
											}

											@Override
											public void onAdDismissedFullScreenContent()
											{
												super.onAdDismissedFullScreenContent();

												synchronized (m_SyncInterstitial)
												{
													if (m_admobInterstitial != null)
													{
														m_admobInterstitial = null;
													}
												}

												reloadInterstitial();

												nativeInterstitialRawCallback("onAdClosed");
												nativeInterstitialCallback(INTERSTITIAL_CLOSE, 0);
											}

											@Override
											public void onAdImpression()
											{
												super.onAdImpression();
												nativeInterstitialRawCallback("onAdImpression");
											}
										});
									}

									nativeInterstitialRawCallback("onAdLoaded");
									nativeInterstitialCallback(INTERSTITIAL_LOAD, 0);
								}

								@Override
								public void onAdFailedToLoad(@NonNull LoadAdError loadAdError)
								{
									super.onAdFailedToLoad(loadAdError);

									synchronized (m_SyncInterstitial)
									{
										m_isLoadingInterstitial = false;
										m_admobInterstitial = null;
									}

									reloadInterstitial();

									nativeInterstitialRawCallback("onAdFailedToLoad");
									nativeInterstitialCallback(INTERSTITIAL_FAILED, loadAdError.getCode());
								}
							});
				}
				catch (Exception e)
				{
					e.printStackTrace();
					nativeInterstitialCallback(INTERSTITIAL_ERROR, 4);
				}
			}
		};

		// The 30-second delay applies to the first load after init as well as to every retry.
		m_Handler.postDelayed(m_RunnableReloadInterstitial, 30 * 1000);
	}

	public static boolean isInterstitialReady()
	{
		if(m_Handler == null)
		{
			nativeInterstitialCallback(INTERSTITIAL_ERROR, 8);
			return false;
		}

		synchronized (m_SyncInterstitial)
		{
			return m_admobInterstitial != null;
		}
	}

	/**
	 * INTERSTITIAL_SHOW is reported before show is called. The cached instance stays set until the
	 * dismissal or show-failure callback clears it, so isInterstitialReady keeps returning true
	 * while the ad is on screen.
	 */
	public static void showInterstitial()
	{
		if(m_Handler == null)
		{
			nativeInterstitialCallback(INTERSTITIAL_ERROR, 5);
			return;
		}

		m_Handler.post(() -> {
			synchronized (m_SyncInterstitial)
			{
				if (m_admobInterstitial == null)
				{
					nativeInterstitialCallback(INTERSTITIAL_ERROR, 6);
					return;
				}

				try
				{
					nativeInterstitialCallback(INTERSTITIAL_SHOW, 0);
					m_admobInterstitial.show(AxmolEngine.getActivity());
				}
				catch (Exception e)
				{
					e.printStackTrace();
					nativeInterstitialCallback(INTERSTITIAL_ERROR, 7);
				}
			}
		});
	}

	/**
	 * Drops the cached rewarded ad without scheduling a new load. A new load comes only from a
	 * later reloadReward call, which the dismissal, show-failure and load-failure callbacks make.
	 */
	public static void releaseRewardVideo()
	{
		if(m_Handler == null)
		{
			nativeRewardCallback(REWARD_ERROR, 2);
			return;
		}

		m_Handler.post(() -> {
			synchronized (m_SyncReward)
			{
				try
				{
					m_admobReward = null;
					nativeRewardCallback(REWARD_RELEASE, 0);
				}
				catch (Exception e)
				{
					e.printStackTrace();
					nativeRewardCallback(REWARD_ERROR, 3);
				}
			}
		});
	}

    /**
     * Works the same way as reloadInterstitial, but the runnable also skips the load when an ad is
     * already cached.
     */
    private static void reloadReward()
	{
		if(m_Handler == null)
		{
			return;
		}

		if(m_isLoadingReward)
		{
			return;
		}

		if(m_RunnableReloadReward != null)
		{
			m_Handler.removeCallbacks(m_RunnableReloadReward);
		}

		// The loading flag and the load call sit inside one lock, so isRewardVideoReady cannot
		// observe a half-started load.
		m_RunnableReloadReward = () -> {
			try
			{
				synchronized (m_SyncReward)
				{
					if(m_admobReward != null)
					{
						return;
					}

					m_isLoadingReward = true;
					nativeRewardCallback(REWARD_REQUEST, 0);

					AdRequest adRequest = new AdRequest.Builder().build();

					RewardedAd.load(AxmolEngine.getActivity(),
							m_strRewardID,
							adRequest,
							new RewardedAdLoadCallback()
							{
								@Override
								public void onAdLoaded(@NonNull RewardedAd rewardedAd)
								{
									synchronized (m_SyncReward)
									{
										m_isLoadingReward = false;
										m_admobReward = rewardedAd;
										nativeRewardRawCallback("onAdLoaded");
										nativeRewardCallback(REWARD_LOAD, 0);
										// On dismissal or show failure, this callback clears the
										// cached ad and schedules the next load. It reports
										// REWARD_BACKAPP or REWARD_FAILED with the SDK error code.
										m_admobReward.setFullScreenContentCallback(new FullScreenContentCallback()
										{
											@Override
											public void onAdShowedFullScreenContent()
											{
												nativeRewardRawCallback("onAdShowedFullScreenContent");
												nativeRewardCallback(REWARD_SHOW, 0);
											}

											@Override
											public void onAdFailedToShowFullScreenContent(@NonNull AdError adError)
											{
												synchronized (m_SyncReward)
												{
													if (m_admobReward != null)
													{
														m_admobReward = null;
													}
												}

												reloadReward();

												nativeRewardRawCallback("onAdFailedToShowFullScreenContent");
												nativeRewardCallback(REWARD_FAILED, adError.getCode());
											}

											@Override
											public void onAdDismissedFullScreenContent()
											{
												synchronized (m_SyncReward)
												{
													if (m_admobReward != null)
													{
														m_admobReward = null;
													}
												}

												reloadReward();

												nativeRewardRawCallback("onAdDismissedFullScreenContent");
												nativeRewardCallback(REWARD_BACKAPP, 0);
											}
										});
									}

									super.onAdLoaded(rewardedAd);
								}

								@Override
								public void onAdFailedToLoad(@NonNull LoadAdError loadAdError)
								{
									synchronized (m_SyncReward)
									{
										m_isLoadingReward = false;
										m_admobReward = null;
									}

									reloadReward();

									nativeRewardRawCallback("onAdFailedToLoad");
									nativeRewardCallback(REWARD_FAILED, loadAdError.getCode());
									super.onAdFailedToLoad(loadAdError);
								}
							});
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
				nativeRewardCallback(REWARD_ERROR, 5);
			}
		};

		// Each scheduled load waits 30 seconds, including retries after a failed load.
		m_Handler.postDelayed(m_RunnableReloadReward, 30 * 1000);
	}

	public static boolean isRewardVideoReady()
	{
		if(m_Handler == null)
		{
			nativeRewardCallback(REWARD_ERROR, 9);
			return false;
		}

		synchronized (m_SyncReward)
		{
			return m_admobReward != null;
		}
	}

	/**
	 * The response info is captured before show so that the reward listener can report the
	 * mediation adapter class name. When a reward is earned, the raw event string is sent first,
	 * then REWARD_REWARDED, then nativeRewardSuccessCallback with type, amount and adapter.
	 * Calling before init and calling with no cached ad both report REWARD_ERROR 7.
	 */
	public static void showRewardVideo()
	{
		if(m_Handler == null)
		{
			nativeRewardCallback(REWARD_ERROR, 7);
			return;
		}

		m_Handler.post(() -> {
			synchronized (m_SyncReward)
			{
				if(m_admobReward == null)
				{
					nativeRewardCallback(REWARD_ERROR, 7);
					return;
				}

				try
				{
					ResponseInfo responseInfo = m_admobReward.getResponseInfo();
					m_admobReward.show(AxmolEngine.getActivity(), rewardItem ->{
						String adapter = responseInfo.getMediationAdapterClassName();
						String type = rewardItem.getType();
						int amount = rewardItem.getAmount();

						nativeRewardRawCallback("onRewarded:" + type + ":" + amount + ":" + adapter);
						nativeRewardCallback(REWARD_REWARDED, 0);
						nativeRewardSuccessCallback(type, amount, adapter);
					});
				}
				catch (Exception e)
				{
					e.printStackTrace();
					nativeRewardCallback(REWARD_ERROR, 8);
				}
			}
		});
	}

	/**
	 * Native counterparts bound through JNI; each one is called from Java with no return value.
	 */
	private static native void nativeIDFA(String idfa);

	/**
	 * Each callback receives one of the status constants above as code, and an error code, a step
	 * number or 0 as value.
	 */
	private static native void nativeBannerCallback(int code, int value);
	private static native void nativeBannerRawCallback(String msg);
	private static native void nativeBannerBoundCallback(int x, int y, int width, int height);
	private static native void nativeInterstitialCallback(int code, int value);
	private static native void nativeInterstitialRawCallback(String msg);


	private static native void nativeRewardCallback(int code, int value);
	private static native void nativeRewardRawCallback(String msg);
	private static native void nativeRewardSuccessCallback(String type, int amount, String adapter);
	private static native void nativeAdmobConsent(boolean b);
}

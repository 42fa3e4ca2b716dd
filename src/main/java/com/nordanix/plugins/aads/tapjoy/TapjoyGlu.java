/*
 * Wraps the Tapjoy SDK in static methods that share one set of static fields. init connects and,
 * unless the display type is "ADVERTISER", starts a banner fetch, caches videos and collects
 * points. A fetched banner is kept in bannerView; show sizes it through measureScaledDimensions,
 * wraps it in a full-screen LinearLayout and adds that to the activity window; hide removes it and
 * fetches the next banner, with okayToFetch, showWhenReady and displaying coordinating the two.
 * getPoints spends the whole remote balance, adds it to a SharedPreferences total that
 * reportPending hands to the callbacks until clearPoints removes it. hide, show and reportPending
 * use platformEnvironment without a null check, so init must have succeeded first.
 */
package com.nordanix.plugins.aads.tapjoy;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;

import com.nordanix.plugins.aads.AAds;
import com.nordanix.plugins.aads.AAdsPlatformEnvironment;
import com.tapjoy.TapjoyConnect;
import com.tapjoy.TapjoyDisplayAdNotifier;
import com.tapjoy.TapjoyFullScreenAdNotifier;
import com.tapjoy.TapjoyNotifier;
import com.tapjoy.TapjoySpendPointsNotifier;

import org.slf4j.ext.XLogger;
import org.slf4j.ext.XLoggerFactory;

public class TapjoyGlu {
    private static final XLogger log = XLoggerFactory.getXLogger(TapjoyGlu.class);

	private static View bannerView = null;
	/**
	 * True when a new banner fetch may start; cleared when a fetch begins, set again when the
	 * current banner is shown or a fetch fails.
	 */
	private static boolean okayToFetch = true;
	/**
	 * True while a banner is in the window; show does nothing while set, and hide clears it.
	 */
	private static boolean displaying = false;
	/**
	 * Set when show finds no banner yet; the fetch callback then calls show and clears it.
	 */
	private static boolean showWhenReady = false;
	private static LinearLayout linearLayout = null;
	/**
	 * A value of 0 on either axis means that axis follows the ad's own size or aspect ratio; show
	 * only overwrites these with non-negative arguments.
	 */
	private static int AD_WIDTH;
	private static int AD_HEIGHT;
	private static int AD_GRAVITY;
	private static int PADDING_LEFT = 0;
	private static int PADDING_TOP = 0;
	private static int PADDING_RIGHT = 0;
	private static int PADDING_BOTTOM = 0;
	private static int scaledWidth = 0;
	private static int scaledHeight = 0;
	/**
	 * Start at -1 so the first size request always measures.
	 */
	private static int lastCheckedWidth = -1;
	private static int lastCheckedHeight = -1;
	/**
	 * Blocks a second point query until reportPending ends the current one.
	 */
	private static boolean getPending = false;
	private static final String SHAREDPREF_KEY_TJ_PENDING = "tjpending";
	/**
	 * Points spent by the current query, added to the stored total once the spend succeeds.
	 */
	private static int pendingNew = 0;
	private static AAdsPlatformEnvironment platformEnvironment = null;
	private static TapjoyCallbacks callbacks = null;
	
	public static void actionComplete(String eventID) {
		log.entry(eventID);
		if (TapjoyConnect.getTapjoyConnectInstance() != null) {
			TapjoyConnect.getTapjoyConnectInstance().actionComplete(eventID);
		}
	}

	/**
	 * The stored total is reported again by each reportPending until it is removed here.
	 */
	public static void clearPoints() {
		log.entry();
		if (platformEnvironment != null && platformEnvironment.getCurrentActivity() != null) {
		    Editor editor = platformEnvironment.getCurrentActivity().getSharedPreferences("aads", Context.MODE_PRIVATE).edit();
		    editor.remove(SHAREDPREF_KEY_TJ_PENDING);
		    editor.commit();
		}
	}

	/**
	 * Chain: read balance, spend all of it, add it to the stored total, then report; every branch
	 * and failure ends in reportPending, which releases getPending.
	 */
	public static void getPoints() {
		log.entry();
		if (!getPending && TapjoyConnect.getTapjoyConnectInstance() != null) {
			getPending = true;
			pendingNew = 0;
			TapjoyConnect.getTapjoyConnectInstance().getTapPoints(new TapjoyNotifier() {
		        private final XLogger log = XLoggerFactory.getXLogger(getClass());
				public void getUpdatePoints(String currencyName, int points) {
					log.entry(currencyName, points);
					// A zero balance stores nothing but still reports any total left from earlier
					// queries.
					if (points > 0) {
						pendingNew = points;
						// Spending the whole balance keeps the same points from being fetched
						// twice, since they now live only in the local total.
						TapjoyConnect.getTapjoyConnectInstance().spendTapPoints(points, new TapjoySpendPointsNotifier() {
					        private final XLogger log = XLoggerFactory.getXLogger(getClass());
							public void getSpendPointsResponse(String currencyName, int pointTotal) {
								log.entry(currencyName, pointTotal);
								if (platformEnvironment.getCurrentActivity() != null) {
									SharedPreferences sharedPrefs = platformEnvironment.getCurrentActivity().getSharedPreferences("aads", Context.MODE_PRIVATE);
									Editor editor = sharedPrefs.edit();
									// For example, a stored 5 plus 20 just spent gives 25.
									editor.putInt(SHAREDPREF_KEY_TJ_PENDING, sharedPrefs.getInt(SHAREDPREF_KEY_TJ_PENDING, 0) + pendingNew);
									editor.commit();
								}
								reportPending();
							}
							// Nothing is stored on failure; the earlier total is still reported.
							public void getSpendPointsResponseFailed(String message) {
								log.entry(message);
								reportPending();
							}
						});
					} else {
						reportPending();
					}
				}
				public void getUpdatePointsFailed(String message) {
					log.entry(message);
					reportPending();
				}
			});
		}
	}

	/**
	 * The cached height is reused while it is nonzero and AD_HEIGHT matches the last measured
	 * value; a recompute refreshes both axes and both markers.
	 */
	private static int getScaledHeight() {
		log.entry();
		if (scaledHeight != 0 && lastCheckedHeight == AD_HEIGHT) {
			return scaledHeight;
		}
		measureScaledDimensions();
		lastCheckedWidth = AD_WIDTH;
		lastCheckedHeight = AD_HEIGHT;
		return scaledHeight;
	}

	private static int getScaledWidth() {
		log.entry();
		if (scaledWidth != 0 && lastCheckedWidth == AD_WIDTH) {
			return scaledWidth;
		}
		measureScaledDimensions();
		lastCheckedWidth = AD_WIDTH;
		lastCheckedHeight = AD_HEIGHT;
		return scaledWidth;
	}

	/**
	 * Returns an empty string when there is no Tapjoy connection.
	 */
	public static String getUserID() {
		log.entry();
		TapjoyConnect instance = TapjoyConnect.getTapjoyConnectInstance();
		if (instance != null) {
			return instance.getUserID();
		}
		return "";
	}

	public static void hide() {
		log.entry();
		if (TapjoyConnect.getTapjoyConnectInstance() != null) {
			// Flags are cleared before the UI work, so a banner delivered later will not appear by
			// itself.
			showWhenReady = false;
			displaying = false;
			platformEnvironment.getCurrentActivity().runOnUiThread(new Runnable() {

				public void run() {
					if (linearLayout != null) {
						linearLayout.removeAllViews();
						if (linearLayout.getParent() != null) {
							((ViewGroup) linearLayout.getParent()).removeView(linearLayout);
						}
					}
					linearLayout = null;
					// A new ad is fetched only when the current one has been shown or the last fetch
					// failed, so repeated hides start no extra requests.
					if (okayToFetch) {
						log.debug("Fetching new Tapjoy banner ad");
						okayToFetch = false;
						// Clearing bannerView makes isAvailable false and makes show wait for this
						// fetch.
						bannerView = null;
						TapjoyConnect.getTapjoyConnectInstance().getDisplayAd(platformEnvironment.getCurrentActivity(), new TapjoyDisplayAdNotifier() {
					        private final XLogger log = XLoggerFactory.getXLogger(getClass());
							public void getDisplayAdResponse(View view) {
								log.entry(view);
								bannerView = view;
								if (showWhenReady) {
									log.debug("Showing delayed ad");
									showWhenReady = false;
									show();
								}
							}

							public void getDisplayAdResponseFailed(String message) {
								log.entry(message);
								// Allows the next hide to retry; bannerView stays null.
								okayToFetch = true;
							}
						});
					}
				}
			});
		}
	}

	/**
	 * With an empty app ID or secret key only warnings are logged, and platformEnvironment and
	 * callbacks stay null.
	 */
	public static void init(AAdsPlatformEnvironment env, TapjoyCallbacks cb, String appId, String secretKey, String dispType) {
		log.entry(appId, secretKey, dispType);
		if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(secretKey)) {
			log.warn("***********************************************************");
			log.warn("***********************************************************");
			log.warn("***********************************************************");
			log.warn("**********                WARNING                **********");
			log.warn("***********************************************************");
			log.warn("***********************************************************");
			log.warn("***********************************************************");
			log.warn("Tapjoy is disabled, because no keys were passed in.");
			log.warn("***********************************************************");
			log.warn("***********************************************************");
			log.warn("***********************************************************");
		}
		else {
		platformEnvironment = env;
		callbacks = cb;
		log.info("Tapjoy Version: {}", "9.1.0");
		TapjoyConnect.enableLogging(AAds.DEBUG);
		// "ADVERTISER" skips display ads, video caching and points; any other value is passed to
		// the SDK as the display ad size.
		boolean adv = dispType.equals("ADVERTISER");
		TapjoyConnect.requestTapjoyConnect(platformEnvironment.getCurrentActivity(), appId, secretKey);
		if (adv == false) {
			// Marks this fetch as outstanding so hide does not start a second one.
			okayToFetch = false;
			log.debug("Fetching Tapjoy display ad");
			TapjoyConnect.getTapjoyConnectInstance().setDisplayAdSize(dispType);
			platformEnvironment.getCurrentActivity().runOnUiThread(new Runnable() {
				public void run() {
					TapjoyConnect.getTapjoyConnectInstance().getDisplayAd(platformEnvironment.getCurrentActivity(), new TapjoyDisplayAdNotifier() {
				        private final XLogger log = XLoggerFactory.getXLogger(getClass());
						public void getDisplayAdResponse(View view) {
							log.entry(view);
							bannerView = view;
							if (showWhenReady) {
								log.debug("Showing delayed ad");
								showWhenReady = false;
								show();
							}
						}
						public void getDisplayAdResponseFailed(String message) {
							log.entry(message);
							okayToFetch = true;
						}
					});
				}
			});
			TapjoyConnect.getTapjoyConnectInstance().cacheVideos();
			// Also reports any points stored from a previous session.
			getPoints();
		}
		}
	}

	/**
	 * True once a banner has been delivered and not yet replaced by a new fetch from hide.
	 */
	public static boolean isAvailable() {
		log.entry();
		return bannerView != null;
	}

	public static void launch() {
		log.entry();
		if (TapjoyConnect.getTapjoyConnectInstance() != null) {
			TapjoyConnect.getTapjoyConnectInstance().showOffers();
		}
	}

	public static void launch(String currencyID) {
		log.entry();
		if (TapjoyConnect.getTapjoyConnectInstance() != null) {
			TapjoyConnect.getTapjoyConnectInstance().showOffersWithCurrencyID(currencyID, true);
		}
	}

	/**
	 * Starts from the banner's layout-param size, applies custom AD_WIDTH/AD_HEIGHT, then clamps
	 * to the screen; a custom value of 0 keeps the ad's aspect ratio. Example: ad 320x50, AD_WIDTH
	 * 0, AD_HEIGHT 100 gives 320*100/50 = 640x100; on a 480-wide screen this becomes 480 and
	 * 480*50/320 = 75. Integer division truncates, and bannerView must be set with nonzero
	 * dimensions.
	 */
	private static void measureScaledDimensions() {
		log.entry();
		int screenWidth = AAds.GetScreenWidth();
		int screenHeight = AAds.GetScreenHeight();
		int newWidth = bannerView.getLayoutParams().width;
		int newHeight = bannerView.getLayoutParams().height;
		scaledWidth = newWidth;
		scaledHeight = newHeight;
		log.debug("Original Dimensions: {}x{}", scaledWidth, scaledHeight);
		if (AD_WIDTH != 0 || AD_HEIGHT != 0) {
			log.debug("Scaling ad based on custom input");
			if (AD_WIDTH != 0) {
				scaledWidth = AD_WIDTH;
			}
			else {
				scaledWidth = newWidth * AD_HEIGHT / newHeight;
			}
			if (AD_HEIGHT != 0) {
				scaledHeight = AD_HEIGHT;
			}
			else {
				scaledHeight = newHeight * AD_WIDTH / newWidth;
			}
			log.debug("New Dimensions: {}x{}", scaledWidth, scaledHeight);
		}
		// Both clamps rescale from the ad's original proportions, not from the custom size.
		if (scaledWidth > screenWidth) {
			log.debug("Scaling ad to fit screen width");
			scaledWidth = screenWidth;
			scaledHeight = screenWidth * newHeight / newWidth;
			log.debug("New Dimensions: {}x{}", scaledWidth, scaledHeight);
		}
		if (scaledHeight > screenHeight) {
			log.debug("Scaling ad to fit screen height");
			scaledHeight = screenHeight;
			scaledWidth = screenHeight * newWidth / newHeight;
			log.debug("New Dimensions: {}x{}", scaledWidth, scaledHeight);
		}
	}

	public static void onPause() {
		log.entry();
		TapjoyConnect instance = TapjoyConnect.getTapjoyConnectInstance();
		if (instance != null) {
			instance.appPause();
		}
	}

	public static void onResume() {
		log.entry();
		TapjoyConnect instance = TapjoyConnect.getTapjoyConnectInstance();
		if (instance != null) {
			instance.appResume();
		}
	}

	/**
	 * Reports the whole stored total, not just the points from this query.
	 */
	private static void reportPending() {
		log.entry();
		getPending = false;
		if (platformEnvironment.getCurrentActivity() != null) {
			int pending = platformEnvironment.getCurrentActivity().getSharedPreferences("aads", Context.MODE_PRIVATE).getInt(SHAREDPREF_KEY_TJ_PENDING, 0);
			if (pending > 0) {
				callbacks.onTapjoyPointsReceived(pending);
			}
		}
	}

	/**
	 * Applied only when show builds the next container.
	 */
	public static void setPadding(int left, int top, int right, int bottom) {
		log.entry(left, top, right, bottom);
		PADDING_LEFT = left;
		PADDING_TOP = top;
		PADDING_RIGHT = right;
		PADDING_BOTTOM = bottom;
	}

	public static void setUserID(String id) {
		log.entry(id);
		TapjoyConnect instance = TapjoyConnect.getTapjoyConnectInstance();
		if (instance != null) {
			instance.setUserID(id);
		}
	}

	public static void show() {
		show(AD_WIDTH, AD_HEIGHT, AD_GRAVITY);
	}

	/**
	 * A negative argument keeps the previous value; show() with no arguments reuses the stored
	 * ones.
	 */
	public static void show(int adWidth, int adHeight, int adGravity) {
		log.entry(adWidth, adHeight, adGravity);
		if (TapjoyConnect.getTapjoyConnectInstance() != null) {
			if (adWidth >= 0) {
				AD_WIDTH = adWidth;
			}
			if (adHeight >= 0) {
				AD_HEIGHT = adHeight;
			}
			if (adGravity >= 0) {
				AD_GRAVITY = adGravity;
			}
			if (!displaying) {
				platformEnvironment.getCurrentActivity().runOnUiThread(new Runnable() {

					public void run() {
						// Runs on the UI thread, so bannerView is checked here rather than at call
						// time.
						if (bannerView == null) {
							log.debug("Ad not ready, will display on delivery");
							showWhenReady = true;
						}
						else {
							log.debug("Displaying TJ banner ad");
							displaying = true;
							// The banner now on screen is used up, so the next hide fetches a
							// replacement.
							okayToFetch = true;
							try {
								int screenWidth = AAds.GetScreenWidth();
								int screenHeight = AAds.GetScreenHeight();
								int bvWidth = bannerView.getLayoutParams().width;
								// WebView initial scale is a percentage, e.g. scaled width 640
								// over original 320 gives 200.
								int scale = (int) ((double) getScaledWidth() / bvWidth * 100.0D);
								((WebView) bannerView).getSettings().setSupportZoom(true);
								bannerView.setPadding(0, 0, 0, 0);
								bannerView.setVerticalScrollBarEnabled(false);
								bannerView.setHorizontalScrollBarEnabled(false);
								((WebView) bannerView).setInitialScale(scale);
								ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(getScaledWidth(), getScaledHeight());
								bannerView.setLayoutParams(params);
								if (linearLayout != null) {
									linearLayout.removeAllViews();
								}
								// The container covers the whole screen; gravity and padding place
								// the banner inside it.
								linearLayout = new LinearLayout(platformEnvironment.getCurrentActivity());
								linearLayout.setLayoutParams(new ViewGroup.LayoutParams(screenWidth, screenHeight));
								linearLayout.setPadding(PADDING_LEFT, PADDING_TOP, PADDING_RIGHT, PADDING_BOTTOM);
								linearLayout.setGravity(AD_GRAVITY);
								linearLayout.addView(bannerView);
								platformEnvironment.getCurrentActivity().getWindow().addContentView(linearLayout, new ViewGroup.LayoutParams(screenWidth, screenHeight));
							} catch (Exception e) {
								// displaying stays true after a failure here, so show does nothing
								// until hide runs.
								log.error("Failed to add banner", e);
							}
						}
					}
				});
			}
		}
	}

	/**
	 * The ad is shown only when the SDK reports it loaded; a failure is only logged.
	 */
	public static void showFullScreenAd() {
		log.entry();
		if (TapjoyConnect.getTapjoyConnectInstance() != null) {
			log.debug("Fetching Featured App");
			TapjoyConnect.getTapjoyConnectInstance().getFullScreenAd(new TapjoyFullScreenAdNotifier() {
		        private final XLogger log = XLoggerFactory.getXLogger(getClass());
				public void getFullScreenAdResponse() {
					log.entry();
					TapjoyConnect.getTapjoyConnectInstance().showFullScreenAd();
				}

				@Override
				public void getFullScreenAdResponseFailed(int error) {
					log.entry(error);
				}
				
			});
		}
	}
}

/*
 * Static wrapper that sets up the Chartboost SDK for the current activity and forwards back
 * presses, destroy, analytics events, interstitials and sessions to it. init must run first with a
 * non-empty AppID and AppSecret. Until then cb stays null, so each forwarding method logs an error
 * and does nothing, and onBackPressed returns false. The shared SDK instance and the platform
 * environment sit in static fields that every later call uses.
 */
package com.nordanix.plugins.aads.chartboost;

import android.text.TextUtils;

import com.chartboost.sdk.Analytics.CBAnalytics;
import com.chartboost.sdk.Chartboost;
import com.nordanix.plugins.aads.AAdsPlatformEnvironment;
import com.nordanix.plugins.aads._amiscutils.AndroidUtils;

import java.util.concurrent.ExecutionException;

import org.slf4j.ext.XLogger;
import org.slf4j.ext.XLoggerFactory;

public class ChartboostGlu {
	
	private static final XLogger log = XLoggerFactory.getXLogger(ChartboostGlu.class);
	private static Chartboost cb = null;
	private static AAdsPlatformEnvironment platformEnvironment = null;
	
	
	/**
	 * Initializes the Chartboost context
	 * @param AppID AppID obtained from your Chartboost account
	 * @param AppSecret AppSecret obtained from your Chartboost account
	 */
	public static void init(AAdsPlatformEnvironment environment, final String AppID, final String AppSecret) {
		log.entry(AppID);
		// An empty or null AppID or AppSecret leaves cb and platformEnvironment unset, which turns
		// every other method into a logged no-op.
		if(TextUtils.isEmpty(AppID) || TextUtils.isEmpty(AppSecret)) {
			log.warn("***********************************************************");
			log.warn("***********************************************************");
			log.warn("***********************************************************");
			log.warn("**********                WARNING                **********");
			log.warn("***********************************************************");
			log.warn("***********************************************************");
			log.warn("***********************************************************");
			log.warn("ChartboostGlu is disabled, because no AppID/AppSecret were passed in.");
			log.warn("***********************************************************");
			log.warn("***********************************************************");
			log.warn("***********************************************************");
		} else {
			platformEnvironment = environment;
			try {
				// The calling thread waits while the UI thread creates the SDK, starts it and
				// begins its session, so cb is set when init returns. If init is already on the UI
				// thread, the runnable runs directly and its exceptions propagate unwrapped
				// instead of reaching the ExecutionException handler.
				AndroidUtils.runOnUIThreadBlocking(new Runnable() {
					@Override
					public void run() {
						cb = Chartboost.sharedChartboost();
						cb.onCreate(platformEnvironment.getCurrentActivity(), AppID, AppSecret, null);
						cb.onStart(platformEnvironment.getCurrentActivity());
						startSession();
					}
				});
			} catch(ExecutionException e) {
				// getCause holds the exception thrown inside the runnable; the wrapping exception
				// adds nothing.
				log.error("init() failed", e.getCause());
			} catch(InterruptedException e) {
				log.error("init() was interrupted", e);
			}
		}
	}
	
	/**
	 * Call from your Activity's onBackPressed() method.
	 */
	public static boolean onBackPressed() {
		return cb == null ? false : cb.onBackPressed();
	}
	
	/**
	 * Call this from your Activity's onDestroy() method to clean up Chartboost context
	 */
	public static void onDestroy() {
		log.entry();
		if (cb == null) {
			log.error("ChartboostGlu.onDestroy() called before init()");
		} else {
			cb.onDestroy(platformEnvironment.getCurrentActivity());
		}
	}
	
	public static void sendEvent(String eventName) {
		log.entry(eventName);
		if (cb == null) {
			log.error("ChartboostGlu.sendEvent called before init()");
		} else {
			// Only cb is checked here; the event itself goes to the separate shared analytics
			// instance.
			CBAnalytics.sharedAnalytics().trackEvent(eventName);
		}
	}
	
	/**
	 * Shows an interstitial in the specified location.
	 * @param location Specifies which location to load.
	 */
	public static void show(String location) {
		log.entry(location);
		if(cb == null) {
			log.error("ChartboostGlu.show called before init()");
		} else {
			cb.showInterstitial(location);
		}
	}
	
	public static void startSession() {
		log.entry();
		if (cb == null) {
			log.error("ChartboostGlu.startSession() called before init()");
		} else {
			cb.startSession();
		}
	}
}

/*
 * Static wrapper over the PlayHaven SDK that sets its token and secret, keeps a session registered
 * with the current activity, shows placements and reports in-app purchase outcomes. init must
 * succeed first because it sets didInit; while didInit is false, every other public method returns
 * false or does nothing beyond logging. A purchase offered by a placement is held both in
 * activePurchase and in the private "aads" SharedPreferences until reportResolution sends it and
 * clears both. showSync runs one SynchronousShowRequest at a time, and onKeyDown and onKeyUp hand
 * key events to it so it can cancel or swallow them.
 */
package com.nordanix.plugins.aads.playhaven;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.format.DateUtils;
import android.view.KeyEvent;

import com.nordanix.plugins.aads.AAdsPlatformEnvironment;
import com.google.common.base.Preconditions;
import com.google.common.base.Strings;
import com.playhaven.src.common.PHConfig;
import com.playhaven.src.common.PHSession;
import com.playhaven.src.publishersdk.content.PHPublisherContentRequest;
import com.playhaven.src.publishersdk.content.PHPurchase;
import com.playhaven.src.publishersdk.open.PHPublisherOpenRequest;
import com.playhaven.src.publishersdk.purchases.PHPublisherIAPTrackingRequest;

import org.slf4j.ext.XLogger;
import org.slf4j.ext.XLoggerFactory;

public class PlayHavenGlu {
	
	private static final XLogger log = XLoggerFactory.getXLogger(PlayHavenGlu.class);
	private static PlayHavenCallbacks callbacks;
	private static AAdsPlatformEnvironment platformEnvironment;
	/**
	 * Lock for checking and replacing syncShowRequest in showSync.
	 */
	private static final Object syncShowRequestGuard = new Object();
	/**
	 * Most recent synchronous request; it stays set after it completes and is replaced by the next
	 * showSync.
	 */
	private static SynchronousShowRequest syncShowRequest;
	/**
	 * Keys under which a pending purchase is stored in the "aads" preferences; reportResolution
	 * uses the product key to tell whether a stored purchase is waiting.
	 */
	private static final String SHAREDPREF_KEY_VGP_PRODUCT = "phvgp_product";
	private static final String SHAREDPREF_KEY_VGP_INTENT = "phvgp_intent";
	private static final String SHAREDPREF_KEY_VGP_NAME = "phvgp_name";
	private static final String SHAREDPREF_KEY_VGP_QUANTITY = "phvgp_quantity";
	private static final String SHAREDPREF_KEY_VGP_RECEIPT = "phvgp_receipt";
	private static final String SHAREDPREF_KEY_VGP_CALLBACK = "phvgp_callback";
	/**
	 * Purchase offered by the last placement and not yet reported. It is null after
	 * reportResolution, or after the process restarts, and in both cases the stored copy is used
	 * instead.
	 */
	private static PHPurchase activePurchase;
	/**
	 * Set only by a successful init; it guards every other entry point.
	 */
	private static boolean didInit = false;
	
	/**
	 * Builds a content request for the current activity. Its purchase listener records the offered
	 * purchase before telling the callbacks, so a reportResolution made from inside
	 * onPlayHavenShouldMakePurchase still finds it.
	 */
	private static PHPublisherContentRequest createRequest(String placementId) {
		final PHPublisherContentRequest request = new PHPublisherContentRequest(platformEnvironment.getCurrentActivity(), placementId);
		request.setOnPurchaseListener(new PHPublisherContentRequest.PurchaseDelegate() {
			/**
			 * Happens when a placement has an unlockable component set up to be bought.
			 * @param request The caller
			 * @param purchase A {@link PHPurchase} object that identifies the unlockable component to grant the user upon receipt of a successful purchase.
			 */
			@Override
			public void shouldMakePurchase(PHPublisherContentRequest request, PHPurchase purchase) {				
				// Persisted so the purchase can still be reported in reportResolution() if this reference is lost
				final SharedPreferences.Editor editor = platformEnvironment.getCurrentActivity().getSharedPreferences("aads", Activity.MODE_PRIVATE).edit();
				editor.putString(SHAREDPREF_KEY_VGP_PRODUCT, purchase.product);
				editor.putString(SHAREDPREF_KEY_VGP_INTENT, purchase.contentview_intent);
				editor.putString(SHAREDPREF_KEY_VGP_NAME, purchase.name);
				editor.putInt(SHAREDPREF_KEY_VGP_QUANTITY, purchase.quantity);
				editor.putString(SHAREDPREF_KEY_VGP_RECEIPT, purchase.receipt);
				editor.putString(SHAREDPREF_KEY_VGP_CALLBACK, purchase.callback);
				// commit writes synchronously, so the purchase is stored before the game is told
				// to make it.
				editor.commit();
				activePurchase = purchase;
				
				callbacks.onPlayHavenShouldMakePurchase(purchase.product);
			}
		});
		return request;
	}

	/**
	 * environment and delegate are checked for null before the keys, so a null argument throws
	 * even when PlayHaven ends up disabled.
	 */
	public static void init(AAdsPlatformEnvironment environment, PlayHavenCallbacks delegate, String secretID, String secretKey) {
		log.entry(environment, delegate, secretID);
		Preconditions.checkNotNull(environment, "environment");
		Preconditions.checkNotNull(delegate, "callbacks");
		
		if(Strings.isNullOrEmpty(secretID) || Strings.isNullOrEmpty(secretKey)) {
			log.warn("***********************************************************");
			log.warn("***********************************************************");
			log.warn("***********************************************************");
			log.warn("**********                WARNING                **********");
			log.warn("***********************************************************");
			log.warn("***********************************************************");
			log.warn("***********************************************************");
			log.warn("PlayHaven is disabled, because no keys were passed in.");
			log.warn("***********************************************************");
			log.warn("***********************************************************");
			log.warn("***********************************************************");
		} else {
			log.info("PlayHaven Version: {}", PHConfig.sdk_version);
			PHConfig.token = secretID;
			PHConfig.secret = secretKey;
			
			platformEnvironment = environment;
			callbacks = delegate;

			// Registers the session and sends an open request, the same steps onResume performs.
			// didInit is set only after they return, so an exception here leaves the wrapper
			// disabled.
			onResumeImpl(environment.getCurrentActivity());
			
			didInit = true;
		}
	}
	
	public static boolean onKeyDown(Activity activity, int keyCode, KeyEvent event) {
		boolean didConsume = false;
		if (didInit)
		{
		    // Reads the field once so the null check and the call use the same request even if
		    // showSync replaces it meanwhile.
		    final SynchronousShowRequest request = syncShowRequest;
		    if (request != null) {
			    didConsume = request.onKeyDown(activity, keyCode, event);
		    }
		}
		return didConsume;
	}
	
	public static boolean onKeyUp(Activity activity, int keyCode, KeyEvent event) {
		boolean didConsume = false;
		if (didInit)
		{
		    final SynchronousShowRequest request = syncShowRequest;
		    if (request != null) {
			    didConsume = request.onKeyUp(activity, keyCode, event);
		    }
		}
		return didConsume;
	}

	/**
	 * Pairs with onResume: this unregisters the session from the activity, and onResume registers
	 * it again and sends a fresh open request.
	 */
	public static void onPause(Activity activity) {
		if (didInit)
			PHSession.unregister(activity);
	}
	
	public static void onResume(Activity activity) {
		if (didInit)
			onResumeImpl(activity);
	}
	
	private static void onResumeImpl(Activity activity) {
		PHSession.register(activity);
		sendOpenRequestImpl(activity);
	}
	
	/**
	 * Reports the outcome of your attempted purchase. This function must be used in both the PlayHaven and the standard path
	 * @param purchaseID The game's product id reported when you called {@link PlayHavenCallbacks#onPlayHavenShouldMakePurchase(String)}.
	 * @param value The number of items bought. Standard is 1.
	 * @param resolutionName The result of the purchase. Must be either "buy", "cancel", or "error". "buy" means that the purchase was approved, "cancel" means the purchase was cancelled, and "error" means an error.
	 */
	public static void reportResolution(String purchaseID, int value, String resolutionName) {
		log.entry(purchaseID, value, resolutionName);
		if (didInit)
		{
			final SharedPreferences prefs = platformEnvironment.getCurrentActivity().getSharedPreferences("aads", Activity.MODE_PRIVATE);
			final PHPurchase.Resolution resolution;
			// A null resolutionName throws NullPointerException here. Any other unknown name logs
			// an error and returns, leaving a stored purchase in place for a later call.
			if(resolutionName.equals("buy")) {
				resolution = PHPurchase.Resolution.Buy;
			} else if(resolutionName.equals("cancel")) {
				resolution = PHPurchase.Resolution.Cancel;
			} else if(resolutionName.equals("error")) {
				resolution = PHPurchase.Resolution.Error;
			} else {
				log.error("Invalid Resolution: {}\nUse: buy, cancel, or error", resolutionName);
				return;
			}
			
			// The standard path is taken only when no purchase is pending in memory or in
			// preferences. For example, reportResolution("sku", 1, "buy") with no earlier
			// placement offer sends a tracking request built from those three arguments.
			if(activePurchase == null && !prefs.contains(SHAREDPREF_KEY_VGP_PRODUCT)) {
				log.debug("Sending standard IAP tracking");
				new PHPublisherIAPTrackingRequest(platformEnvironment.getCurrentActivity(), purchaseID, value, resolution).send();
			} else {
				log.debug("Sending VGP IAP tracking");
				
				// A stored product key with no in-memory purchase means the offer outlived
				// activePurchase, so the purchase is rebuilt from preferences, with quantity
				// falling back to 1. In this branch purchaseID and value are not used.
				if(activePurchase == null) {
					activePurchase = new PHPurchase("");
					activePurchase.product = prefs.getString(SHAREDPREF_KEY_VGP_PRODUCT, null);
					activePurchase.contentview_intent = prefs.getString(SHAREDPREF_KEY_VGP_INTENT, null);
					activePurchase.name = prefs.getString(SHAREDPREF_KEY_VGP_NAME, null);
					activePurchase.quantity = prefs.getInt(SHAREDPREF_KEY_VGP_QUANTITY, 1);
					activePurchase.receipt = prefs.getString(SHAREDPREF_KEY_VGP_RECEIPT, null);
					activePurchase.callback = prefs.getString(SHAREDPREF_KEY_VGP_CALLBACK, null);
				}
				
				activePurchase.reportResolution(resolution, platformEnvironment.getCurrentActivity());
				new PHPublisherIAPTrackingRequest(platformEnvironment.getCurrentActivity(), activePurchase).send();
				activePurchase = null;
				
				// Removing every stored key makes the next report take the standard path unless a
				// new offer arrives first.
				final SharedPreferences.Editor editor = prefs.edit();
				editor.remove(SHAREDPREF_KEY_VGP_PRODUCT);
				editor.remove(SHAREDPREF_KEY_VGP_INTENT);
				editor.remove(SHAREDPREF_KEY_VGP_NAME);
				editor.remove(SHAREDPREF_KEY_VGP_QUANTITY);
				editor.remove(SHAREDPREF_KEY_VGP_RECEIPT);
				editor.remove(SHAREDPREF_KEY_VGP_CALLBACK);
				editor.commit();
			}
		}
	}
	
	private static void sendOpenRequestImpl(Context context) {
		new PHPublisherOpenRequest(context).send();
	}
	
	public static void show(String placementId) {
		log.entry(placementId);
		// A placement is refused when the SDK reports content dismissed within the last 10 * 1000
		// = 10000 ms.
		if (didInit)
		{
			// Make sure that we don't display a placement if we just dismissed a placement.
			if(PHPublisherContentRequest.didDismissContentWithin(10 * DateUtils.SECOND_IN_MILLIS)) {
				log.debug("Just dismissed a placement, rejecting new request");
			} else {
				createRequest(placementId).send();
			}
		}
	}
	
	public static void showSync(String placementId) {
		log.entry(placementId);
		if (didInit)
		{
			synchronized (syncShowRequestGuard) {
				// A new request starts only when there is none or the previous one has completed;
				// while one is still waiting, the call is ignored.
				if(syncShowRequest == null || syncShowRequest.isCompleted()) {
					syncShowRequest = SynchronousShowRequest.send(platformEnvironment.getCurrentActivity(), createRequest(placementId));
				} else {
					log.debug("Running request - ignore");
				}
			}
		}
	}
}

package com.nordanix.plugins.aads.obvefen;

import android.app.Activity;

import com.nordanix.plugins.aads.AAds;
import com.nordanix.plugins.aads.AAdsPlatformEnvironment;
import com.obvefen.ObveFen;

/**
 * Wraps the obvefen rewards service: the session follows the activity's start and stop, actions
 * are logged to it, and the portal is opened from the portal button.
 */
public class ObveFenGluImpl {

	// The portal button is not given this object, so it reaches the running one through here.
	private static volatile ObveFenGluImpl current = null;

	private final String appId;
	private AAdsPlatformEnvironment platformEnvironment;
	private ObveFenCallbacks callbacks;
	private ObveFen service;
	private volatile boolean portalLaunched = false;
	private volatile boolean paused = false;

	public ObveFenGluImpl(String appId, AAdsPlatformEnvironment env, ObveFenCallbacks cb) {
		this.appId = appId;
		platformEnvironment = env;
		callbacks = cb;
		service = ObveFen.getInstance();
		service.setListener(new ObveFen.Listener() {
			@Override
			public void onSessionStatusChanged(int status) {
				AAds.Log("ObveFen session status: " + status);
				if (callbacks != null) {
					callbacks.onSessionStatusChanged(status);
				}
			}

			@Override
			public void onSessionFailed(int error) {
				AAds.LogError("ObveFen session failed: " + error);
				if (callbacks != null) {
					callbacks.onSessionFailed(error);
				}
			}

			@Override
			public void onActivityStatusChanged(int status) {
				AAds.Log("ObveFen activity status: " + status);
				if (callbacks != null) {
					callbacks.onActivityStatusChanged(status);
				}
			}
		});
		current = this;
	}

	static ObveFenGluImpl current() {
		return current;
	}

	public void setAutoPresentModeEnabled(boolean enabled) {
		if (service != null) {
			service.setAutoPresentMode(enabled);
		}
	}

	public int getSessionStatus() {
		return service == null ? ObveFen.SESSION_STOPPED : service.getSessionStatus();
	}

	/**
	 * May be called from the GL thread.
	 */
	public void logAction(String actionKey) {
		Activity activity = platformEnvironment == null ? null : platformEnvironment.getCurrentActivity();
		if (service != null && activity != null) {
			service.logAction(activity, actionKey);
		}
	}

	public boolean wasPortalLaunched() {
		return portalLaunched;
	}

	public void setPortalLaunched(boolean launched) {
		portalLaunched = launched;
	}

	/**
	 * Opens the portal from the portal button; not while the activity is paused.
	 */
	void launchPortal() {
		if (service != null && !paused) {
			portalLaunched = true;
			service.presentPortal();
		}
	}

	/**
	 * Closes the portal if it is showing; true when it was.
	 */
	public boolean onBackPressed() {
		return service != null && service.dismissPortal();
	}

	public void onStart(Activity activity) {
		if (service != null) {
			service.startSession(activity, appId);
		}
	}

	public void onStop(Activity activity) {
		if (service != null) {
			service.endSession();
		}
	}

	public void onPause(Activity activity) {
		paused = true;
	}

	public void onResume(Activity activity) {
		paused = false;
	}

	/**
	 * Ends the session and drops the callbacks; later calls do nothing.
	 */
	public void destroy() {
		if (service != null) {
			service.endSession();
			service.setListener(null);
			service = null;
		}
		callbacks = null;
		platformEnvironment = null;
		if (current == this) {
			current = null;
		}
	}
}

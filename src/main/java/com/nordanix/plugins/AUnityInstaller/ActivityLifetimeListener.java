/*
 * Receives an activity's resume, pause, start, stop and restart events, each with that activity.
 */
package com.nordanix.plugins.AUnityInstaller;

import android.app.Activity;

public interface ActivityLifetimeListener {
	public void onResume(Activity activity);
	public void onPause(Activity activity);
	public void onStart(Activity activity);
	public void onStop(Activity activity);
	public void onRestart(Activity activity);
}

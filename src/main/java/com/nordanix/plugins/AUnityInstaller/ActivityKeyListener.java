package com.nordanix.plugins.AUnityInstaller;

import android.app.Activity;
import android.view.KeyEvent;

/**
 * Lets a plugin see key events from the host activity; returning false leaves the event unhandled.
 */
public interface ActivityKeyListener {
	/*
	 * Returns true if the event was handled, false otherwise
	 */
	public boolean onKeyDown(Activity activity, int keyCode, KeyEvent ev);
	/*
	 * Returns true if the event was handled, false otherwise
	 */
	public boolean onKeyUp(Activity activity, int keyCode, KeyEvent ev);
	
};

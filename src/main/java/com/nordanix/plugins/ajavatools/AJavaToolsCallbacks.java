package com.nordanix.plugins.ajavatools;

public interface AJavaToolsCallbacks {
	public void onWebViewEvent(String eventId);

	/**
	 * clickedButtonIndex is the DialogInterface button constant: -1 positive, -2 negative or
	 * cancel, -3 neutral.
	 */
	public void onAlertDismissed(String alertName, int clickedButtonIndex);
}

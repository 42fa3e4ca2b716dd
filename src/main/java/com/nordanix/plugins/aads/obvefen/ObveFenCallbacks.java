package com.nordanix.plugins.aads.obvefen;

/**
 * Events of the obvefen rewards service, told to the game on the UI thread. Session status 1 and 2
 * mean the session can be used; activity status 3 means the portal is unavailable.
 */
public interface ObveFenCallbacks {
	public void onActivityStatusChanged(int status);

	public void onSessionFailed(int status);

	public void onSessionStatusChanged(int status);

	public void onUnclaimedAchievementReceived(AchievementInfo achievement);
}

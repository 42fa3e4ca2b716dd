package com.nordanix.plugins.aads.obvefen;

/**
 * An achievement the user has unlocked on the rewards service and not yet claimed.
 */
public class AchievementInfo {
}

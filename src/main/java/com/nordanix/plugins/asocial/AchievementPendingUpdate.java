/*
 * Holds one achievement ID with its progress percentage; the package-private constructor sets both
 * fields, which otherwise default to empty and zero.
 */
package com.nordanix.plugins.asocial;

public class AchievementPendingUpdate 
{
	public String mAchievementID		= "";
	public float mProgressPercent		= 0.0f;
	
	AchievementPendingUpdate(
							  String achievementID,
							  float progressPercent
							  )
	{
		this.mAchievementID			= achievementID;
		this.mProgressPercent		= progressPercent;
	}
}

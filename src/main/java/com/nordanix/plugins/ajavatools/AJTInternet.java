package com.nordanix.plugins.ajavatools;

public class AJTInternet {
	
	/**
	 * The publisher's more-games page; on Amazon, BlammoRenderer.openUrl maps it to the Amazon one.
	 */
	public static String getMoreGamesURL()
	{
		String packageName = AJTGameInfo.GetPackageName();
		return "http://portal.example/gcs/android/index.jsp?src=" + packageName.substring(packageName.lastIndexOf('.') + 1);
	}
	
	/**
	 * This game's page in the store of the market type.
	 */
	public static String getGameURL()
	{
		if("amazon".equals(AJTUtil.GetProperty("Glu-Market-Type")))
		{
			return "http://www.amazon.com/gp/mas/dl/android?p=" + AJTGameInfo.GetPackageName();
		}
		return "market://details?id=" + AJTGameInfo.GetPackageName();
	}
}

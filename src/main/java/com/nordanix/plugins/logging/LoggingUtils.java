package com.nordanix.plugins.logging;

import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The plugins log through java.util.logging, directly or through slf4j's XLogger.
 */
public class LoggingUtils {
	
	/**
	 * Everything is logged in a debug run; otherwise only warnings and errors.
	 */
	public static void initLoggers(boolean debug)
	{
		Level level = debug ? Level.ALL : Level.WARNING;
		Logger root = Logger.getLogger("");
		root.setLevel(level);
		for(Handler handler : root.getHandlers())
		{
			handler.setLevel(level);
		}
	}
}

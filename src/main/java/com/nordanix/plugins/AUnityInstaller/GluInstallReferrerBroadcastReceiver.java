/*
 * Passes an install-referrer broadcast on to other receivers named in the app's manifest metadata.
 * On receipt it collects the string value of every metadata key that starts with the prefix and
 * treats each value as a class name. It loads that class, builds it through its public no-argument
 * constructor and hands it the same context and intent. A class that cannot be found is skipped
 * silently and a constructor failure is logged, so one bad entry does not stop the rest.
 */
package com.nordanix.plugins.AUnityInstaller;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.HashSet;
import java.util.Set;

public class GluInstallReferrerBroadcastReceiver extends BroadcastReceiver {
	public static final String INSTALL_REFERRER_PREFIX = "com.nordanix.plugins.installreferrer.";

	private static class ConstructorException extends Exception {

		public ConstructorException(String message, Throwable throwable) {
			super(message, throwable);
		}
	}

	/**
	 * Throws ConstructorException when the class lacks a public no-argument constructor or
	 * building it fails; exceptions thrown by the receiver's own onReceive are not caught here.
	 */
	private void callReceiver(Class<?> receiverClass, Context appContext, Intent intent) throws ConstructorException {
		if (appContext == null) {
			log("context == null");
		} else {
			log("Package name = " + appContext.getPackageName());
		}

		BroadcastReceiver receiver = null;
		Constructor<?> ctor;
		try {
			ctor = receiverClass.getConstructor();
			receiver = (BroadcastReceiver)ctor.newInstance();
		} catch (NoSuchMethodException e) {
			final String message = String.format("%s's ctor is not found", receiverClass.getName());
			throw new ConstructorException(message, e);
		} catch (InvocationTargetException e) {
			final String message = String.format("%s's ctor failed", receiverClass.getName());
			throw new ConstructorException(message, e); 
		} catch (InstantiationException e) {
			final String message = String.format("%s's ctor failed", receiverClass.getName());
			throw new ConstructorException(message, e); 
		} catch (IllegalAccessException e) {
			final String message = String.format("%s's ctor failed", receiverClass.getName());
			throw new ConstructorException(message, e); 
		}
		receiver.onReceive(appContext, intent);
	}

	private Set<String> getInstallReferrers(Context context) {
		// Because this is a set, two keys naming the same class lead to a single call, and HashSet
		// keeps no order, so receivers run in no fixed order.
		final Set<String> results = new HashSet<String>();
		ApplicationInfo ai = null;
		try {
			PackageManager pm = context.getPackageManager();
			ai = pm.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
		} catch (PackageManager.NameNotFoundException e) {
			final String message = String.format("Failed to find package name: %s", context.getPackageName());
			logError(message, e);
			// Failing to find the app's own package is treated as unrecoverable and escapes
			// onReceive as an unchecked exception.
			throw new IllegalStateException(message, e);
		}

		final Bundle meta = ai.metaData;
		// With no metadata block the set is empty and onReceive calls nothing.
		if (meta == null) {
			return results;
		}
		for (final String key : meta.keySet()) {
			if (key.startsWith(INSTALL_REFERRER_PREFIX) == true) {
				results.add(meta.getString(key));
			}
		}

		return results;
	}

	private void log(String msg) {
		Log.d("Install Referrer", msg);
	}

	private void logError(String message) {
		Log.e(getClass().getName(), message);
	}

	/**
	 * The throwable is dropped; only the message reaches the error log.
	 */
	private void logError(String message, Throwable e) {
		logError(message);
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		log("onReceive()");
		final Set<String> classNames = getInstallReferrers(context);
		for (final String className : classNames) {
			Class<?> receiverClass = null;
			try {
				receiverClass = Class.forName(className);
			} catch (ClassNotFoundException e) {
				continue;
			}

			try {
				callReceiver(receiverClass, context, intent);
			} catch (ConstructorException e) {
				final String msg = String.format("Failed to instantiate %s", className);
				logError(msg, e);
			}
		}
	}
}

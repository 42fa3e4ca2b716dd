/*
 * Sends an install-referrer broadcast and checks what the receivers named in the application's
 * metadata record, using only keys with INSTALL_REFERRER_PREFIX. Referred appends the referrer
 * extra to a static list.
 */
package com.nordanix.plugins.AUnityInstaller;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GluInstallReferrerBroadcastReceiverTest {
	/**
	 * The list is static, so the receiver instance the broadcast creates can write to it and the
	 * test can read it.
	 */
	static final List<String> received = new ArrayList<String>();

	public static class Referred extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			received.add(intent.getStringExtra("referrer"));
		}
	}

	@Test
	public void forwardsTheBroadcastToEachNamedReceiverAndSkipsUnknownOnes() {
		Application app = RuntimeEnvironment.getApplication();
		Bundle meta = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData;
		meta.putString(GluInstallReferrerBroadcastReceiver.INSTALL_REFERRER_PREFIX + "a", Referred.class.getName());
		meta.putString(GluInstallReferrerBroadcastReceiver.INSTALL_REFERRER_PREFIX + "b", Referred.class.getName());
		// The prefixed key names a class that does not exist, and the unprefixed key below names a
		// real receiver.
		meta.putString(GluInstallReferrerBroadcastReceiver.INSTALL_REFERRER_PREFIX + "c", "com.example.Missing");
		meta.putString("other.key", Referred.class.getName());

		Intent intent = new Intent("com.android.vending.INSTALL_REFERRER").putExtra("referrer", "utm_source=test");
		app.sendBroadcast(intent);
		// Broadcasts are delivered on the main looper, so nothing is recorded until it idles.
		shadowOf(Looper.getMainLooper()).idle();
		// Exactly one referrer is expected, even though two prefixed keys name Referred; neither
		// the unknown class nor the unprefixed key adds an entry.
		assertEquals("[utm_source=test]", received.toString());
	}
}

/*
 * Receives an activity's result with its request code, result code and returned intent.
 */
package com.nordanix.plugins.AUnityInstaller;

import android.app.Activity;
import android.content.Intent;

public interface ActivityResultListener {
	public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data);
}

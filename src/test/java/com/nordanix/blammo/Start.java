package com.nordanix.blammo;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.android.vending.billing.PlayStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the game as Android starts it, on the Robolectric host (see the README: mvn -B test -Dtest=Start).
 * Robolectric's GL thread never draws, so this plays its part: the surface comes up at a landscape
 * size and a few frames are drawn. The engine stand-in prints each native call as "engine: ...".
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

	@Test
	public void start() {
		// The Play Store app is installed, so its billing service can be bound.
		PlayStore.install(RuntimeEnvironment.getApplication());

		Blammo blammo = Robolectric.buildActivity(Blammo.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();

		GLSurfaceView view = blammo.findViewById(424242);
		view.mRenderer.onSurfaceCreated(null, null);
		view.mRenderer.onSurfaceChanged(null, 1280, 720);
		for (int frame = 0; frame < 3; frame++) {
			view.mRenderer.onDrawFrame(null);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}
}

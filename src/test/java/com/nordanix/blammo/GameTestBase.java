package com.nordanix.blammo;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.android.vending.billing.InAppBillingService;
import com.android.vending.billing.PlayStore;
import com.nordanix.engine.Engine;

import java.util.ArrayList;
import java.util.List;

import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Starts Blammo as Android does, for the market type given, with the store stand-ins installed. */
@RunWith(RobolectricTestRunner.class)
public abstract class GameTestBase {
	ActivityController<Blammo> controller;
	Blammo blammo;
	GLSurfaceView view;
	BlammoRenderer renderer;
	InAppBillingService playStore;

	void startGame(String marketType) throws Exception {
		startGame(marketType, new InAppBillingService(RuntimeEnvironment.getApplication()));
	}

	/** Starts with the given Play Store billing service installed (a paid one, in a test). */
	void startGame(String marketType, InAppBillingService store) throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
				.applicationInfo.metaData.putString("Glu-Market-Type", marketType);
		playStore = PlayStore.install(app, store);
		Engine.calls.clear();
		controller = Robolectric.buildActivity(Blammo.class).setup();
		blammo = controller.get();
		view = blammo.findViewById(424242);
		java.lang.reflect.Field field = BlammoOpenGLES20SurfaceView.class.getDeclaredField("mBlammoRenderer");
		field.setAccessible(true);
		renderer = (BlammoRenderer) field.get(view);
		idle();
	}

	/** The GL thread's part: the surface at the given size. */
	void surface(int width, int height) {
		view.mRenderer.onSurfaceChanged(null, width, height);
	}

	void frame() {
		view.mRenderer.onDrawFrame(null);
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The engine calls received since the last call of this method. */
	static List<String> engine() {
		synchronized (Engine.calls) {
			List<String> calls = new ArrayList<String>(Engine.calls);
			Engine.calls.clear();
			return calls;
		}
	}
}

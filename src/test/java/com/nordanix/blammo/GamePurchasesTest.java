package com.nordanix.blammo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;

import com.adx.tracking.AdXTracker;
import com.android.vending.billing.PaidInAppBillingService;
import com.android.vending.billing.PlayStore;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** Purchases as the engine asks for them through the renderer, on Google and Amazon. */
public class GamePurchasesTest extends GameTestBase {
	static final String TINY = "com.nordanix.zamf1.TINY_GOLD_STACK_1";
	static final String SMALL = "com.nordanix.zamf1.SMALL_CASH_STACK_1";

	private final List<String> seen = new ArrayList<String>();

	/** Runs the main looper until the engine has received a call starting with the given text. */
	private String engineCall(String start) throws Exception {
		for (int i = 0; i < 1000; i++) {
			seen.addAll(engine());
			for (String call : seen) {
				if (call.startsWith(start)) {
					seen.remove(call);
					return call;
				}
			}
			idle();
			Thread.sleep(10);
		}
		throw new AssertionError("engine never got " + start + "; got " + seen);
	}

	private static void waitFor(Callable<Boolean> condition) throws Exception {
		for (int i = 0; i < 1000 && !condition.call(); i++) {
			idle();
			Thread.sleep(10);
		}
		assertTrue("timed out", condition.call());
	}

	/** The engine's item query, from a worker thread as the GL thread makes it; the store answers on the main looper. */
	private void queryFromGlThread(final String... skus) throws Exception {
		Thread gl = new Thread(new Runnable() {
			@Override
			public void run() {
				renderer.queryStoreItems(skus);
			}
		});
		gl.start();
		String call = engineCall("onQueryStoreItemsResponse ");
		gl.join(10000);
		// The store may describe the items in any order.
		List<String> got = Arrays.asList(call.substring(27, call.length() - 1).split(", "));
		Collections.sort(got);
		assertEquals(Arrays.asList(SMALL, TINY), got);
	}

	/** The engine's purchase steps; the purchase screen, when the store opens one, is closed by the unpaid store. */
	private void buyAndRestore(boolean screen) throws Exception {
		assertTrue(renderer.canMakePurchases());
		assertEquals("refreshIAP", engineCall("refreshIAP"));
		assertNull(renderer.queryStorePrice(TINY));

		queryFromGlThread(TINY, SMALL);
		assertEquals("$0.99", renderer.queryStorePrice(TINY));

		assertTrue(renderer.makePurchase(TINY, 1));
		if (screen) {
			waitFor(() -> shadowOf(blammo).getLastIntentSenderRequest() != null);
			assertTrue(PlayStore.finishPurchaseScreen(blammo, playStore));
		}
		assertEquals("onPurchaseResponse false " + TINY, engineCall("onPurchaseResponse"));

		renderer.restorePurchases();
		for (int i = 0; i < 30; i++) {
			idle();
			Thread.sleep(10);
		}
		seen.addAll(engine());
		assertEquals(Collections.emptyList(), seen);
	}

	@Test
	public void googlePurchasesThroughTheGame() throws Exception {
		startGame("google");
		buyAndRestore(true);
	}

	@Test
	public void amazonPurchasesThroughTheGame() throws Exception {
		startGame("amazon");
		buyAndRestore(false);
	}

	/**
	 * The paid store: a purchase and the owned items at restore are reported to the engine as
	 * successes; as it accepts each, the mapped ones are tracked as revenue and every one is consumed.
	 */
	@Test
	public void acceptedPurchasesAreTrackedAndConsumed() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		PaidInAppBillingService paid = new PaidInAppBillingService(app);
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
				.applicationInfo.metaData.putString("APP_PUBLIC_KEY", paid.publicKey());
		startGame("google", paid);
		engineCall("refreshIAP");
		AdXTracker.events.clear();

		renderer.makePurchase(TINY, 1);
		waitFor(() -> shadowOf(blammo).getLastIntentSenderRequest() != null);
		assertTrue(PlayStore.finishPurchaseScreen(blammo, paid));
		assertEquals("onPurchaseResponse true " + TINY, engineCall("onPurchaseResponse"));
		// Consumed once the row of the unconsumed table is gone too.
		waitFor(() -> paid.owned.isEmpty() && android.database.DatabaseUtils.queryNumEntries(
				android.database.sqlite.SQLiteDatabase.openDatabase(app.getDatabasePath("AInAppPurchase.db").getPath(), null,
						android.database.sqlite.SQLiteDatabase.OPEN_READONLY), "unconsumed") == 0);
		assertEquals("0.99", AdXTracker.events.get(0).data);

		paid.buy("com.nordanix.zamf1.unmapped_item", null);
		paid.buy("com.nordanix.zamf1.xl_gold_stack_1", null);
		renderer.restorePurchases();
		assertEquals("onPurchaseResponse true com.nordanix.zamf1.UNMAPPED_ITEM", engineCall("onPurchaseResponse"));
		assertEquals("onPurchaseResponse true com.nordanix.zamf1.XL_GOLD_STACK_1", engineCall("onPurchaseResponse"));
		waitFor(() -> paid.owned.isEmpty());
		assertEquals(Arrays.asList("token.1", "token.2", "token.3"), paid.consumeCalls);
		assertEquals(2, AdXTracker.events.size());
		assertEquals("Sale 39.99 USD", AdXTracker.events.get(1).name + " " + AdXTracker.events.get(1).data + " "
				+ AdXTracker.events.get(1).currency);
	}
}

/*
 * Exercises PlayHavenGlu against a stubbed PlayHaven SDK that appends every request it is given to
 * PHAPIRequest.sent. init sets the config, registers the session and sends an open request. show
 * and showSync send content requests. Purchases offered by content are kept in the "aads"
 * preferences and passed to the game, and reportResolution sends them back as tracking requests.
 * The glue keeps state between calls (a stored offer, a hold after dismissal, a pending showSync),
 * so the first test runs its steps as one sequence whose order matters.
 */
package com.nordanix.plugins.aads.playhaven;

import static com.nordanix.plugins.aads.AdsTestSupport.activity;
import static com.nordanix.plugins.aads.AdsTestSupport.env;
import static com.nordanix.plugins.aads.AdsTestSupport.idle;
import static com.nordanix.plugins.aads.AdsTestSupport.shown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.ProgressBar;

import com.playhaven.src.common.PHAPIRequest;
import com.playhaven.src.common.PHConfig;
import com.playhaven.src.common.PHSession;
import com.playhaven.src.publishersdk.content.PHPublisherContentRequest;
import com.playhaven.src.publishersdk.content.PHPurchase;
import com.playhaven.src.publishersdk.open.PHPublisherOpenRequest;
import com.playhaven.src.publishersdk.purchases.PHPublisherIAPTrackingRequest;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PlayHavenGluTest {

    /**
     * Receives each product id that content asks the game to buy, in order.
     */
    private final List<String> purchases = new ArrayList<String>();
    private final PlayHavenCallbacks callbacks = new PlayHavenCallbacks() {
        @Override
        public void onPlayHavenShouldMakePurchase(String productID) {
            purchases.add(productID);
        }
    };

    /**
     * Requests are appended in send order, so the last element is the one the latest glue call
     * produced; with an empty list the get throws.
     */
    private static PHAPIRequest lastSent() {
        return PHAPIRequest.sent.get(PHAPIRequest.sent.size() - 1);
    }

    /**
     * Returns whether the glue consumed the key; true means the key is held back from the game.
     */
    private static boolean key(Activity act, int keyCode) {
        return PlayHavenGlu.onKeyDown(act, keyCode, new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
    }

    @Test
    public void initRegistersAndOpensContentRequestsCarryPurchasesAndShowSyncHoldsTheScreen() {
        Activity act = activity();
        // The shared list is cleared so that the size check after init counts only this test's
        // requests.
        PHAPIRequest.sent.clear();
        PlayHavenGlu.init(env(act), callbacks, "ph-token", "ph-secret");
        assertEquals("ph-token", PHConfig.token);
        assertEquals("ph-secret", PHConfig.secret);
        assertSame(act, PHSession.registered);
        assertEquals(1, PHAPIRequest.sent.size());
        assertTrue(lastSent() instanceof PHPublisherOpenRequest);

        // show: a content request for the placement; content offers a purchase
        PlayHavenGlu.show("level_end");
        PHPublisherContentRequest content = (PHPublisherContentRequest) lastSent();
        assertEquals("level_end", content.placement);
        // The content is displayed first, and only then does it offer a purchase.
        idle();
        PHPurchase offer = new PHPurchase("intent-1");
        offer.product = "com.game.sword";
        offer.name = "Sword";
        offer.quantity = 2;
        offer.receipt = "r-1";
        // makePurchase both persists the offer's product and quantity under the phvgp_ keys and
        // forwards the product id to the callback.
        content.makePurchase(offer);
        SharedPreferences prefs = act.getSharedPreferences("aads", Context.MODE_PRIVATE);
        assertEquals("com.game.sword", prefs.getString("phvgp_product", null));
        assertEquals(2, prefs.getInt("phvgp_quantity", 0));
        assertEquals(Arrays.asList("com.game.sword"), purchases);

        // the game's outcome goes back with the stored purchase, which is then forgotten
        PlayHavenGlu.reportResolution("ignored", 1, "buy");
        PHPublisherIAPTrackingRequest tracking = (PHPublisherIAPTrackingRequest) lastSent();
        assertSame(offer, tracking.purchase);
        assertEquals(PHPurchase.Resolution.Buy, offer.resolution);
        assertFalse(prefs.contains("phvgp_product"));
        // with no offered purchase, the game's own purchase is tracked
        PlayHavenGlu.reportResolution("com.game.gold", 3, "cancel");
        tracking = (PHPublisherIAPTrackingRequest) lastSent();
        assertNull(tracking.purchase);
        assertEquals("com.game.gold", tracking.product);
        assertEquals(3, tracking.quantity);
        assertEquals(PHPurchase.Resolution.Cancel, tracking.resolution);
        int sent = PHAPIRequest.sent.size();
        // A string such as "refund" that maps to no tracked resolution sends nothing, so the count
        // stays at sent.
        PlayHavenGlu.reportResolution("com.game.gold", 3, "refund");
        assertEquals(sent, PHAPIRequest.sent.size());

        // a placement just dismissed holds back the next one for 10 s
        content.closeContent();
        PlayHavenGlu.show("level_end");
        // The count is unchanged, and after the wait the next show adds exactly one request, so a
        // show during the hold is dropped rather than queued.
        assertEquals(sent, PHAPIRequest.sent.size());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        PlayHavenGlu.show("level_end");
        assertEquals(sent + 1, PHAPIRequest.sent.size());
        idle();

        // showSync: spinner while the content loads, keys held until it is dismissed
        PlayHavenGlu.showSync("more_games");
        PHPublisherContentRequest sync = (PHPublisherContentRequest) lastSent();
        assertEquals("more_games", sync.placement);
        PlayHavenGlu.showSync("more_games"); // ignored while pending
        assertSame(sync, lastSent());
        // Both the down and the up event of MENU are consumed while the request is pending.
        assertTrue(key(act, KeyEvent.KEYCODE_MENU));
        assertTrue(PlayHavenGlu.onKeyUp(act, KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_MENU)));
        // The spinner is added by a posted task, so it appears only after that task runs, not
        // during the showSync call.
        shadowOf(Looper.getMainLooper()).runOneTask(); // the spinner is attached
        assertEquals(1, shown(act, ProgressBar.class).size());
        idle();
        assertTrue(shown(act, ProgressBar.class).isEmpty()); // removed as the content displays
        // The spinner is gone, yet keys stay held until the content is closed.
        assertTrue(key(act, KeyEvent.KEYCODE_MENU));
        sync.closeContent();
        assertFalse(key(act, KeyEvent.KEYCODE_MENU));

        // BACK cancels a pending showSync and drops the spinner
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        PlayHavenGlu.showSync("more_games");
        sync = (PHPublisherContentRequest) lastSent();
        shadowOf(Looper.getMainLooper()).runOneTask();
        assertEquals(1, shown(act, ProgressBar.class).size());
        // BACK is consumed and cancels the pending request; the second BACK below is not consumed
        // because nothing is pending any more.
        assertTrue(key(act, KeyEvent.KEYCODE_BACK));
        idle();
        assertEquals("Canceled", sync.getCurrentState());
        assertTrue(shown(act, ProgressBar.class).isEmpty());
        assertFalse(key(act, KeyEvent.KEYCODE_BACK));
    }

    @Test
    public void showSyncLetsTheScreenGoWhenThereIsNoContentOrItFailsToLoad() {
        Activity act = activity();
        PlayHavenGlu.init(env(act), callbacks, "ph-token", "ph-secret");
        // Stub lists of placements that answer with no content or with a load failure.
        PHPublisherContentRequest.noContent.add("empty");
        PHPublisherContentRequest.failingContent.add("broken");
        // For both outcomes the spinner must be gone and MENU not consumed after idling, so the
        // screen is released on either path.
        for (String placement : Arrays.asList("empty", "broken")) {
            PlayHavenGlu.showSync(placement);
            idle();
            assertTrue(shown(act, ProgressBar.class).isEmpty());
            assertFalse(key(act, KeyEvent.KEYCODE_MENU));
        }
    }
}

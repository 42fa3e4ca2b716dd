/*
 * Exercises cloud save and load through PlayGameServicesGlu with the app state client connected.
 * saveToCloud writes an identifier and a data blob under two keys of AppStateClient.cloud.
 * loadFromCloud reports its outcome through the GameEnvironment callbacks recorded in game.events,
 * and a cloud copy that differs from the local one reaches the game as a cloudConflict event,
 * which resolveConflict then settles. Each test seeds or reads the static cloud map directly and
 * calls idle() after each request, so the callbacks have run before anything is asserted.
 */
package com.nordanix.plugins.asocial;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.google.android.gms.appstate.AppStateClient;

import org.junit.Test;

import java.util.Arrays;

public class CloudSaveTest extends SocialTestBase {
    /** Cloud saves need the app state client as well. */
    static final int GAMES_PLUS_AND_APPSTATE = 7;

    private static final byte[] MINE = "level 6 gold 100".getBytes();

    /**
     * Clears events after signing in, so the "connected" event from sign-in does not appear in the
     * lists asserted below.
     */
    private void startSignedIn() {
        start(GAMES_PLUS_AND_APPSTATE);
        signIn();
        game.events.clear();
    }

    @Test
    public void saveWritesTheIdentifierThenTheData() {
        startSignedIn();

        PlayGameServicesGlu.saveToCloud("device-a", MINE);
        idle();

        // The identifier is stored as its raw bytes under its own key, separate from the data.
        assertArrayEquals("device-a".getBytes(), AppStateClient.cloud.get(PlayGameServicesGlu.IDENTIFIER_STATE_KEY));
        assertArrayEquals(MINE, AppStateClient.cloud.get(PlayGameServicesGlu.DATA_STATE_KEY));
        // Once idle() has run the write's completion, the saving flag is down again.
        assertFalse(PlayGameServicesGlu.isSavingToCloud());
    }

    @Test
    public void loadDeliversTheDataOrTellsWhyNot() {
        startSignedIn();

        // This load runs before anything was saved, yet the first expected event below is still a
        // success, with status 2002 for key 3.
        PlayGameServicesGlu.loadFromCloud();
        idle();
        PlayGameServicesGlu.saveToCloud("device-a", MINE);
        idle();
        PlayGameServicesGlu.loadFromCloud();
        idle();
        // onCloudLoadSuccess stores the delivered bytes in cloudData, so this checks that the
        // second load returned exactly what was saved.
        assertArrayEquals(MINE, game.cloudData);
        assertFalse(PlayGameServicesGlu.isLoadingFromCloud());

        // With the network flag off, the same load goes to onCloudLoadNetworkError with status 3.
        AppStateClient.networkAvailable = false;
        PlayGameServicesGlu.loadFromCloud();
        idle();
        // The three loads give three events in call order, and the save between them adds none.
        assertEquals(Arrays.asList("cloudLoadSuccess 2002 3", "cloudLoadSuccess 0 0", "cloudLoadNetworkError 3 3"), game.events);

        startSignedIn();   // a fresh client has nothing cached
        // networkAvailable is still false here, so with nothing cached the load ends in
        // onCloudLoadNoData with status 4 instead of a network error.
        PlayGameServicesGlu.loadFromCloud();
        idle();
        assertEquals(Arrays.asList("cloudLoadNoData 4 3"), game.events);
    }

    @Test
    public void aConflictGoesToTheGameAndIsResolvedAsItChooses() {
        // Another device's identifier and older data are seeded before sign-in, so the next save
        // meets a cloud copy that differs from the local one.
        AppStateClient.cloud.put(PlayGameServicesGlu.IDENTIFIER_STATE_KEY, "device-b".getBytes());
        AppStateClient.cloud.put(PlayGameServicesGlu.DATA_STATE_KEY, "level 2".getBytes());
        startSignedIn();

        PlayGameServicesGlu.saveToCloud("device-a", MINE);
        idle();
        // The save does not overwrite the cloud copy; it yields exactly one cloudConflict event
        // instead.
        assertEquals(1, game.events.size());
        // The event reads "cloudConflict key version local server". Splitting on spaces gives
        // whole words here only because neither identifier contains a space.
        String[] conflict = game.events.get(0).split(" ");
        // Word 2, the version, is left out because its value is not fixed; the test only passes it
        // back.
        assertEquals(Arrays.asList("cloudConflict", "3", "device-a", "device-b"),
                Arrays.asList(conflict[0], conflict[1], conflict[3], conflict[4]));

        // Passing false keeps the local side: the identifier becomes device-a, and the pending
        // data MINE is then written, as the asserts below show.
        PlayGameServicesGlu.resolveConflict(false, PlayGameServicesGlu.IDENTIFIER_STATE_KEY, conflict[2], "device-a".getBytes());
        idle();

        assertArrayEquals("device-a".getBytes(), AppStateClient.cloud.get(PlayGameServicesGlu.IDENTIFIER_STATE_KEY));
        assertArrayEquals(MINE, AppStateClient.cloud.get(PlayGameServicesGlu.DATA_STATE_KEY));
        assertFalse(PlayGameServicesGlu.isSavingToCloud());
    }

    @Test
    public void takingTheCloudsCopyInAConflictDropsTheLocalSave() {
        AppStateClient.cloud.put(PlayGameServicesGlu.IDENTIFIER_STATE_KEY, "device-b".getBytes());
        AppStateClient.cloud.put(PlayGameServicesGlu.DATA_STATE_KEY, "level 2".getBytes());
        startSignedIn();

        PlayGameServicesGlu.saveToCloud("device-a", MINE);
        idle();
        // Passing true takes the cloud's side: the pending local save is dropped, and the cloud's
        // data is delivered to the game.
        PlayGameServicesGlu.resolveConflict(true, PlayGameServicesGlu.IDENTIFIER_STATE_KEY, game.events.get(0).split(" ")[2], "device-b".getBytes());
        idle();

        // The game gets the older cloud data, and the cloud still holds it, so MINE was never
        // written.
        assertArrayEquals("level 2".getBytes(), game.cloudData);
        assertArrayEquals("level 2".getBytes(), AppStateClient.cloud.get(PlayGameServicesGlu.DATA_STATE_KEY));
        assertFalse(PlayGameServicesGlu.isSavingToCloud());
    }
}

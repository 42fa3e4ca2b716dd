/*
 * Drives real-time multiplayer through PlayGameServicesGlu and checks it through the room events
 * recorded in GameEnvironment and through the participant getters. The tests cover auto-matching,
 * sending and receiving messages, leaving a room, inviting friends through the player picker, and
 * accepting invitations from the inbox or at sign-in. Room ids are generated, so the tests read
 * them back from the recorded roomCreated or roomConnected event and compare later events against
 * them. Activity results are fed in by calling ASocial.onActivityResult with the request code read
 * from the activity's shadow or with the matching ASocial constant.
 */
package com.nordanix.plugins.asocial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.games.GamesClient;
import com.google.android.gms.games.multiplayer.Invitation;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;

public class MultiplayerTest extends SocialTestBase {

    /**
     * Clears the "connected" event from sign-in, so each test's list starts with room events.
     */
    private void startSignedIn() {
        start(GAMES_AND_PLUS);
        signIn();
        game.events.clear();
    }

    @Test
    public void autoMatchOpensARoomWhoseParticipantsTheGettersRead() {
        startSignedIn();

        // The whole match completes within one idle(), and one opponent, p_auto1, joins.
        PlayGameServicesGlu.AutoMatch(1, 1);
        idle();

        // Removing the "roomCreated 0 " prefix from the first event leaves the generated room id.
        String room = game.events.get(0).replace("roomCreated 0 ", "");
        // The full order is: room created, connecting, auto-matching, the opponent connected, the
        // player connected to the room, then the room connected.
        assertEquals(Arrays.asList("roomCreated 0 " + room, "roomConnecting", "roomAutoMatching", "peersConnected [p_auto1]",
                "connectedToRoom", "roomConnected 0 " + room), game.events);
        // The count includes the player, so one opponent makes 2.
        assertEquals(2, PlayGameServicesGlu.GetParticipantsCount());
        assertEquals("p_me", PlayGameServicesGlu.GetParticipantID());
        // Player ids and participant ids differ; within this room the current player id maps to
        // p_me.
        assertEquals("p_me", PlayGameServicesGlu.GetParticipantsIdFromPlayerId(PlayGameServicesGlu.GetCurrentPlayerID()));
        assertEquals("p_auto1", PlayGameServicesGlu.GetParticipantsIdAtIndex(1));
        assertEquals("Opponent 1", PlayGameServicesGlu.GetParticipantsDisplayNameAtIndex(1));
        assertEquals("p_me", PlayGameServicesGlu.GetRoomCreatorID());
        // Index 0 is the player, who created the room.
        assertTrue(PlayGameServicesGlu.IsParticipantAtIndexTheRoomCreator(0));
    }

    @Test
    public void messagesAreSentCompressedAndReceivedOnesAreWrittenWhereTheGameSaidAndQueued() throws Exception {
        startSignedIn();
        PlayGameServicesGlu.AutoMatch(1, 1);
        idle();
        // Drops the match setup events, so only message events remain.
        game.events.clear();
        String prefix = new File(RuntimeEnvironment.getApplication().getCacheDir(), "mp").getPath();
        // The prefix is the path of "mp" under the cache directory, not a directory itself, so
        // received messages land in files such as mp0.txt and mp1.txt inside the cache directory.
        PlayGameServicesGlu.SetMPMessageDataPath(prefix);

        // The stand-in opponent sends back what it gets: the bytes come back through the room.
        PlayGameServicesGlu.SendMessage("move 3 4".getBytes(), "p_auto1", true);
        // This form names no recipient; like the first message, it comes back through the room.
        PlayGameServicesGlu.SendMessage("move 5 6".getBytes(), false);
        idle();

        // Each received message adds one event with its file path, numbered from 0 in arrival
        // order.
        assertEquals(Arrays.asList("message " + prefix + "0.txt", "message " + prefix + "1.txt"), game.events);
        assertEquals("move 3 4", new String(Files.readAllBytes(new File(prefix + "0.txt").toPath())));
        assertEquals("move 5 6", new String(Files.readAllBytes(new File(prefix + "1.txt").toPath())));
        // Besides the files, received bytes queue in arrival order; each GetReceivedMessage call
        // takes one, and the call returns null once the queue is empty.
        assertEquals("move 3 4", new String(PlayGameServicesGlu.GetReceivedMessage()));
        assertEquals("move 5 6", new String(PlayGameServicesGlu.GetReceivedMessage()));
        assertNull(PlayGameServicesGlu.GetReceivedMessage());
    }

    @Test
    public void leavingTheMatchOrStoppingLeavesTheRoom() {
        startSignedIn();
        PlayGameServicesGlu.AutoMatch(1, 1);
        idle();

        // Keeps the first room's id so the leftRoom event can be checked against it.
        String first = game.events.get(0).replace("roomCreated 0 ", "");

        PlayGameServicesGlu.LeaveMatch();
        idle();
        assertEquals("leftRoom 0 " + first, game.events.get(game.events.size() - 1));
        // A match after leaving gets a new room. Its id is read from the last event,
        // roomConnected, because the earlier events are still in the list.
        PlayGameServicesGlu.AutoMatch(1, 1);
        idle();
        String second = game.events.get(game.events.size() - 1).replace("roomConnected 0 ", "");
        // Stopping the activity also leaves the current room, with status 0.
        ASocial.onStop();
        idle();
        assertEquals("leftRoom 0 " + second, game.events.get(game.events.size() - 1));
    }

    @Test
    public void invitingFriendsCreatesARoomWithThem() {
        startSignedIn();

        // Opens the player picker for result; no room exists until the result arrives.
        PlayGameServicesGlu.MPInviteStart(1, 3);
        IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(ASocial.RC_SELECT_PLAYERS, picker.requestCode);
        // A cancelled picker reports cancelledInviting to the game.
        ASocial.onActivityResult(picker.requestCode, Activity.RESULT_CANCELED, null);
        PlayGameServicesGlu.MPInviteStart(1, 3);
        // The chosen ids go under the "players" extra as a string ArrayList; "ann" becomes
        // participant p_ann.
        Intent chosen = new Intent().putStringArrayListExtra("players", new ArrayList<String>(Arrays.asList("ann")));
        ASocial.onActivityResult(ASocial.RC_SELECT_PLAYERS, Activity.RESULT_OK, chosen);
        idle();

        assertEquals("cancelledInviting", game.events.get(0));
        assertTrue(game.events.get(game.events.size() - 1).startsWith("roomConnected 0 "));
        assertEquals("p_ann", PlayGameServicesGlu.GetParticipantsIdAtIndex(1));
    }

    @Test
    public void acceptingAnInvitationJoinsItsRoom() {
        startSignedIn();

        // Opens the invitation inbox for result with RC_CHOOSE_MATCH.
        PlayGameServicesGlu.ViewMPInvites();
        IntentForResult inbox = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(ASocial.RC_CHOOSE_MATCH, inbox.requestCode);
        ASocial.onActivityResult(inbox.requestCode, Activity.RESULT_CANCELED, null);
        // An OK result without an invitation extra joins nothing: it shows the alert checked below
        // and records no event.
        ASocial.onActivityResult(ASocial.RC_CHOOSE_MATCH, Activity.RESULT_OK, new Intent());
        assertEquals("Error accepting invite.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        PlayGameServicesGlu.ViewMPInvites();
        // An Invitation under the "invitation" extra is accepted and joined; here inv7 gives room
        // room_inv7.
        ASocial.onActivityResult(ASocial.RC_CHOOSE_MATCH, Activity.RESULT_OK, new Intent().putExtra("invitation", new Invitation("inv7")));
        idle();

        assertEquals("cancelledAccepting", game.events.get(0));
        assertEquals("joinedRoom 0 room_inv7", game.events.get(1));
        assertEquals("roomConnected 0 room_inv7", game.events.get(game.events.size() - 1));
        // In the joined room the inviter is the creator, while the player is still p_me.
        assertEquals("p_inviter", PlayGameServicesGlu.GetRoomCreatorID());
        assertEquals("p_me", PlayGameServicesGlu.GetParticipantID());
    }

    @Test
    public void anInvitationAcceptedFromANotificationJoinsItsRoomOnSignIn() {
        // Set before start, so this invitation is already present when the connection completes.
        GamesClient.acceptedInvitation = new Invitation("inv9");
        start(GAMES_AND_PLUS);
        signIn();

        // The join follows straight after "connected", with no call from the game.
        assertEquals(Arrays.asList("connected", "joinedRoom 0 room_inv9"), game.events.subList(0, 2));
        assertEquals("roomConnected 0 room_inv9", game.events.get(game.events.size() - 1));
    }
}

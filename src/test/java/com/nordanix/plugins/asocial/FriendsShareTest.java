/*
 * Checks the Google+ people features and sharing. GetPeoplePlayingApp loads the people in
 * PlusClient.circles and reports through onPeopleLoaded, after which the indexed getters read the
 * loaded list by position. A failed load reports false and does not stop a second load from
 * running. ShareAPost and InviteToInstallApp each start an activity for result with a share
 * intent, which the activity's Robolectric shadow hands back for inspection.
 */
package com.nordanix.plugins.asocial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;

import com.google.android.gms.plus.PlusClient;
import com.google.android.gms.plus.PlusShare;
import com.google.android.gms.plus.model.people.Person;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import java.util.Arrays;

public class FriendsShareTest extends SocialTestBase {

    @Test
    public void theFriendsGettersReadThePeopleLoaded() {
        // The getters below read back, in order, each person's id, display name, full name and
        // has-app flag; the second person has no full name.
        PlusClient.circles.add(new Person("g1", "Ann", new Person.Name("Ann Lee"), true));
        PlusClient.circles.add(new Person("g2", "Bo", null, false));
        start(GAMES_AND_PLUS);
        signIn();
        game.events.clear();

        // Events were cleared after sign-in, so only this load's outcome is listed.
        PlayGameServicesGlu.GetPeoplePlayingApp();
        idle();

        assertEquals(Arrays.asList("peopleLoaded true"), game.events);
        // Indexes follow the order in which people were added to circles: index 0 is Ann and index
        // 1 is Bo.
        assertEquals(2, PlayGameServicesGlu.GetFriendsCount());
        assertEquals("g2", PlayGameServicesGlu.GetFriendsIDAtIndex(1));
        assertEquals("Ann", PlayGameServicesGlu.GetFriendsDisplayNameAtIndex(0));
        assertEquals("Ann Lee", PlayGameServicesGlu.GetFriendsNameAtIndex(0));
        // A person with a null name gives an empty string rather than null.
        assertEquals("", PlayGameServicesGlu.GetFriendsNameAtIndex(1));
        assertTrue(PlayGameServicesGlu.GetFriendsisHasAppAtIndex(0));
        assertFalse(PlayGameServicesGlu.GetFriendsisHasAppAtIndex(1));
        // GetDisplayName reports the signed-in player, who is not in the loaded list.
        assertEquals("Me", PlayGameServicesGlu.GetDisplayName());
    }

    @Test
    public void aFailedPeopleLoadLetsTheNextOneRun() {
        start(BaseGameImpl.CLIENT_GAMES); // Google+ is not connected, so loading people fails
        signIn();
        game.events.clear();

        // The second call still runs and reports false again, so the first failure left no load
        // marked as busy.
        PlayGameServicesGlu.GetPeoplePlayingApp();
        idle();
        PlayGameServicesGlu.GetPeoplePlayingApp();
        idle();

        assertEquals(Arrays.asList("peopleLoaded false", "peopleLoaded false"), game.events);
    }

    @Test
    public void shareAndInviteStartTheShareBox() {
        start(GAMES_AND_PLUS);
        signIn();

        PlayGameServicesGlu.ShareAPost("I scored 500", "https://example.com/blammo");
        // getNextStartedActivityForResult removes the oldest started intent from the shadow's
        // queue, so each capture has to follow its own call.
        IntentForResult post = shadowOf(activity).getNextStartedActivityForResult();
        PlayGameServicesGlu.InviteToInstallApp("Play with me", "/invite/42", "https://example.com/app");
        IntentForResult invite = shadowOf(activity).getNextStartedActivityForResult();

        // A post is a plain-text ACTION_SEND with the message in EXTRA_TEXT and the link parsed to
        // a Uri under PlusShare.EXTRA_CONTENT_URL.
        assertEquals(Intent.ACTION_SEND, post.intent.getAction());
        assertEquals("text/plain", post.intent.getType());
        assertEquals("I scored 500", post.intent.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals(Uri.parse("https://example.com/blammo"), post.intent.getParcelableExtra(PlusShare.EXTRA_CONTENT_URL));
        assertEquals("Play with me", invite.intent.getStringExtra(Intent.EXTRA_TEXT));
        // The invite adds the INSTALL_APP call-to-action label and passes the deep-link id through
        // unchanged.
        assertEquals("INSTALL_APP", invite.intent.getStringExtra(PlusShare.EXTRA_CALL_TO_ACTION_LABEL));
        assertEquals("/invite/42", invite.intent.getStringExtra(PlusShare.EXTRA_CALL_TO_ACTION_DEEP_LINK_ID));
        assertEquals(Uri.parse("https://example.com/app"), invite.intent.getParcelableExtra(PlusShare.EXTRA_CONTENT_URL));
    }
}

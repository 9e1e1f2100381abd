/*
 * Walks each way to challenge an opponent in head-to-head play: a random opponent, a Facebook
 * friend, a phone contact, a typed email address and a previous opponent, along with failures on
 * those routes. Users are registered on the server and in the app through PlayersAppTest helpers,
 * and then the challenge menu is opened. A route that succeeds ends on the pack-choice screen,
 * whose "match" argument names player 2. Phone contacts come from the Contacts provider below,
 * which is fed by its static rows and registered under the contacts authority before the screen
 * opens.
 */
package com.cysalor.sssq.h2h;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.widget.EditText;
import android.widget.ListView;

import com.cysalor.sssq.R;
import com.cysalor.sssq.fragments.multiplayer.FragmentSelectContact;
import com.cysalor.sssq.fragments.multiplayer.FragmentSelectFriend;
import com.cysalor.sssq.fragments.multiplayer.FragmentSelectPrevious;
import com.cysalor.sssq.fragments.question_packs.FragmentChooseQuestionPack;
import com.cysalor.sssq.models.Contact;
import com.cysalor.sssq.models.FBFriend;
import com.cysalor.sssq.models.Match;
import com.cysalor.sssq.models.WSUser;
import com.cysalor.sssq.settings.UserSettings;
import com.cysalor.sssq.webservice.FBFriendsRequest;
import com.cysalor.sssq.webservice.RequestMatchFacebook;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class ChallengeTest extends PlayersAppTest {

    private ListView list(int id) {
        return (ListView) activity.findViewById(id);
    }

    /**
     * Builds the row's view from the adapter and clicks it as a tap would, passing the position as
     * the row id too.
     */
    private void clickRow(ListView list, int position) {
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    /**
     * The challenge is made once pack choice opens, and the Match comes from that fragment's
     * arguments.
     */
    private Match challengedMatch() {
        waitForScreen(FragmentChooseQuestionPack.class);
        return top().getArguments().getParcelable("match");
    }

    @Test
    public void j28_randomOpponentOpensPackChoiceForANewMatch() {
        WSUser me = registerInApp("Rita");
        openChallengeMenu();
        click(R.id.random);
        Match m = challengedMatch();
        assertTrue(m.isRandom);
        // Player 1 is the registered user, and player 2 is someone else.
        assertEquals(me.player_id, m.player_1.user._id);
        assertTrue(!me.player_id.equals(m.player_2.user._id));
        assertEquals("typeChoose: I choose the first pack", 1, withType(m).typeChoose);
    }

    /**
     * setTypeForModelling runs with the activity before typeChoose is read.
     */
    private Match withType(Match m) {
        m.setTypeForModelling(activity);
        return m;
    }

    @Test
    public void j29_facebookFriendWhoPlaysIsListedFirstAndChallenged() {
        registerInApp("Fay");
        newFacebookUser();
        openChallengeMenu();
        click(R.id.facebook_friends);
        tapDialog("Yes");                                     // log in with Facebook: the account is upgraded
        waitForLobby();
        // After the Facebook login the saved user type is facebook, and the second visit opens the
        // friends list.
        assertEquals("facebook", UserSettings.getUserType(RuntimeEnvironment.getApplication()));
        openChallengeMenu();
        click(R.id.facebook_friends);
        waitForScreen(FragmentSelectFriend.class);
        // me/invitable_friends (Mia) and me/friends (Sam, Jo: they play here)
        // (other tests may have linked more Facebook users to players: the ones who don't play come last)
        idleUntil("both friend lists", () -> friendCount() >= 3 && friend(0).gameUID != null && friend(friendCount() - 1).gameUID == null);
        idleUntil("the friends matched", () -> !inFlight(RequestMatchFacebook.class));
        FBFriend first = friend(0);
        assertTrue(first.gameUID != null);
        assertNull(friend(friendCount() - 1).gameUID);
        int count = friendCount();
        // Row 0 is a friend who plays, so the pack choice's match names that friend as player 2.
        clickRow(list(R.id.contacts_list), 0);
        assertEquals(first.gameUID, challengedMatch().player_2.user._id);
        activity.onBackPressed();                             // the friends screen again: its lists load again, once
        waitForScreen(FragmentSelectFriend.class);
        idleUntil("both friend lists", () -> !inFlight(FBFriendsRequest.class) && !inFlight(RequestMatchFacebook.class));
        // Coming back reloads the lists without adding their rows a second time.
        assertEquals(count, friendCount());
    }

    private int friendCount() {
        return list(R.id.contacts_list).getAdapter().getCount();
    }

    private FBFriend friend(int position) {
        return (FBFriend) list(R.id.contacts_list).getAdapter().getItem(position);
    }

    /** The phone's contacts: name and email rows of ContactsContract's email table. */
    public static class Contacts extends ContentProvider {
        /**
         * Static so that a test can fill the rows before registering a provider; each query reads
         * the current rows.
         */
        static String[][] rows;
        @Override public boolean onCreate() { return true; }
        /**
         * With no selection arguments every row comes back; otherwise a row is kept when its name
         * followed by its address contains the first argument with % removed, so "%Tester%" keeps
         * Gus Tester. The photo column is always null.
         */
        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            MatrixCursor c = new MatrixCursor(new String[]{Email.DISPLAY_NAME, Email.ADDRESS, Email.PHOTO_URI});
            for (String[] row : rows)
                if (args == null || (row[0] + row[1]).contains(args[0].replace("%", "")))
                    c.addRow(new Object[]{row[0], row[1], null});
            return c;
        }
        /**
         * Writes change nothing: insert and getType return null, and delete and update return 0.
         */
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    @Test
    public void j30_emailContactWhoPlaysIsListedFirstAndChallenged() {
        WSUser gus = register("Gus");
        registerInApp("Eve");
        // The unmatched contact comes first here, so Gus at the top shows that players are sorted
        // before the others.
        Contacts.rows = new String[][]{{"Aaron Nobody", "aaron.nobody@example.org"}, {"Gus Tester", gus.email}};
        // com.android.contacts is the authority ContactsContract uses, so the contact screen's
        // queries reach this provider.
        ShadowContentResolver.registerProviderInternal("com.android.contacts", new Contacts());
        openChallengeMenu();
        click(R.id.email_game);
        waitForScreen(FragmentSelectContact.class);
        idleUntil("the contacts matched", () -> list(R.id.contacts_list).getAdapter().getCount() > 1
                && ((Contact) list(R.id.contacts_list).getAdapter().getItem(0)).gameUID != null);
        assertEquals(gus.email, ((Contact) list(R.id.contacts_list).getAdapter().getItem(0)).email);
        clickRow(list(R.id.contacts_list), 0);
        assertEquals(gus.player_id, challengedMatch().player_2.user._id);
    }

    @Test
    public void emailContactsAreListedWhenTheServerCannotMatchThem() {
        registerInApp("Una");
        Contacts.rows = new String[][]{{"Aaron Nobody", "aaron.nobody@example.org"}, {"Bea Nobody", "bea.nobody@example.org"}};
        ShadowContentResolver.registerProviderInternal("com.android.contacts", new Contacts());
        openChallengeMenu();
        // Cutting the server after the menu opens makes only the matching of contacts fail.
        serverOutOfReach();
        click(R.id.email_game);
        waitForScreen(FragmentSelectContact.class);
        idleUntil("the failed match", () -> activity.getString(R.string.ALERT_CONNECTION_FAILED).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(2 + 1, list(R.id.contacts_list).getAdapter().getCount());    // and the footer
    }

    @Test
    public void emailEntryWithoutContacts_validatesTheAddressThenChallengesIt() {
        WSUser hal = register("Hal");
        registerInApp("Ivy");
        openChallengeMenu();
        click(R.id.email_game);
        waitForScreen(FragmentSelectContact.class);
        // With no provider rows, the screen shows its play button and a toast that the contacts
        // failed.
        idleUntil("the empty contacts", () -> shown(R.id.play_button));
        assertEquals(activity.getString(R.string.ALERT_CONTACTS_FAILED), ShadowToast.getTextOfLatestToast());
        EditText search = (EditText) activity.findViewById(R.id.search_text);
        // hal@nowhere is refused, with an error set on the search field.
        search.setText("hal@nowhere");
        idleUntil("the search", () -> shown(R.id.play_button));
        click(R.id.play_button);
        assertEquals(activity.getString(R.string.ALERT_INVALID_EMAIL), search.getError().toString());
        // nanoTime makes an address that no user has, so the server refuses to create the game.
        search.setText("nobody-" + System.nanoTime() + "@example.com");
        idleUntil("the search", () -> shown(R.id.play_button));
        click(R.id.play_button);
        idleUntil("the refusal", () -> activity.getString(R.string.ALERT_GAME_CREATE_FAILED).equals(ShadowToast.getTextOfLatestToast()));
        // Hal's own address is accepted and challenges Hal.
        search.setText(hal.email);
        idleUntil("the search", () -> shown(R.id.play_button));
        click(R.id.play_button);
        assertEquals(hal.player_id, challengedMatch().player_2.user._id);
    }

    @Test
    public void challengeRefusedForAnExpiredSessionIsToldAndTheMenuAnswersAgain() {
        registerInApp("Kay");
        openChallengeMenu();
        String token = UserSettings.getToken(RuntimeEnvironment.getApplication());
        // A token the server rejects makes the random challenge fail with the no-opponent toast;
        // the real token is put back afterwards.
        UserSettings.setToken(RuntimeEnvironment.getApplication(), "expired");
        click(R.id.random);
        idleUntil("the refusal", () -> activity.getString(R.string.ALERT_NO_OPPONENT).equals(ShadowToast.getTextOfLatestToast()));
        UserSettings.setToken(RuntimeEnvironment.getApplication(), token);
        // The menu still answers after the refusal: the previous-opponents button opens its
        // screen.
        click(R.id.previous);
        waitForScreen(FragmentSelectPrevious.class);
    }

    @Test
    public void j31_previousOpponentsOfFinishedMatchesAreListedOnceAndChallenged() {
        WSUser me = registerInApp("Pam");
        WSUser kim = register("Kim");
        // Kim appears in two finished matches, once on each side, and Lou only in one that is not
        // finished, so a single row lists Kim.
        playWholeMatch(me, kim, 2, 1, true);
        playWholeMatch(kim, me, 0, 0, true);
        newMatch(me, register("Lou").player_id); // not finished: not listed
        openChallengeMenu();
        click(R.id.previous);
        waitForScreen(FragmentSelectPrevious.class);
        idleUntil("the previous opponents", () -> list(R.id.contacts_list).getAdapter().getCount() > 0);
        assertEquals(1, list(R.id.contacts_list).getAdapter().getCount());
        clickRow(list(R.id.contacts_list), 0);
        assertEquals(kim.player_id, challengedMatch().player_2.user._id);
    }
}

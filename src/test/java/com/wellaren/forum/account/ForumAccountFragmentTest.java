/*
 * Robolectric tests for the forum account and forum cards on MainActivity. The module id and
 * stored credentials are written into app's metadata and credential store before launch. The
 * activity is then set up, and waitForCard blocks until the forum card is built. The tests read
 * each card's rows, the menu and the intents that rows start; card, row, menu, waitForCard and the
 * shared refresh check come from AppTest and use its test server. Module 1 offers sign-up, guest
 * People and guest search; module 2 offers none of these, and neither does a failed config load.
 */
package com.wellaren.forum.account;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.SearchView;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.wellaren.AppTest;
import com.wellaren.activity.MainActivity;
import com.wellaren.activity.forum.ForumMessageActivity;
import com.wellaren.activity.forum.ForumProfileActivity;
import com.wellaren.activity.forum.ForumSearchActivity;
import com.wellaren.activity.forum.ForumSignInActivity;
import com.wellaren.activity.forum.ForumSignUpActivity;
import com.wellaren.activity.forum.ForumStatisticsActivity;
import com.wellaren.model.forum.ForumAccount;
import com.design.milk.rss.reader.R;


import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.concurrent.Semaphore;

import static android.os.Looper.getMainLooper;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ForumAccountFragmentTest extends AppTest {

    /**
     * There are no extras: the screen takes the module from app's metadata, so tests change the
     * metadata before calling this.
     */
    private MainActivity launch() throws InterruptedException {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
        waitForCard(activity, R.id.card_forum);
        return activity;
    }

    private MainActivity launchSignedIn(long moduleId, String username, String password) throws InterruptedException {
        // Credentials are stored before launch, because the screen signs in with them while it
        // loads.
        app.metadataManager.metadata.ForumModuleId = moduleId;
        ForumAccount account = app.forumManager.getForumAccount(moduleId);
        app.forumCredentials.setUsername(account, username);
        app.forumCredentials.setPassword(account, password);
        return launch();
    }

    private static Fragment fragment(MainActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(android.R.id.content);
    }

    @Test
    public void signedOutShowsProgressThenSignInAndTheForumCard() throws Exception {
        // While server answers are held back, the progress view shows and the account card stays
        // hidden. Releasing them lets loading finish and the progress view go.
        Semaphore serverAnswers = holdBackgroundTasks();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        View progress = activity.findViewById(R.id.progress);
        assertEquals(View.VISIBLE, progress.getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.card_account).getVisibility());
        serverAnswers.release();
        waitForCard(activity, R.id.card_forum);
        idleUntil(() -> progress.getVisibility() == View.GONE);
        assertEquals(asList("Account", "Sign in", "Sign up"), card(activity, R.id.card_account));
        assertEquals(asList("Forum", "People", "Statistics"), card(activity, R.id.card_forum));
    }

    @Test
    public void aForumWithoutSignUpOrGuestPeopleShowsNeither() throws Exception {
        // Module 2's config allows neither sign-up nor guest People, so both rows are missing.
        app.metadataManager.metadata.ForumModuleId = 2;
        MainActivity activity = launch();
        assertEquals(asList("Account", "Sign in"), card(activity, R.id.card_account));
        assertEquals(asList("Forum", "Statistics"), card(activity, R.id.card_forum));
    }

    @Test
    public void anUnreachableServerLeavesTheSignedOutCardsWithoutConfig() throws Exception {
        // With no config loaded, the screen shows the same reduced rows as module 2.
        server.stop();
        MainActivity activity = launch();
        assertEquals(asList("Account", "Sign in"), card(activity, R.id.card_account));
        assertEquals(asList("Forum", "Statistics"), card(activity, R.id.card_forum));
    }

    @Test
    public void storedCredentialsSignInWithNameAvatarAndMemberRows() throws Exception {
        // Matching stored credentials sign in: the header shows the user name, member rows appear
        // and the avatar is the account-circle drawable.
        MainActivity activity = launchSignedIn(1, "alice", "wonderland");
        assertEquals(asList("alice", "Messages", "Conversations", "Profile", "Sign out"), card(activity, R.id.card_account));
        assertEquals(asList("Forum", "People", "Statistics"), card(activity, R.id.card_forum));
        ImageView avatar = activity.findViewById(R.id.card_account).findViewById(R.id.card_header_ico);
        assertEquals(R.drawable.ic_account_circle_grey600_48dp, shadowOf(avatar.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void signedInOnAForumWithoutMessagesOrPeople() throws Exception {
        MainActivity activity = launchSignedIn(2, "dave", "quiet");
        assertEquals(asList("dave", "Profile", "Sign out"), card(activity, R.id.card_account));
        assertEquals(asList("Forum", "Statistics"), card(activity, R.id.card_forum));
    }

    @Test
    public void wrongStoredCredentialsLeaveTheScreenSignedOut() throws Exception {
        // A wrong password leaves the signed-out rows and an account that is not signed in.
        MainActivity activity = launchSignedIn(1, "alice", "looking-glass");
        assertEquals(asList("Account", "Sign in", "Sign up"), card(activity, R.id.card_account));
        assertFalse(app.forumManager.getForumAccount(1).isSignedIn());
    }

    @Test
    public void themePicksLayoutsTitleColourAndIconsByContrast() throws Exception {
        // The default theme gives the 0xFF212121 title, the light avatar and white menu icons. The
        // action bar colour is read through the mBackground field of its container.
        MainActivity light = launch();
        TextView title = light.findViewById(R.id.card_account).findViewById(R.id.card_header_title);
        assertEquals(0xFF212121, title.getCurrentTextColor());
        ImageView avatar = light.findViewById(R.id.card_account).findViewById(R.id.card_header_ico);
        assertEquals(R.drawable.default_avatar_light, shadowOf(avatar.getDrawable()).getCreatedFromResId());
        Object bar = ReflectionHelpers.getField(light.findViewById(android.support.v7.appcompat.R.id.action_bar_container), "mBackground");
        assertEquals(Color.parseColor("#1565C0"), ((ColorDrawable) bar).getColor());
        Menu menu = menu(light);
        assertEquals(R.drawable.ic_refresh_white_24dp, shadowOf(menu.findItem(R.id.menu_refresh).getIcon()).getCreatedFromResId());
        assertEquals(R.drawable.ic_search_white_24dp, shadowOf(menu.findItem(R.id.menu_search).getIcon()).getCreatedFromResId());

        // The metadata is changed before a second launch, which reads it anew. It gives a
        // 0xFF303030 background, a white title, the dark avatar, and black icons picked by
        // contrast with the given bar colour.
        app.metadataManager.metadata.PrimaryBgColor = "DARK";
        app.metadataManager.metadata.ActionBarBgColor = "#FFEB3B";
        MainActivity dark = launch();
        assertEquals(0xFF303030, ((ColorDrawable) fragment(dark).getView().getBackground()).getColor());
        title = dark.findViewById(R.id.card_account).findViewById(R.id.card_header_title);
        assertEquals(Color.WHITE, title.getCurrentTextColor());
        avatar = dark.findViewById(R.id.card_account).findViewById(R.id.card_header_ico);
        assertEquals(R.drawable.default_avatar_dark, shadowOf(avatar.getDrawable()).getCreatedFromResId());
        menu = menu(dark);
        assertEquals(R.drawable.ic_refresh_black_24dp, shadowOf(menu.findItem(R.id.menu_refresh).getIcon()).getCreatedFromResId());
        assertEquals(R.drawable.ic_search_black_24dp, shadowOf(menu.findItem(R.id.menu_search).getIcon()).getCreatedFromResId());
    }

    @Test
    public void refreshReloadsUnlessALoadRunsAndResult111Reloads() throws Exception {
        MainActivity activity = launch();
        assertRefreshAndResult111Reload(fragment(activity), activity.findViewById(R.id.card_account), menu(activity));
    }

    @Test
    public void searchShowsForGuestsWhereAllowedOrSignedInAndOpensTheSearch() throws Exception {
        MainActivity activity = launch();
        MenuItem search = menu(activity).findItem(R.id.menu_search);
        assertTrue(search.isVisible());
        ((SearchView) search.getActionView()).setQuery("feeds", true);
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(ForumSearchActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(1L, intent.getLongExtra("ARG_MODULE_ID", 0));
        assertEquals("feeds", intent.getStringExtra("ARG_SEARCH_QUERY"));

        // Module 2 hides search from guests but shows it once a user is signed in.
        app.metadataManager.metadata.ForumModuleId = 2;
        assertFalse(menu(launch()).findItem(R.id.menu_search).isVisible());
        assertTrue(menu(launchSignedIn(2, "dave", "quiet")).findItem(R.id.menu_search).isVisible());
    }

    @Test
    public void rowsOpenTheirScreensWithTheModule() throws Exception {
        MainActivity activity = launch();
        ShadowActivity shadow = shadowOf(activity);
        // Sign in and Sign up start for result with request codes 3 and 7, read from the
        // activity's shadow. Statistics is a plain start that carries the module id.
        row(activity, R.id.card_account, "Sign in").performClick();
        ShadowActivity.IntentForResult signIn = shadow.getNextStartedActivityForResult();
        assertEquals(3, signIn.requestCode);
        assertEquals(ForumSignInActivity.class.getName(), signIn.intent.getComponent().getClassName());
        assertEquals(1L, signIn.intent.getLongExtra("ARG_MODULE_ID", 0));
        row(activity, R.id.card_account, "Sign up").performClick();
        ShadowActivity.IntentForResult signUp = shadow.getNextStartedActivityForResult();
        assertEquals(7, signUp.requestCode);
        assertEquals(ForumSignUpActivity.class.getName(), signUp.intent.getComponent().getClassName());
        row(activity, R.id.card_forum, "Statistics").performClick();
        Intent statistics = shadowOf(app).getNextStartedActivity();
        assertEquals(ForumStatisticsActivity.class.getName(), statistics.getComponent().getClassName());
        assertEquals(1L, statistics.getLongExtra("ARG_MODULE_ID", 0));

        // Signed in as alice, Profile passes her user name and user id 1.
        activity = launchSignedIn(1, "alice", "wonderland");
        row(activity, R.id.card_account, "Messages").performClick();
        assertEquals(ForumMessageActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        row(activity, R.id.card_account, "Profile").performClick();
        Intent profile = shadowOf(app).getNextStartedActivity();
        assertEquals(ForumProfileActivity.class.getName(), profile.getComponent().getClassName());
        assertEquals("alice", profile.getStringExtra("ARG_USER_NAME"));
        assertEquals(1L, profile.getLongExtra("ARG_USER_ID", 0));
    }

    @Test
    public void signOutAsksThenClearsTheUserEndsTheSessionAndShowsSignedOut() throws Exception {
        MainActivity activity = launchSignedIn(1, "alice", "wonderland");
        ForumAccount account = app.forumManager.getForumAccount(1);
        String session = account.session;

        // The negative button must keep both the session and the stored user name.
        row(activity, R.id.card_account, "Sign out").performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(getMainLooper()).idle();
        assertTrue(account.isSignedIn());
        assertEquals("alice", app.forumCredentials.getUsername(account));

        // A second dialog is opened before the first is confirmed, then both are confirmed. The
        // result must still be cleared credentials and the signed-out cards.
        row(activity, R.id.card_account, "Sign out").performClick();
        AlertDialog first = ShadowAlertDialog.getLatestAlertDialog();
        row(activity, R.id.card_account, "Sign out").performClick();
        first.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
        assertNull(app.forumCredentials.getUsername(account));
        assertNull(app.forumCredentials.getPassword(account));
        waitForCard(activity, R.id.card_forum);
        assertEquals(asList("Account", "Sign in", "Sign up"), card(activity, R.id.card_account));
        assertFalse(account.isSignedIn());
        // Posting the old session straight to the server checks that it really ended: the call
        // fails and carries a message.
        JSONObject stale = app.post("forum/statistics", new JSONObject().put("module", 1).put("session", session));
        assertFalse(stale.getBoolean("success"));
        assertNotEquals(null, stale.optString("message", null));
    }
}

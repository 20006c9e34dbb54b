/*
 * Robolectric tests for the forum statistics screen. open starts ForumStatisticsActivity and waits
 * until either the statistics card or the empty view shows, which marks the load as finished
 * either way. values reads the value text of each row. Tests reach the screen from MainActivity or
 * by module id, vary the session, the stored credentials and the server, and check values, toasts
 * and theme.
 */
package com.wellaren.forum.account;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.wellaren.AppTest;
import com.wellaren.activity.MainActivity;
import com.wellaren.activity.forum.ForumStatisticsActivity;
import com.wellaren.model.StatisticItem;
import com.design.milk.rss.reader.R;

import it.gmariotti.cardslib.library.view.CardViewNative;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class ForumStatisticsFragmentTest extends AppTest {

    private ForumStatisticsActivity open(Intent intent) throws InterruptedException {
        ForumStatisticsActivity activity = Robolectric.buildActivity(ForumStatisticsActivity.class, intent).setup().get();
        idleUntil(() -> activity.findViewById(R.id.card_statistics_stats).getVisibility() == View.VISIBLE
                || activity.findViewById(R.id.empty).getVisibility() == View.VISIBLE);
        return activity;
    }

    private ForumStatisticsActivity open(long moduleId) throws InterruptedException {
        return open(new Intent(app, ForumStatisticsActivity.class).putExtra("ARG_MODULE_ID", moduleId));
    }

    private static List<String> values(ForumStatisticsActivity activity) {
        ViewGroup card = activity.findViewById(R.id.card_statistics_stats);
        List<String> values = new ArrayList<String>();
        // Child 0 is skipped because card lists the title Statistics first; each later child is a
        // row with a row_value view.
        for (int i = 1; i < card.getChildCount(); i++) {
            values.add(((TextView) card.getChildAt(i).findViewById(R.id.row_value)).getText().toString());
        }
        return values;
    }

    private static Fragment fragment(ForumStatisticsActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(android.R.id.content);
    }

    @Test
    public void statisticsRowSignsInAsGuestAndShowsTheCountsInOrder() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitForCard(main, R.id.card_forum);
        row(main, R.id.card_forum, "Statistics").performClick();
        // The intent started by the Statistics row is opened unchanged, so the module id comes
        // from MainActivity.
        ForumStatisticsActivity activity = open(shadowOf(app).getNextStartedActivity());
        assertEquals(asList("Statistics", "Threads", "Posts", "Members", "Active members", "Online", "Guests online"),
                card(activity, R.id.card_statistics_stats));
        // Values follow the row order above, and tapping a row toasts its value.
        assertEquals(asList("2", "3", "3", "2", "1", "1"), values(activity));
        assertEquals(View.GONE, activity.findViewById(R.id.empty).getVisibility());
        row(activity, R.id.card_statistics_stats, "Posts").performClick();
        assertEquals("3", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void withoutASessionTheStoredUserSignsInFirst() throws Exception {
        // With stored credentials and no session, the screen first signs in as alice. The last
        // count, guests online, is then 0 rather than the guest's 1.
        app.forumManager.setCredentials("alice", "wonderland");
        ForumStatisticsActivity activity = open(1);
        assertEquals(asList("2", "3", "3", "2", "1", "0"), values(activity));
        assertEquals("alice", app.forumManager.getForumAccount(1).user.username);
    }

    @Test
    public void longValuesAreCutAndATapToastsTheWholeValue() throws Exception {
        ForumStatisticsActivity activity = open(1);
        // StatisticsCard is an inner class, so it is built on the shown fragment, given custom
        // values and swapped into the card view.
        ForumStatisticsFragment.StatisticsCard card = ((ForumStatisticsFragment) fragment(activity)).new StatisticsCard(app);
        StatisticItem full = new StatisticItem();
        full.value = "12345678901234567890";
        StatisticItem longValue = new StatisticItem();
        longValue.value = "1,234,567,890,123,456,789";
        card.stats = asList(full, longValue);
        card.init();
        ((CardViewNative) activity.findViewById(R.id.card_statistics_stats)).replaceCard(card);
        // The 20-character value is shown whole, while the 25-character one is cut to its first 19
        // characters plus three dots. Child 2 is that value's row, and tapping it toasts the full
        // text.
        assertEquals(asList("12345678901234567890", "1,234,567,890,123,4..."), values(activity));
        ((ViewGroup) activity.findViewById(R.id.card_statistics_stats)).getChildAt(2).performClick();
        assertEquals("1,234,567,890,123,456,789", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void noCountsOrAFailedLoadShowTheEmptyViewAndOnlyTheServersMessage() throws Exception {
        // Module 2 has no counts: the card is hidden and no toast shows.
        ForumStatisticsActivity hidden = open(2);
        assertEquals(View.GONE, hidden.findViewById(R.id.card_statistics_stats).getVisibility());
        assertNull(ShadowToast.getLatestToast());

        // The server rejects the load for an ended session: its message is toasted and the empty
        // view shows.
        app.forumManager.getForumAccount(1).session = "ended-session";
        ForumStatisticsActivity stale = open(1);
        assertEquals(View.VISIBLE, stale.findViewById(R.id.empty).getVisibility());
        assertEquals("Unknown session, please sign in again", ShadowToast.getTextOfLatestToast());

        // The toast is reset so the unreachable case is checked on its own. With no session and
        // the server down, the card stays hidden and no toast shows.
        ShadowToast.reset();
        server.stop();
        app.forumManager.getForumAccount(1).session = null;
        ForumStatisticsActivity unreachable = open(1);
        assertEquals(View.GONE, unreachable.findViewById(R.id.card_statistics_stats).getVisibility());
        assertNull(ShadowToast.getLatestToast());
    }

    @Test
    public void refreshReloadsUnlessALoadRunsAndResult111Reloads() throws Exception {
        ForumStatisticsActivity activity = open(1);
        assertRefreshAndResult111Reload(fragment(activity), activity.findViewById(R.id.card_statistics_stats), menu(activity));
    }

    @Test
    public void darkThemeAndTheRefreshIconByContrast() throws Exception {
        assertEquals(R.drawable.ic_refresh_white_24dp,
                shadowOf(menu(open(1)).findItem(R.id.menu_refresh).getIcon()).getCreatedFromResId());
        // Dark metadata gives the 0xFF303030 background, a white title and a black refresh icon
        // against the given bar colour.
        app.metadataManager.metadata.PrimaryBgColor = "DARK";
        app.metadataManager.metadata.ActionBarBgColor = "#FFEB3B";
        ForumStatisticsActivity dark = open(1);
        assertEquals(0xFF303030, ((ColorDrawable) fragment(dark).getView().getBackground()).getColor());
        TextView title = dark.findViewById(R.id.card_statistics_stats).findViewById(R.id.card_header_title);
        assertEquals(Color.WHITE, title.getCurrentTextColor());
        assertEquals(R.drawable.ic_refresh_black_24dp,
                shadowOf(menu(dark).findItem(R.id.menu_refresh).getIcon()).getCreatedFromResId());
    }
}

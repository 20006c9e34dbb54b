/*
 * Robolectric test base. Before each test it starts an AppServer loaded from
 * stubs/server/forums.json, points the application's serverUrl at it, and stops the server after
 * the test. Helpers drive the main looper while background tasks post back, hold the serial task
 * queue, and read card views by row label. They also check a fragment's refresh and
 * activity-result reloads through its private loadTask field.
 */
package com.wellaren;

import android.app.Activity;
import android.os.AsyncTask;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.view.menu.MenuBuilder;
import android.widget.TextView;

import com.wellaren.context.ApplicationContext;
import com.design.milk.rss.reader.R;

import it.gmariotti.cardslib.library.view.CardViewNative;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Semaphore;
import java.util.function.BooleanSupplier;

import server.AppServer;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Each test runs on the server stand-in with its shipped forums, the app's server setting pointed at it. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected ApplicationContext app;
    protected AppServer server;

    @Before
    public void startServer() throws Exception {
        app = (ApplicationContext) RuntimeEnvironment.getApplication();
        server = new AppServer("stubs/server/forums.json");
        // ApplicationContext.onCreate has already read the resource URL; this works only because
        // post reads serverUrl on each call.
        app.serverUrl = server.url();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Runs the main looper, while background work posts back to it, until done holds. */
    protected static void idleUntil(BooleanSupplier done) throws InterruptedException {
        // At most 250 rounds of 20 ms, about five seconds; the sleep gives the background thread
        // time to post its result.
        for (int i = 0; i < 250 && !done.getAsBoolean(); i++) {
            shadowOf(getMainLooper()).idle();
            Thread.sleep(20);
        }
        // Checks once more, so a condition that became true during the last sleep still passes.
        assertTrue("timed out", done.getAsBoolean());
    }

    /** Holds the app's background tasks, which run one at a time in order, until the returned gate is released. */
    protected static Semaphore holdBackgroundTasks() {
        Semaphore gate = new Semaphore(0);
        // The serial executor runs one job at a time, so this blocking job keeps every task queued
        // after it waiting until gate.release is called.
        AsyncTask.SERIAL_EXECUTOR.execute(gate::acquireUninterruptibly);
        return gate;
    }

    protected static void waitForCard(Activity activity, int id) throws InterruptedException {
        // findViewById must find the view, or the check throws NullPointerException.
        idleUntil(() -> activity.findViewById(id).getVisibility() == View.VISIBLE);
    }

    /** The card's header title, then each row's label. */
    protected static List<String> card(Activity activity, int id) {
        ViewGroup card = activity.findViewById(id);
        List<String> texts = new ArrayList<String>();
        for (int i = 0; i < card.getChildCount(); i++) {
            // Child 0 is the header, read by its title id, and every later child is a row: a
            // header with two rows gives three strings.
            TextView text = card.getChildAt(i).findViewById(i == 0 ? R.id.card_header_title : R.id.row_label);
            texts.add(text.getText().toString());
        }
        return texts;
    }

    protected static View row(Activity activity, int card, String label) {
        ViewGroup rows = activity.findViewById(card);
        // Starts at 1 to skip the header.
        for (int i = 1; i < rows.getChildCount(); i++) {
            if (((TextView) rows.getChildAt(i).findViewById(R.id.row_label)).getText().toString().equals(label)) {
                return rows.getChildAt(i);
            }
        }
        throw new AssertionError("no row " + label);
    }

    /** Refresh replaces the card, a second tap while that load runs is ignored, and only result 111 reloads. */
    protected static void assertRefreshAndResult111Reload(Fragment fragment, CardViewNative card, Menu menu)
            throws InterruptedException {
        Object first = card.getCard();
        fragment.onOptionsItemSelected(menu.findItem(R.id.menu_refresh));
        // loadTask is private and read by reflection; the same object after the second tap proves
        // the tap started no new load.
        Object load = ReflectionHelpers.getField(fragment, "loadTask");
        fragment.onOptionsItemSelected(menu.findItem(R.id.menu_refresh));
        assertSame(load, ReflectionHelpers.getField(fragment, "loadTask"));
        // The card object is replaced once the first load finishes.
        idleUntil(() -> card.getCard() != first);

        Object second = card.getCard();
        fragment.onActivityResult(5, 0, null);
        // Request code 5 leaves loadTask unchanged, so it started no reload.
        assertSame(load, ReflectionHelpers.getField(fragment, "loadTask"));
        fragment.onActivityResult(111, 0, null);
        idleUntil(() -> card.getCard() != second);
    }

    /** The options menu as the action bar makes it. */
    protected static Menu menu(FragmentActivity activity) {
        Menu menu = new MenuBuilder(activity);
        // Passing the options panel feature lets the activity and its fragments inflate their
        // items into the MenuBuilder.
        activity.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
        return menu;
    }
}

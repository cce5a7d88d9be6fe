/*
 * Robolectric tests of the home screen after login: its title, pictogram grid order, colours and
 * icons, the screen each pictogram opens, pull-to-refresh online and offline, and memory trimming
 * of the cached page. A Volley listener records the URL of every queued request into sent, so a
 * test can tell whether the page was fetched again. setUp logs in and waits for the ten-row grid
 * before attaching the listener, so requests made by the login are not recorded. tearDown detaches
 * the listener before stopping the service.
 */
package com.evverex.voting;

import android.content.ComponentCallbacks2;
import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.evverex.voting.Json.Pictos;

import de.hdodenhof.circleimageview.CircleImageView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HomeFragmentTest {

    /** URLs of the requests the app queued with Volley during the test. */
    private final List<String> sent = new ArrayList<>();
    /**
     * Records only REQUEST_QUEUED events, so each request counts once no matter how it ends.
     */
    private final RequestQueue.RequestEventListener counter = (request, event) -> {
        if (event == RequestQueue.RequestEvent.REQUEST_QUEUED) sent.add(request.getUrl());
    };
    /**
     * The logged-in activity; home is looked up again after each navigation because the fragment
     * instance can change.
     */
    private MainActivity main;
    private HomeFragment home;

    @Before
    public void setUp() throws Exception {
        TestApp.start();
        main = TestApp.login(TestApp.EMAIL, TestApp.PASSWORD);
        home = shownHome();
        // Attached after the home page has loaded, so sent starts empty.
        TestApp.queue().addRequestEventListener(counter);
    }

    @After
    public void tearDown() throws Exception {
        // Detached before stop so it does not stay on the queue after the test.
        TestApp.queue().removeRequestEventListener(counter);
        TestApp.stop();
    }

    private HomeFragment shownHome() {
        TestApp.idle(100);
        // Looked up by tag; the result is null unless HomeFragment was added with that tag.
        HomeFragment fragment = (HomeFragment) main.getSupportFragmentManager().findFragmentByTag("HomeFragment");
        // The page has ten pictograms, and the wait ends when the adapter holds all of them.
        TestApp.waitFor(() -> fragment._rv_content.getAdapter().getItemCount() == 10);
        return fragment;
    }

    private void setNetwork(NetworkInfo network) {
        // Sets the active network and then broadcasts the connectivity change so the app re-reads
        // it.
        shadowOf((ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(network);
        main.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        TestApp.idle(10);
    }

    @Test
    public void homeShowsThePageSortedByOrderWithIconsAndColours() {
        assertEquals("Home", main.getTitle().toString());
        assertEquals("Welcome to the event", home._title.getText().toString());
        assertEquals("Everything for the day in one place", home._subtitle.getText().toString());
        List<String> texts = new ArrayList<>();
        // TestApp.row reads the grid's child views by position.
        for (int i = 0; i < 10; i++) texts.add(((TextView) TestApp.row(home._rv_content, i).findViewById(R.id.title)).getText().toString());
        assertEquals(Arrays.asList("Agenda", "Speakers", "Moderators", "Everyone on stage", "Attendees", "Messages",
                "Quiz", "Rate the event", "Results", "Venue"), texts);

        // Agenda is a primary pictogram, Quiz a secondary one: fill, border and icon tint swap.
        int[][] colours = {{0, R.color.DEFAULT_COLOR, R.color.DEFAULT_COLOR}, {6, R.color.CUSTOM_GREY_COLOR_LITE, R.color.WHITE_COLOR}};
        // Each entry holds the row position, the expected border colour and the expected icon
        // tint.
        for (int[] row : colours) {
            View card = TestApp.row(home._rv_content, row[0]);
            ImageView icon = card.findViewById(R.id.image_home_icon);
            // Icons load asynchronously, so the wait ends only once a drawable is set.
            TestApp.waitFor(() -> icon.getDrawable() != null);
            assertEquals(ContextCompat.getColor(main, row[1]), ((CircleImageView) card.findViewById(R.id.image_home)).getBorderColor());
            assertEquals(new PorterDuffColorFilter(ContextCompat.getColor(main, row[2]), PorterDuff.Mode.MULTIPLY), icon.getColorFilter());
        }
    }

    @Test
    public void eachPictogramOpensItsScreenAndBackShowsTheCachedPage() {
        // Each entry is the expected tag, class, dir, id, table, params type/ref_table and ref_id
        // of the screen opened by pictogram i, in grid order.
        String[] expected = {
                "AgendaFragment CustomFragment Agenda 0  / 0", "SpeakersFragment CustomFragment Speakers 0  SPEAKER/ 0",
                "SpeakersFragment CustomFragment Speakers 0  MODERATOR/ 0", "SpeakersFragment CustomFragment Speakers 0  / 0",
                "UsersFragment CustomFragment User 0  / 0", "MessagesFragment CustomFragment Messages 0  /_md_lrg_lab 7",
                "QcmFragment QcmFragment QCM 1 qcm / 0", "QcmFragment QcmFragment QCM 1 qcm / 0",
                "ReportFragment ReportFragment Report 1 qcm_report / 0",
                "MapFragment MapFragment Map 7 _md_lrg_lab_mod_chapter_slide / 0"};
        for (int i = 0; i < 10; i++) {
            TestApp.row(home._rv_content, i).performClick();
            TestApp.idle(100);
            // The first word of each entry is the fragment tag to look up.
            String tag = expected[i].split(" ")[0];
            Fragment shown = main.getSupportFragmentManager().findFragmentByTag(tag);
            assertTrue(tag, shown.isVisible());
            Bundle args = shown.getArguments();
            Bundle params = args.getBundle("params");
            assertEquals(expected[i], tag + " " + shown.getClass().getSimpleName() + " " + args.getString("dir") + " " + args.getLong("id")
                    + " " + args.getString("table") + " " + params.getString("type") + "/" + params.getString("ref_table") + " " + params.getLong("ref_id"));

            // Clearing sent just before going back isolates the requests caused by returning home.
            sent.clear();
            main.onBackPressed();
            home = shownHome();
            assertEquals("Welcome to the event", home._title.getText().toString());
            // Returning home reuses the cached page: no request for the home page was queued.
            assertFalse(sent.toString(), sent.toString().contains("get/page/4.json"));
        }

        // The cached page with its orders reversed and the new first one's icon unknown to the app:
        // the grid follows the orders, and that pictogram opens nothing.
        for (Pictos pictos : AppState.getInstance().homeEntry.aPictos.values()) {
            // Reverses the orders 1..10 to 10..1; the pictogram that becomes first gets an icon
            // name the app does not know.
            pictos.order = 11 - pictos.order;
            if (pictos.order == 1) pictos.icon = "rocket";
        }
        // Reopens home through the drawer so the grid is rebuilt from the changed cache.
        main.onNavigationItemSelected(main._nav_view.getMenu().findItem(R.id.nav_home));
        home = shownHome();
        // Back stack size before the tap, so the tap can be shown to add nothing.
        int stacked = main.getSupportFragmentManager().getBackStackEntryCount();
        assertEquals("Venue", ((TextView) TestApp.row(home._rv_content, 0).findViewById(R.id.title)).getText().toString());
        TestApp.row(home._rv_content, 0).performClick();
        TestApp.idle(100);
        // An unknown icon opens nothing: the stack is unchanged and home stays visible.
        assertEquals(stacked, main.getSupportFragmentManager().getBackStackEntryCount());
        assertTrue(home.isVisible());

        // Rows that showed an icon, bound again to pictograms without one: no icon, and a tap opens nothing.
        for (int i = 1; i < 10; i++) {
            ImageView icon = TestApp.row(home._rv_content, i).findViewById(R.id.image_home_icon);
            // These rows must show an icon first, so clearing it below is an actual change.
            TestApp.waitFor(() -> icon.getDrawable() != null);
        }
        for (Pictos pictos : AppState.getInstance().homeEntry.aPictos.values()) pictos.icon = "";
        // Rebinds every row to pictograms whose icon is now empty.
        home._rv_content.getAdapter().notifyDataSetChanged();
        for (int i = 0; i < 10; i++) {
            View row = TestApp.row(home._rv_content, i);
            // A rebound row drops its old drawable instead of keeping the previous icon.
            assertEquals(null, ((ImageView) row.findViewById(R.id.image_home_icon)).getDrawable());
            row.findViewById(R.id.cv_content).performClick();
            TestApp.idle(100);
            assertEquals(stacked, main.getSupportFragmentManager().getBackStackEntryCount());
        }
    }

    @Test
    public void pullReloadsOnlineAndSendsNothingOffline() {
        // The current network is kept so it can be restored after the offline part.
        NetworkInfo network = ((ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        setNetwork(null);
        assertFalse(AppState.getInstance().connected);
        TestApp.pull(home._sr_content);
        // Offline, the pull ends at once with no spinner and sends nothing.
        assertFalse(home._sr_content.isRefreshing());
        assertEquals(new ArrayList<>(), sent);

        setNetwork(network);
        assertTrue(AppState.getInstance().connected);
        // Dropping the cached page makes the online pull fetch it.
        AppState.getInstance().homeEntry = null;
        TestApp.pull(home._sr_content);
        assertFalse(home._sr_content.isRefreshing());
        // Exactly one request, for the home page, is queued.
        assertEquals(Arrays.asList(TestApp.api.baseUrl() + "get/page/4.json"), sent);
        // The page arrives asynchronously and refills the grid with ten rows.
        TestApp.waitFor(() -> AppState.getInstance().homeEntry != null);
        assertEquals(10, home._rv_content.getAdapter().getItemCount());
    }

    @Test
    public void trimAtRunningLowDropsTheCachedPageSoHomeLoadsItAgain() {
        RuntimeEnvironment.getApplication().onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_RUNNING_MODERATE);
        // A moderate trim keeps the cached page.
        assertNotNull(AppState.getInstance().homeEntry);

        RuntimeEnvironment.getApplication().onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_RUNNING_LOW);
        // Running low drops it, so the next visit to home has to fetch the page.
        assertEquals(null, AppState.getInstance().homeEntry);
        main.onNavigationItemSelected(main._nav_view.getMenu().findItem(R.id.nav_home));
        TestApp.idle(100);
        assertEquals(Arrays.asList(TestApp.api.baseUrl() + "get/page/4.json"), sent);
    }
}

/*
 * Robolectric tests that log in, then drive the attendee, agenda and speaker lists through the
 * home pictogram grid, the bottom bar, row taps and the toolbar search. They check rows, titles,
 * group toggles, favourite hearts, ratings and pull-to-refresh against the service's replies.
 * setUp starts the service and logs in to get a fresh MainActivity for each test, and tearDown
 * stops the service again. The static helpers find whichever fragment fills fl_content and read
 * its RecyclerView children. Most steps are followed by idle or waitFor, because fragment
 * transactions and service replies only land on later looper turns.
 */
package com.evverex.voting;

import android.graphics.ColorFilter;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.os.SystemClock;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.evverex.voting.Json.DisplayObject;
import com.ittianyu.bottomnavigationviewex.BottomNavigationViewEx;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;

/**
 * Agenda, speakers and users (CustomFragment list and Detail* modes), run from the login against
 * the API stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class CustomFragmentTest {

    /**
     * Activity returned by the login in setUp; every test and the tint helper resolve views and
     * colours through it.
     */
    private MainActivity main;

    @Before
    public void setUp() {
        // The service is started first; login then returns the activity each test drives.
        TestApp.start();
        main = TestApp.login(TestApp.EMAIL, TestApp.PASSWORD);
    }

    @After
    public void tearDown() {
        // Stops what setUp started, so the next test begins from a fresh start and login.
        TestApp.stop();
    }

    /** Opens a bottom bar tab and waits for its fragment to show the given number of rows. */
    static CustomFragment tab(MainActivity main, int item, int rows) {
        ((BottomNavigationViewEx) main.findViewById(R.id.bnb_navigation)).setSelectedItemId(item);
        // setSelectedItemId only triggers the navigation; shown then looks up whatever fragment
        // ends up in fl_content.
        return shown(main, rows);
    }

    /** Waits for the fragment now shown to hold the given number of rows. */
    static CustomFragment shown(MainActivity main, int rows) {
        // Idling first lets the pending fragment transaction run, otherwise findFragmentById could
        // still return the previous screen.
        TestApp.idle(100);
        // The cast throws ClassCastException if the screen now shown is not a CustomFragment.
        CustomFragment fragment = (CustomFragment) main.getSupportFragmentManager().findFragmentById(R.id.fl_content);
        // Compares the adapter's item count, not the laid-out children, so it waits for the data
        // itself to reach the expected size.
        TestApp.waitFor(() -> fragment._rv_content.getAdapter().getItemCount() == rows);
        // The second idle gives the RecyclerView a layout pass, since row and titles read attached
        // children rather than adapter items.
        TestApp.idle(100);
        return fragment;
    }

    static View row(CustomFragment fragment, int position) {
        // getChildAt indexes attached child views, which match adapter positions only while the
        // list is not scrolled, and it returns null past the last one.
        return fragment._rv_content.getChildAt(position);
    }

    static String text(View view, int id) {
        // Throws NullPointerException if the view holds no child with that id.
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    static List<String> titles(CustomFragment fragment) {
        List<String> titles = new ArrayList<>();
        RecyclerView list = fragment._rv_content;
        // Only attached children are read, so the list reflects what the screen shows, for
        // instance after the search filter.
        for (int i = 0; i < list.getChildCount(); i++) titles.add(text(list.getChildAt(i), R.id.title));
        return titles;
    }

    private static ColorFilter heart(CustomFragment fragment, int position) {
        // Tests compare this filter with tint() through equals, so colour and mode must both
        // match.
        return ((ImageView) row(fragment, position).findViewById(R.id.image_like)).getColorFilter();
    }

    private PorterDuffColorFilter tint(int color) {
        // The expected filter for hearts and stars: the resolved colour resource in MULTIPLY mode.
        return new PorterDuffColorFilter(ContextCompat.getColor(main, color), PorterDuff.Mode.MULTIPLY);
    }

    private void assertContentShown(CustomFragment fragment, boolean... shown) {
        for (int i = 0; i < shown.length; i++) {
            // Only the first shown.length rows are checked, and the message names the row that
            // differs.
            assertEquals("row " + i, shown[i] ? View.VISIBLE : View.GONE, row(fragment, i).findViewById(R.id.content).getVisibility());
        }
    }

    @Test
    public void listsShowTheServiceRowsByOrderWithImagesAndDescriptions() {
        // The home grid uses the same rv_content id; it is read from the activity because home is
        // the screen shown right after login.
        RecyclerView pictograms = main.findViewById(R.id.rv_content);
        TestApp.waitFor(() -> pictograms.getChildCount() > 0);
        for (int i = 0; i < pictograms.getChildCount(); i++) {
            // Clicks the card of the row titled Attendees; any other row is left alone.
            if (text(pictograms.getChildAt(i), R.id.title).equals("Attendees")) pictograms.getChildAt(i).findViewById(R.id.cv_content).performClick();
        }
        // The organiser row carries its role after the name, and the rows come back in order.
        CustomFragment users = shown(main, 4);
        assertEquals("Attendees", main.getTitle().toString());
        assertEquals(Arrays.asList("Alice", "Bob", "Carol", "Olivia (organiser)"), titles(users));
        // Row 1 is Bob; tapping its content replaces the list with his detail in the same
        // container.
        row(users, 1).findViewById(R.id.content).performClick();
        TestApp.idle(100);
        CustomFragment bob = (CustomFragment) main.getSupportFragmentManager().findFragmentById(R.id.fl_content);
        // The detail's header only becomes visible once its data has arrived, so this waits before
        // reading the title.
        TestApp.waitFor(() -> bob._header.getVisibility() == View.VISIBLE);
        assertEquals("Bob", bob._title.getText().toString());
        // A user detail hides the rating row, unlike the session and speaker details below.
        assertEquals(View.GONE, bob._rating_linearLayout.getVisibility());

        CustomFragment agenda = tab(main, R.id.navigation_2, 4);
        assertEquals("Agenda", main.getTitle().toString());
        assertEquals(Arrays.asList("Welcome and opening", "Keynote: voting made simple", "Hands-on workshop", "Panel and closing"), titles(agenda));
        // An agenda row's description joins the start time and the room.
        assertEquals("09:30, Main hall", text(row(agenda, 1), R.id.description));

        CustomFragment speakers = tab(main, R.id.navigation_3, 2);
        assertEquals(Arrays.asList("Dana Fisher", "Omar Haddad"), titles(speakers));
        assertEquals("Software engineer", text(row(speakers, 1), R.id.description));
        // Speaker rows show the speaker image, unlike the agenda rows.
        assertEquals(View.VISIBLE, row(speakers, 0).findViewById(R.id.image_speaker).getVisibility());
    }

    @Test
    public void anEntryWithoutAnOrderIsOrderedByItsInsertDate() {
        DisplayObject first = new DisplayObject(), second = new DisplayObject(), undated = new DisplayObject();
        first.date_insert = "02024.March.01 AD 10:00 AM";
        second.date_insert = "02024.March.01 AD 11:30 AM";
        // The two insert times are ninety minutes apart, so their orders differ by 90 * 60 * 1000
        // = 5,400,000 ms.
        assertEquals(90 * 60 * 1000, second.getOrder(main) - first.getOrder(main));
        // An entry with no insert date orders as 0.
        assertEquals(0, undated.getOrder(main));
    }

    @Test
    public void agendaGroupToggleOpensItsGroupAndClosesTheOneThatWasOpen() {
        CustomFragment agenda = tab(main, R.id.navigation_2, 4);
        // Only the first row of a group shows its header: row 1 belongs to Morning and hides it,
        // while row 2 starts Afternoon.
        assertEquals("Morning", text(row(agenda, 0), R.id.bigtitle));
        assertEquals(View.GONE, row(agenda, 1).findViewById(R.id.bigtitle_relativeLayout).getVisibility());
        assertEquals("Afternoon", text(row(agenda, 2), R.id.bigtitle));
        // Every group starts collapsed.
        assertContentShown(agenda, false, false, false, false);

        row(agenda, 0).findViewById(R.id.image_toggle).performClick();
        TestApp.idle(100);
        // The Morning header's toggle opens both of its rows and leaves Afternoon closed.
        assertContentShown(agenda, true, true, false, false);

        row(agenda, 2).findViewById(R.id.image_toggle).performClick();
        TestApp.idle(100);
        // Opening Afternoon closes Morning, so at most one group is open at a time.
        assertContentShown(agenda, false, false, true, true);

        row(agenda, 2).findViewById(R.id.image_toggle).performClick();
        TestApp.idle(100);
        // Tapping the open group's toggle again closes it and leaves all four rows hidden.
        assertContentShown(agenda, false, false, false, false);
    }

    @Test
    public void searchFiltersRowsByTitleIgnoringCaseAndEmptyShowsAllAgain() {
        CustomFragment speakers = tab(main, R.id.navigation_3, 2);
        Toolbar toolbar = main.findViewById(R.id.toolbar);
        SearchView search = (SearchView) toolbar.getMenu().findItem(R.id.action_search).getActionView();

        // The mixed-case query still matches Haddad; passing false sets the text without
        // submitting it.
        search.setQuery("hADD", false);
        // shown waits for the adapter to shrink to the single match.
        shown(main, 1);
        assertEquals(Arrays.asList("Omar Haddad"), titles(speakers));

        // An empty query restores both rows in their original order.
        search.setQuery("", false);
        shown(main, 2);
        assertEquals(Arrays.asList("Dana Fisher", "Omar Haddad"), titles(speakers));
    }

    @Test
    public void agendaRowOpensItsDetailAndAChildOpensTheSpeakerDetail() {
        CustomFragment agenda = tab(main, R.id.navigation_2, 4);
        // The keynote sits in the Morning group, which is collapsed at first, so the group is
        // opened before its row is tapped.
        row(agenda, 0).findViewById(R.id.image_toggle).performClick();
        TestApp.idle(100);
        row(agenda, 1).findViewById(R.id.content).performClick();

        // The session detail lists one child row, its speaker.
        CustomFragment keynote = shown(main, 1);
        assertEquals("Keynote: voting made simple", keynote._title.getText().toString());
        // The detail's subtitle adds the end time to the row's start time and room.
        assertEquals("09:30 - 10:30, Main hall", keynote._subtitle.getText().toString());
        assertEquals("How a room of people can vote in seconds from their phones.", keynote._description.getText().toString());
        assertEquals("Open to all registered attendees", keynote._registered.getText().toString());
        // With no ratings yet, the average shows 0.00 and the vote count (0).
        assertEquals("0.00", keynote._rate_average.getText().toString());
        assertEquals("(0)", keynote._rate_votes.getText().toString());
        assertEquals(View.VISIBLE, keynote._photo.getVisibility());
        assertEquals(View.VISIBLE, keynote._image_like.getVisibility());
        assertEquals("Speakers", keynote._title2.getText().toString());
        assertEquals(Arrays.asList("Dana Fisher"), titles(keynote));

        row(keynote, 0).findViewById(R.id.content).performClick();
        TestApp.idle(100);
        // Opening a child switches to the speaker detail, whose two rows are that speaker's
        // sessions.
        CustomFragment speaker = shown(main, 2);
        TestApp.waitFor(() -> speaker._title.getText().toString().equals("Dana Fisher"));
        assertEquals("Product designer", speaker._subtitle.getText().toString());
        assertEquals(Arrays.asList("Keynote: voting made simple", "Hands-on workshop"), titles(speaker));
        // The second session shows no group header inside the speaker detail.
        assertEquals(View.GONE, row(speaker, 1).findViewById(R.id.bigtitle_relativeLayout).getVisibility());
    }

    @Test
    public void heartOnARowAndOnADetailTogglesTheFavouriteAtTheService() {
        CustomFragment speakers = tab(main, R.id.navigation_3, 2);
        // A heart that is not liked carries the lite grey tint.
        assertEquals(tint(R.color.CUSTOM_GREY_COLOR_LITE), heart(speakers, 0));

        row(speakers, 0).findViewById(R.id.image_like).performClick();
        // The heart turns only after the service has answered; the rows keep their order.
        TestApp.waitFor(() -> tint(R.color.LIKE_COLOR).equals(heart(speakers, 0)));
        assertEquals(Arrays.asList("Dana Fisher", "Omar Haddad"), titles(speakers));

        row(speakers, 0).findViewById(R.id.content).performClick();
        CustomFragment dana = shown(main, 2);
        TestApp.waitFor(() -> dana._header.getVisibility() == View.VISIBLE);
        // The detail's header heart shows the like that was set from the list.
        assertEquals(tint(R.color.LIKE_COLOR), dana._image_like.getColorFilter());

        dana._image_like.performClick();
        // Unliked on a detail, the heart takes the _HOME grey rather than the list's lite grey.
        TestApp.waitFor(() -> tint(R.color.CUSTOM_GREY_COLOR_LITE_HOME).equals(dana._image_like.getColorFilter()));

        // A child row's heart: the reply is one of the children, merged into the detail's rows.
        row(dana, 0).findViewById(R.id.image_like).performClick();
        // Only the tapped child's heart changes, and the merge keeps both children in their order.
        TestApp.waitFor(() -> tint(R.color.LIKE_COLOR).equals(heart(dana, 0)));
        assertEquals(Arrays.asList("Keynote: voting made simple", "Hands-on workshop"), titles(dana));

        main.onBackPressed();
        shown(main, 2);
        // Back shows the list again, which picks up the unlike made on the detail.
        TestApp.waitFor(() -> tint(R.color.CUSTOM_GREY_COLOR_LITE).equals(heart(speakers, 0)));
        assertEquals(Arrays.asList("Dana Fisher", "Omar Haddad"), titles(speakers));
    }

    @Test
    public void starOnADetailSendsTheRatingAndTheReloadShowsAverageAndVotes() {
        CustomFragment speakers = tab(main, R.id.navigation_3, 2);
        row(speakers, 1).findViewById(R.id.content).performClick();
        CustomFragment omar = shown(main, 2);
        TestApp.waitFor(() -> omar._header.getVisibility() == View.VISIBLE);

        // Tapping the fourth star sends a rating of 4.
        omar._rate_4.performClick();
        TestApp.waitFor(() -> omar._rate_votes.getText().toString().equals("(1)"));
        assertEquals("Thank you, your rating has been saved.", ShadowToast.getTextOfLatestToast());
        // One vote of 4 gives an average of 4 / 1 = 4.00.
        assertEquals("4.00", omar._rate_average.getText().toString());
        // Stars up to the chosen one take the like colour, and the fifth stays grey.
        assertEquals(tint(R.color.LIKE_COLOR), omar._rate_4.getColorFilter());
        assertEquals(tint(R.color.CUSTOM_GREY_COLOR_LITE), omar._rate_5.getColorFilter());
    }

    @Test
    public void pullToRefreshMergesTheServiceAnswerIntoTheRows() throws IOException {
        CustomFragment speakers = tab(main, R.id.navigation_3, 2);
        // Another device of the same user marks Omar Haddad as a favourite.
        HttpURLConnection connection = (HttpURLConnection) new URL(TestApp.api.baseUrl() + "module/community/socialToolsLike.json").openConnection();
        // setDoOutput makes the request a POST with the JSON body below.
        connection.setDoOutput(true);
        connection.getOutputStream().write("{\"iLoggedUserId\":1,\"sTable\":\"_md_lrg_speaker\",\"id\":22,\"bFavorite\":true}".getBytes(StandardCharsets.UTF_8));
        // Reading the response completes the request, so the service has stored the favourite
        // before the pull starts.
        connection.getInputStream().close();

        // All four events share one timestamp and differ only in action and y position.
        long time = SystemClock.uptimeMillis();
        speakers._sr_content.onTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 100, 10, 0));
        speakers._sr_content.onTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_MOVE, 100, 30, 0));
        // Dragging from y 10 to y 600 pulls far enough down for the refresh layout to start a
        // refresh when the finger lifts.
        speakers._sr_content.onTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_MOVE, 100, 600, 0));
        speakers._sr_content.onTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_UP, 100, 600, 0));

        // After the refresh, Omar's heart shows the favourite set elsewhere, while Dana's stays
        // grey and the order is unchanged.
        TestApp.waitFor(() -> tint(R.color.LIKE_COLOR).equals(heart(speakers, 1)));
        assertEquals(Arrays.asList("Dana Fisher", "Omar Haddad"), titles(speakers));
        assertEquals(tint(R.color.CUSTOM_GREY_COLOR_LITE), heart(speakers, 0));
    }
}

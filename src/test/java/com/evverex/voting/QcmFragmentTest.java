/*
 * Each test logs in during setUp and opens screens from the home grid. open waits until the list's
 * adapter holds the expected number of rows; cell, text and tap reach a view inside one row.
 * Answers are checked by colour. A chosen text answer takes DEFAULT_COLOR_ALT and the others
 * CUSTOM_GREY_COLOR, while chosen stars are tinted LIKE_COLOR and the rest CUSTOM_GREY_COLOR_LITE.
 * A send with a question unanswered is refused with a toast and the questionnaire stays open; a
 * complete send closes it, and its answers then show in the report.
 */
package com.evverex.voting;

import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.highsoft.highcharts.core.HIChartView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * The questionnaire (QcmFragment) and the report built by the service from the answers sent
 * (ReportFragment), both opened from the home grid.
 */
@RunWith(RobolectricTestRunner.class)
public class QcmFragmentTest {

    /**
     * The main activity of the current login; one test replaces it after logging in as a second
     * account.
     */
    private MainActivity main;

    @Before
    public void setUp() {
        TestApp.start();
        main = TestApp.login(TestApp.EMAIL, TestApp.PASSWORD);
    }

    @After
    public void tearDown() {
        TestApp.stop();
    }

    @Test
    public void answersAreSentThenTheScreenClosesAndTheServiceCountsThem() {
        RecyclerView questions = open("Quiz", 3);
        assertEquals("Quiz", main.getTitle());
        assertEquals("Which room hosts the keynote?", text(questions, 0, R.id.title));
        assertEquals("How many sessions are on the agenda?", text(questions, 1, R.id.title));
        assertEquals("How would you rate the event?", text(questions, 2, R.id.title));
        assertEquals("Library", text(questions, 0, R.id.response_4));

        // Questions 0 and 1 take text answers and question 2 takes a star rating. After star 5 and
        // then star 4, star 4 is lit and star 5 is grey, so the later tap wins.
        tap(questions, 0, R.id.response_1);
        tap(questions, 1, R.id.response_2);
        tap(questions, 2, R.id.rate_5);
        tap(questions, 2, R.id.rate_4);
        assertEquals(color(R.color.DEFAULT_COLOR_ALT), ((TextView) cell(questions, 0, R.id.response_1)).getCurrentTextColor());
        assertEquals(color(R.color.CUSTOM_GREY_COLOR), ((TextView) cell(questions, 0, R.id.response_2)).getCurrentTextColor());
        assertEquals(tint(R.color.LIKE_COLOR), ((ImageView) cell(questions, 2, R.id.rate_4)).getColorFilter());
        assertEquals(tint(R.color.CUSTOM_GREY_COLOR_LITE), ((ImageView) cell(questions, 2, R.id.rate_5)).getColorFilter());

        TestApp.click(main, R.id.button_send);
        TestApp.waitFor(() -> main.getString(R.string.custom_onQcmSend).equals(ShadowToast.getTextOfLatestToast()));
        TestApp.idle(100);
        // After a successful send the questionnaire fragment is removed, not just hidden.
        assertNull(main.getSupportFragmentManager().findFragmentByTag("QcmFragment"));

        RecyclerView report = open("Results", 3);
        // Response 1 on question 0 is counted as right. The single rating of 4 averages to 4.0.
        assertEquals("1 answers, 1 right", text(report, 0, R.id.description));
        assertEquals("Average 4.0 of 5 stars, 1 answers", text(report, 2, R.id.description));
    }

    @Test
    public void anUnansweredQuestionStopsTheSend() {
        RecyclerView questions = open("Quiz", 3);
        // Tapping a chosen answer again clears it, and tapping another answer moves the choice.
        // Question 0 ends on response 2, and question 1, tapped on response 2 and then 3, ends on
        // response 3.
        tap(questions, 0, R.id.response_1);
        tap(questions, 0, R.id.response_1);
        tap(questions, 0, R.id.response_2);
        tap(questions, 1, R.id.response_2);
        tap(questions, 1, R.id.response_3);
        assertEquals(color(R.color.CUSTOM_GREY_COLOR), ((TextView) cell(questions, 0, R.id.response_1)).getCurrentTextColor());
        assertEquals(color(R.color.DEFAULT_COLOR_ALT), ((TextView) cell(questions, 0, R.id.response_2)).getCurrentTextColor());
        assertEquals(color(R.color.CUSTOM_GREY_COLOR), ((TextView) cell(questions, 1, R.id.response_2)).getCurrentTextColor());
        // Refused, because the rating question has no answer yet.
        send();

        tap(questions, 2, R.id.rate_3);
        // A second tap on response 3 clears question 1, so the send is refused again even though
        // the rating is now set.
        tap(questions, 1, R.id.response_3);
        assertEquals(color(R.color.CUSTOM_GREY_COLOR), ((TextView) cell(questions, 1, R.id.response_3)).getCurrentTextColor());
        send();

        // No valid send ever reached the service, so the report counts zero answers.
        main.onBackPressed();
        TestApp.idle(100);
        RecyclerView report = open("Results", 3);
        assertEquals("0 answers, 0 right", text(report, 0, R.id.description));
    }

    @Test
    public void reportSharesEachAnswerPullsOutTheRightOneAndLightsTheAverageStars() {
        // Two accounts answer. The first picks response 1, response 2 and four stars; the second
        // picks response 2, response 2 and two stars.
        answer(R.id.response_1, R.id.response_2, R.id.rate_4);
        // The first Main's permission request is still queued as a started activity.
        shadowOf(main).clearNextStartedActivities();
        main = TestApp.login("bob@example.com", "secret2");
        answer(R.id.response_2, R.id.response_2, R.id.rate_2);

        RecyclerView report = open("Results", 3);
        assertEquals("Results", main.getTitle());
        // The group title shows only on the report's first row.
        assertEquals("Event quiz", text(report, 0, R.id.bigtitle));
        assertEquals(View.GONE, cell(report, 1, R.id.bigtitle).getVisibility());
        assertEquals(View.GONE, cell(report, 2, R.id.bigtitle).getVisibility());
        assertEquals("Which room hosts the keynote?", text(report, 0, R.id.title));
        // Of the two answers to question 0, one is response 1, which gives 1 right; the row's text
        // then turns LIKE_COLOR.
        assertEquals("2 answers, 1 right", text(report, 0, R.id.description));
        assertEquals(color(R.color.LIKE_COLOR), ((TextView) cell(report, 0, R.id.description)).getCurrentTextColor());
        assertEquals(View.GONE, cell(report, 0, R.id.rating_linearLayout).getVisibility());
        HIChartView pie = (HIChartView) cell(report, 0, R.id.piechart);
        // The points reached through a().get(0).b() are maps keyed by name, y, sliced and
        // selected.
        List<Object> slices = pie.getOptions().a().get(0).b();
        assertEquals(4, slices.size());
        // Each slice is its share of the answers in percent, so one answer out of two gives 50.
        // Only the right answer's slice is pulled out.
        assertSlice(slices.get(0), "Main hall", 50f, true);
        assertSlice(slices.get(1), "Room B", 50f, false);
        assertSlice(slices.get(3), "Library", 0f, false);
        // Question 1 uses the same four colours with the first two swapped, so the colour order is
        // set for each question.
        assertEquals(Arrays.asList("#FC5454", "#434348", "#7CB5EC", "#F7A35C"), pie.getOptions().getColors());
        assertEquals(Arrays.asList("#434348", "#FC5454", "#7CB5EC", "#F7A35C"),
                ((HIChartView) cell(report, 1, R.id.piechart)).getOptions().getColors());

        assertEquals("How would you rate the event?", text(report, 2, R.id.title));
        // Ratings of 4 and 2 average to 3.0; three stars are lit in LIKE_COLOR and the other two
        // stay grey.
        assertEquals("Average 3.0 of 5 stars, 2 answers", text(report, 2, R.id.description));
        assertEquals(color(R.color.DEFAULT_COLOR_ALT), ((TextView) cell(report, 2, R.id.description)).getCurrentTextColor());
        assertEquals(View.GONE, cell(report, 2, R.id.pie_linearLayout).getVisibility());
        int[] stars = {R.id.rate_1, R.id.rate_2, R.id.rate_3, R.id.rate_4, R.id.rate_5};
        int[] counts = {R.id.rate_1_value, R.id.rate_2_value, R.id.rate_3_value, R.id.rate_4_value, R.id.rate_5_value};
        // Each star's count is the number of answers that gave that rating: one at index 1 (two
        // stars) and one at index 3 (four stars).
        for (int star = 0; star < 5; star++) {
            assertEquals(tint(star < 3 ? R.color.LIKE_COLOR : R.color.CUSTOM_GREY_COLOR_LITE),
                    ((ImageView) cell(report, 2, stars[star])).getColorFilter());
            assertEquals(star == 1 || star == 3 ? "1" : "0", text(report, 2, counts[star]));
        }
    }

    /**
     * A slice that is not pulled out has no sliced or selected key at all, so null is expected
     * rather than false.
     */
    @SuppressWarnings("unchecked")
    private static void assertSlice(Object slice, String name, float share, boolean pulledOut) {
        Map<String, Object> point = (Map<String, Object>) slice;
        assertEquals(name, point.get("name"));
        assertEquals(share, (Float) point.get("y"), 0.01f);
        assertEquals(pulledOut ? true : null, point.get("sliced"));
        assertEquals(pulledOut ? true : null, point.get("selected"));
    }

    /**
     * Answers the questionnaire with these taps, one per question, and sends it.
     */
    private void answer(int first, int second, int stars) {
        RecyclerView questions = open("Quiz", 3);
        tap(questions, 0, first);
        tap(questions, 1, second);
        tap(questions, 2, stars);
        TestApp.click(main, R.id.button_send);
        TestApp.waitFor(() -> main.getString(R.string.custom_onQcmSend).equals(ShadowToast.getTextOfLatestToast()));
        TestApp.idle(100);
    }

    /**
     * Sends, and checks that the screen refuses it and stays.
     */
    private void send() {
        // Reset so that the toast checked below comes from this send and not from an earlier one.
        ShadowToast.reset();
        TestApp.click(main, R.id.button_send);
        TestApp.idle(500);
        assertEquals(main.getString(R.string.error_fill_all_fields), ShadowToast.getTextOfLatestToast());
        assertNotNull(main.getSupportFragmentManager().findFragmentByTag("QcmFragment"));
    }

    private RecyclerView open(String picto, int rows) {
        TestApp.openPicto(main, picto);
        RecyclerView list = main.findViewById(R.id.rv_content);
        // Rows arrive after a load, so the helper waits for the expected count instead of reading
        // the adapter at once.
        TestApp.waitFor(() -> list.getAdapter().getItemCount() == rows);
        return list;
    }

    private static View cell(RecyclerView list, int position, int id) {
        // Finds the view with this id inside the row that TestApp.row returns for the position.
        return TestApp.row(list, position).findViewById(id);
    }

    private static String text(RecyclerView list, int position, int id) {
        return ((TextView) cell(list, position, id)).getText().toString();
    }

    private static void tap(RecyclerView list, int position, int id) {
        cell(list, position, id).performClick();
    }

    private int color(int id) {
        return ContextCompat.getColor(main, id);
    }

    /**
     * Builds a MULTIPLY filter of the given colour for comparison with the filter set on a star.
     */
    private PorterDuffColorFilter tint(int id) {
        return new PorterDuffColorFilter(color(id), PorterDuff.Mode.MULTIPLY);
    }
}

/*
 * Robolectric tests of the message screens, run after TestApp starts its API and signs in for each
 * test. The form helper opens AddMessageFragment from the messages list. The first test walks the
 * list, a detail and a new message. The second test checks that empty fields block sending, and
 * that a failed send re-enables the button.
 */
package com.evverex.voting;

import android.view.View;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * Messages (CustomFragment "Messages" and "DetailMessages") and AddMessageFragment, run from the
 * login against the API stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class AddMessageFragmentTest {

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

    /**
     * Taps the opener, lets the main looper run, and returns the fragment now in fl_content; the
     * cast fails if anything else is shown.
     */
    private AddMessageFragment form(CustomFragment messages, int opener) {
        messages.getView().findViewById(opener).performClick();
        TestApp.idle(100);
        return (AddMessageFragment) main.getSupportFragmentManager().findFragmentById(R.id.fl_content);
    }

    @Test
    public void messagesListOpensADetailAndTakesANewMessage() {
        CustomFragment messages = CustomFragmentTest.tab(main, R.id.navigation_4, 2);
        assertEquals(Arrays.asList("Where is the cloakroom?", "Slides of the keynote"), CustomFragmentTest.titles(messages));
        assertEquals(View.VISIBLE, messages._header2.getVisibility());
        assertEquals("Add a message", messages._message_add.getText().toString());

        CustomFragmentTest.row(messages, 0).findViewById(R.id.content).performClick();
        TestApp.idle(100);
        CustomFragment detail = (CustomFragment) main.getSupportFragmentManager().findFragmentById(R.id.fl_content);
        // The detail fills its header only once its data arrives, so the assertions wait for it.
        TestApp.waitFor(() -> detail._header.getVisibility() == View.VISIBLE);
        assertEquals("Where is the cloakroom?", detail._title.getText().toString());
        assertEquals("From Bob", detail._subtitle.getText().toString());
        assertEquals("Is there a place to leave coats and bags?", detail._description.getText().toString());
        main.onBackPressed();

        AddMessageFragment add = form(CustomFragmentTest.shown(main, 2), R.id.message_add);
        add._title.setText("Lost and found");
        add._description.setText("I left a blue scarf in Room B.");
        add._button_add_message.performClick();

        CustomFragment list = CustomFragmentTest.shown(main, 3);
        assertEquals("Your message has been sent.", ShadowToast.getTextOfLatestToast());
        // The new message is added at the end of the list.
        assertEquals(Arrays.asList("Where is the cloakroom?", "Slides of the keynote", "Lost and found"), CustomFragmentTest.titles(list));
    }

    @Test
    public void anEmptyFieldGetsItsErrorAndNothingIsSent() throws InterruptedException {
        AddMessageFragment add = form(CustomFragmentTest.tab(main, R.id.navigation_4, 2), R.id.image_message_add);
        int toasts = ShadowToast.shownToastCount();
        // With both fields empty each gets its own error.
        add._button_add_message.performClick();
        assertNotNull(add._title.getError());
        assertNotNull(add._description.getError());

        add._title.setText("Lost and found");
        add._button_add_message.performClick();
        // Filling the title clears only its error; the description still blocks the send.
        assertNull(add._title.getError());
        assertNotNull(add._description.getError());

        // A message sent would bring a reply (the list, or the service's refusal) within this time.
        Thread.sleep(500);
        TestApp.idle(100);
        // An unchanged toast count and fragment show that nothing was sent.
        assertEquals(toasts, ShadowToast.shownToastCount());
        assertEquals(add, main.getSupportFragmentManager().findFragmentById(R.id.fl_content));
        assertTrue(add._button_add_message.isEnabled());

        // A send that fails (the service is out of reach) leaves the form usable for another try.
        add._description.setText("I left a blue scarf in Room B.");
        // With the API stopped the send reaches Volley's error path.
        TestApp.api.stop();
        add._button_add_message.performClick();
        // The button is disabled while the call runs and is enabled again once the failure
        // arrives.
        assertFalse(add._button_add_message.isEnabled());
        TestApp.waitFor(() -> add._button_add_message.isEnabled());
        assertEquals(add, main.getSupportFragmentManager().findFragmentById(R.id.fl_content));
    }
}

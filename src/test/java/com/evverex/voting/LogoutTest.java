/*
 * Robolectric tests of logging out from the main screen's drawer. disconnect selects the drawer's
 * disconnect item, checks the confirmation dialog's message and returns the dialog, and each test
 * then presses one of its buttons. A confirmed logout clears the current user, finishes the main
 * screen and opens login marked as a relog. That login screen has the address filled in but does
 * not log back in. A logout whose request fails leaves the main screen running.
 */
package com.evverex.voting;

import android.content.DialogInterface;
import android.support.design.widget.NavigationView;
import android.support.v7.app.AlertDialog;
import android.view.MenuItem;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.evverex.voting.Login.LoginActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LogoutTest {

    @Before
    public void setUp() {
        TestApp.start();
    }

    @After
    public void tearDown() {
        TestApp.stop();
    }

    private static AlertDialog disconnect(MainActivity main) {
        // Passes the menu item straight to the activity's navigation handler instead of opening
        // the drawer and tapping.
        MenuItem item = ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().findItem(R.id.nav_disconnect);
        main.onNavigationItemSelected(item);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(main.getString(R.string.logout_message), ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        return dialog;
    }

    @Test
    public void logoutAsksThenLogsOutAndOpensLoginWithoutAutoLogin() {
        MainActivity main = TestApp.login(TestApp.EMAIL, TestApp.PASSWORD);
        shadowOf(main).clearNextStartedActivities(); // Main's permission request

        // Cancelling must change nothing: the activity keeps running, nothing is started and the
        // session's user is still set.
        disconnect(main).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        TestApp.idle(100);
        assertFalse(main.isFinishing());
        assertNull(shadowOf(main).getNextStartedActivity());
        assertEquals("Alice", AppState.getInstance().settings.currentUser.name);

        disconnect(main).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The positive button starts the logout request; wait until main starts its next activity.
        TestApp.waitForNext(main);
        assertTrue(main.isFinishing());
        assertTrue(ShadowToast.showedToast(main.getString(R.string.main_onLogOutSuccess)));
        assertNull(AppState.getInstance().settings.currentUser);

        LoginActivity login = TestApp.next(main, LoginActivity.class);
        // The relog flag is passed as a string extra, so it is compared as the text "true".
        assertEquals("true", login.getIntent().getStringExtra("relog"));
        assertEquals(TestApp.EMAIL, ((TextView) login.findViewById(R.id.input_email)).getText().toString());
        // Two seconds of idle time give any auto-login the chance to start. The login button
        // staying enabled, with no activity started, shows that none did.
        TestApp.idle(2000);
        assertTrue("no auto-login after a logout", login.findViewById(R.id.button_login).isEnabled());
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void aFailedLogoutLeavesMainUsable() {
        MainActivity main = TestApp.login(TestApp.EMAIL, TestApp.PASSWORD);
        shadowOf(main).clearNextStartedActivities(); // Main's permission request
        // Stopping the test API server makes the logout request fail, which the failure toast
        // checked below confirms.
        TestApp.api.stop();

        disconnect(main).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestApp.waitFor(() -> ShadowToast.showedToast(main.getString(R.string.main_onLogOutFailed)));
        assertFalse(main.isFinishing());
        assertNull(shadowOf(main).getNextStartedActivity());

        // Back still reaches main's own handling and opens its quit dialog, so the screen is still
        // live after the failure.
        main.onBackPressed();
        TestApp.idle(100);
        assertEquals("Quit", ((MaterialDialog) ShadowDialog.getLatestDialog()).getTitleView().getText().toString());
    }
}

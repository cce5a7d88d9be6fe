/*
 * Robolectric tests of the login screen: successful login with a welcome toast, field and service
 * errors, the first-run welcome and the delayed auto-login with saved credentials, offline
 * handling, and password recovery. Each test starts the service and reads the shared UserSettings
 * from AppState. Because setUp runs before any LoginActivity is launched, values set on settings
 * in a test are in place when the screen first reads them.
 */
package com.evverex.voting.Login;

import android.content.Context;
import android.net.ConnectivityManager;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.evverex.voting.AppState;
import com.evverex.voting.MainActivity;
import com.evverex.voting.R;
import com.evverex.voting.TestApp;
import com.evverex.voting.UserSettings;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    /**
     * Shared settings object; tests set saved credentials and firstRun on it before launching the
     * login screen.
     */
    private UserSettings settings;

    @Before
    public void setUp() {
        TestApp.start();
        settings = AppState.getInstance().settings;
    }

    @After
    public void tearDown() {
        TestApp.stop();
    }

    private static String latestDialogTitle() {
        // Reads the title of the most recent dialog, which must be a MaterialDialog.
        return ((MaterialDialog) ShadowDialog.getLatestDialog()).getTitleView().getText().toString();
    }

    @Test
    public void loginOpensMainWhichWelcomesTheUser() {
        TestApp.login(TestApp.EMAIL, TestApp.PASSWORD);

        // The toast greets the user by the name from the service, which is also stored as the
        // current user.
        assertTrue(ShadowToast.showedToast("Welcome back, Alice"));
        assertEquals("Alice", AppState.getInstance().settings.currentUser.name);
    }

    @Test
    public void badInputGivesFieldErrorsAndWrongPasswordTheServiceError() {
        LoginActivity login = TestApp.launch();
        // Number of dialogs shown so far, so the test can prove that invalid input opens no
        // loading dialog.
        int dialogs = ShadowDialog.getShownDialogs().size();
        TestApp.type(login, R.id.input_email, "alice@");
        TestApp.type(login, R.id.input_password, "abc");
        TestApp.click(login, R.id.button_login);
        assertEquals(login.getString(R.string.login_error_email), login._et_email.getError());
        assertEquals(login.getString(R.string.login_error_password), login._et_password.getError());
        // Both fields fail locally, so nothing is sent and no new dialog appears.
        assertEquals("nothing sent, no loading shown", dialogs, ShadowDialog.getShownDialogs().size());

        TestApp.type(login, R.id.input_email, TestApp.EMAIL);
        TestApp.type(login, R.id.input_password, "wrong-password");
        TestApp.click(login, R.id.button_login);
        // A wrong password reaches the service, and its error text comes back as a toast.
        TestApp.waitFor(() -> "Wrong e-mail or password.".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(login._et_email.getError());
        // After the failure, the email error is gone, the button is enabled again and no activity
        // was started.
        assertTrue(login._button_login.isEnabled());
        assertNull(shadowOf(login).getNextStartedActivity());

        TestApp.type(login, R.id.input_password, TestApp.PASSWORD);
        TestApp.click(login, R.id.button_login);
        // The third attempt, with the right password, opens MainActivity.
        TestApp.waitForNext(login);
        TestApp.next(login, MainActivity.class);
    }

    @Test
    public void firstRunShowsWelcomeThenSavedCredentialsLogInAfterASecond() {
        settings.savedEmail = TestApp.EMAIL;
        settings.savedPassword = TestApp.PASSWORD;
        LoginActivity first = TestApp.launch();
        // On the first run the welcome dialog shows even when credentials are saved.
        assertEquals(first.getString(R.string.welcome_title), latestDialogTitle());
        TestApp.idle(1500);
        // After 1.5 s the button is still enabled, so no login started on its own.
        assertTrue("no auto-login on the first run", first._button_login.isEnabled());

        LoginActivity login = TestApp.launch();
        // On the second launch the saved credentials are filled into the fields.
        assertEquals(TestApp.EMAIL, login._et_email.getText().toString());
        assertEquals(TestApp.PASSWORD, login._et_password.getText().toString());
        TestApp.idle(900);
        // At 900 ms the button is still enabled; the auto-login fires between 900 and 1000 ms.
        assertTrue(login._button_login.isEnabled());
        TestApp.idle(100);
        TestApp.waitForNext(login);
        TestApp.next(login, MainActivity.class);
    }

    @Test
    public void offlineLoginShowsNoInternetOrOffersABlindLoginWithSavedCredentials() {
        // Skips the first-run welcome so the only dialogs are the ones under test.
        settings.firstRun = false;
        LoginActivity login = TestApp.launch();
        ConnectivityManager connectivity = (ConnectivityManager) login.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(null);
        TestApp.type(login, R.id.input_email, TestApp.EMAIL);
        TestApp.type(login, R.id.input_password, TestApp.PASSWORD);
        TestApp.click(login, R.id.button_login);
        // With no network and no saved credentials, the no-internet dialog is shown.
        assertEquals(login.getString(R.string.hasnointernet_title), latestDialogTitle());

        settings.savedEmail = TestApp.EMAIL;
        settings.savedPassword = TestApp.PASSWORD;
        TestApp.click(login, R.id.button_login);
        // With saved credentials, the dialog offers to log in anyway, and its positive button goes
        // on to MainActivity.
        assertEquals(login.getString(R.string.hasinternet_title), latestDialogTitle());
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        TestApp.waitForNext(login);
        TestApp.next(login, MainActivity.class);
    }

    @Test
    public void forgottenPasswordSendsTheRecoveryMailOrGivesTheError() {
        LoginActivity login = TestApp.launch();
        TestApp.type(login, R.id.input_email, "not an e-mail");
        TestApp.click(login, R.id.link_retrievepassword);
        // A malformed address is rejected locally with the field error.
        assertEquals(login.getString(R.string.login_error_email), login._et_email.getError());

        TestApp.type(login, R.id.input_email, "nobody@example.com");
        TestApp.click(login, R.id.link_retrievepassword);
        // An unknown address reaches the service, whose error shows as a toast, and the link is
        // enabled again.
        TestApp.waitFor(() -> "No account uses this e-mail address.".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(login._tv_retrievepassword.isEnabled());

        TestApp.type(login, R.id.input_email, TestApp.EMAIL);
        TestApp.click(login, R.id.link_retrievepassword);
        // A known address gets the recovery-sent toast.
        TestApp.waitFor(() -> login.getString(R.string.recovery_mail_sent).equals(ShadowToast.getTextOfLatestToast()));
    }
}

/*
 * Robolectric tests of the sign-up screen, which is reached from the login screen's sign-up
 * button. openSignup makes that hop, and fill types name, e-mail and password and presses sign-up.
 * One test follows a good sign-up back to login, with both fields filled in, and on into the main
 * screen. The other checks local field validation, then a service rejection of an address already
 * in use. Each test runs between TestApp.start and TestApp.stop.
 */
package com.evverex.voting.Login;

import com.evverex.voting.MainActivity;
import com.evverex.voting.R;
import com.evverex.voting.TestApp;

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
public class SignupActivityTest {

    @Before
    public void setUp() {
        TestApp.start();
    }

    @After
    public void tearDown() {
        TestApp.stop();
    }

    private static SignupActivity openSignup() {
        LoginActivity login = TestApp.launch();
        TestApp.click(login, R.id.button_signup);
        // Sign-up replaces login rather than stacking on it, so the login activity must be
        // finishing once the button is pressed.
        assertTrue(login.isFinishing());
        return TestApp.next(login, SignupActivity.class);
    }

    private static void fill(SignupActivity signup, String name, String email, String password) {
        TestApp.type(signup, R.id.input_name, name);
        TestApp.type(signup, R.id.input_email, email);
        TestApp.type(signup, R.id.input_password, password);
        TestApp.click(signup, R.id.button_signup);
    }

    @Test
    public void signupCreatesTheAccountThenLoginFillsItInAndLogsIn() {
        SignupActivity signup = openSignup();
        fill(signup, "Dave", "dave@example.com", "secret4");
        // Waits for sign-up to start its next activity before that activity is fetched.
        TestApp.waitForNext(signup);

        LoginActivity login = TestApp.next(signup, LoginActivity.class);
        assertTrue(ShadowToast.showedToast(signup.getString(R.string.signup_onSignupSuccess)));
        assertEquals("dave@example.com", login._et_email.getText().toString());
        assertEquals("secret4", login._et_password.getText().toString());
        // The login screen logs in by itself, with no click, after the idle time. It then lands on
        // the main screen, which greets the new account by name.
        TestApp.idle(1000);
        TestApp.waitForNext(login);
        TestApp.next(login, MainActivity.class);
        assertTrue(ShadowToast.showedToast("Welcome back, Dave"));
    }

    @Test
    public void badInputGivesFieldErrorsAndATakenEmailTheServiceError() {
        SignupActivity signup = openSignup();
        // The number of dialogs shown so far. After invalid input, an unchanged count proves that
        // no loading dialog opened, so no request went out.
        int dialogs = ShadowDialog.getShownDialogs().size();
        // Each of the three values fails its own check: a name that is only a space, an address
        // with no domain and a three-letter password. All three errors are set in one pass.
        fill(signup, " ", "dave@", "abc");
        assertEquals(signup.getString(R.string.signup_error_name), signup._et_name.getError());
        assertEquals(signup.getString(R.string.login_error_email), signup._et_email.getError());
        assertEquals(signup.getString(R.string.login_error_password), signup._et_password.getError());
        assertEquals("nothing sent, no loading shown", dialogs, ShadowDialog.getShownDialogs().size());

        // The fields are valid but the address belongs to the account that is already registered,
        // so the request goes out and the service's own message comes back as a toast.
        fill(signup, "Alice", TestApp.EMAIL, "secret9");
        TestApp.waitFor(() -> "This e-mail address is already taken.".equals(ShadowToast.getTextOfLatestToast()));
        // The rejection arrives only as that toast: no field error is set, the button is enabled
        // again for another try, and no activity is started.
        assertNull(signup._et_email.getError());
        assertTrue(signup._button_signup.isEnabled());
        assertNull(shadowOf(signup).getNextStartedActivity());
    }
}

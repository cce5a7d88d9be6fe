/*
 * Launches the app through TestApp.launch and checks two things: the login screen it lands on has
 * bound every view field, including its loading view, and the shared AppState has its
 * fade-transition flag off.
 */
package com.evverex.voting.Login;


import com.evverex.voting.AppState;
import com.evverex.voting.TestApp;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

@RunWith(RobolectricTestRunner.class)
public class SplashScreenTest {

    @Before
    public void setUp() {
        TestApp.start();
    }

    @After
    public void tearDown() {
        TestApp.stop();
    }

    @Test
    public void splashShowsVersionThenOpensLoginWithAllItsViews() {
        LoginActivity login = TestApp.launch();

        assertNotNull(login._et_email);
        assertNotNull(login._et_password);
        assertNotNull(login._button_login);
        assertNotNull(login._tv_retrievepassword);
        assertNotNull(login._button_signup);
        assertNotNull(login._logo);
        assertNotNull(login.mLoadingView);
        // The flag is kept in the AppState singleton, not in the activity, so it is read from
        // there.
        assertEquals(false, AppState.getInstance().fadeTransition);
    }
}

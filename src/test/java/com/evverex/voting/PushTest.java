/*
 * Robolectric tests of push handling. One service turns a data message into a notification;
 * another saves a refreshed token, which the next login passes to the API server. push builds the
 * messaging service with the message data as intent extras, clears earlier notifications, runs one
 * start command and returns the single notification posted. Sound and vibration are read from the
 * notification's channel, where the user's settings can switch off what a message asks for.
 */
package com.evverex.voting;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.google.firebase.iid.FirebaseInstanceId;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;

import apistub.ApiServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PushTest {

    @Before
    public void setUp() {
        TestApp.start();
    }

    @After
    public void tearDown() {
        TestApp.stop();
    }

    /**
     * The Robolectric application's notification manager, whose shadow records each posted
     * notification.
     */
    private static NotificationManager manager() {
        return (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /** Delivers a data message as the push service does: it starts the service with the data as extras. */
    private static Notification push(String title, String body, String sound, String vibrate) {
        Context app = RuntimeEnvironment.getApplication();
        Intent message = new Intent(app, MyFirebaseMessagingService.class)
                .putExtra("title", title).putExtra("body", body).putExtra("sound", sound).putExtra("vibrate", vibrate);
        // Cleared first so that the single-notification check sees only this message's
        // notification.
        manager().cancelAll();
        // Runs the service's create and start steps directly, with start id 1.
        Robolectric.buildService(MyFirebaseMessagingService.class, message).create().startCommand(0, 1);
        List<Notification> shown = shadowOf(manager()).getAllNotifications();
        assertEquals(1, shown.size());
        return shown.get(0);
    }

    @Test
    public void pushMessageShowsANotificationThatOpensTheSplash() {
        // Sound "1" and vibrate "0" give a channel with a sound and no vibration.
        Notification notification = push("Keynote", "It starts in 5 minutes", "1", "0");

        assertEquals("Keynote", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("It starts in 5 minutes", notification.extras.getString(Notification.EXTRA_TEXT));
        NotificationChannel channel = manager().getNotificationChannel(notification.getChannelId());
        assertNotNull(channel.getSound());
        assertFalse(channel.shouldVibrate());
        // Tapping the notification starts the splash screen.
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(SplashScreen.class.getName(), tap.getComponent().getClassName());
    }

    @Test
    public void settingsTurnOffTheSoundAndVibrationAMessageAsksFor() {
        // With sound off in settings, a message that asks for sound ("true") and vibration ("1")
        // still gets a silent channel. Turning vibration off as well removes the vibration too.
        AppState.getInstance().settings.soundEnabled = false;
        NotificationChannel channel = manager().getNotificationChannel(push("A", "B", "true", "1").getChannelId());
        assertNull(channel.getSound());
        assertTrue(channel.shouldVibrate());
        AppState.getInstance().settings.vibrationEnabled = false;
        channel = manager().getNotificationChannel(push("A", "B", "true", "1").getChannelId());
        assertNull(channel.getSound());
        assertFalse(channel.shouldVibrate());
    }

    @Test
    @SuppressWarnings("unchecked")
    public void refreshedTokenGoesToTheServiceWithTheNextLogin() throws Exception {
        // Running the instance-ID service stores the current token in the settings.
        Robolectric.buildService(MyFirebaseInstanceIDService.class).create().startCommand(0, 1);
        String token = FirebaseInstanceId.getInstance().getToken();
        assertEquals(token, AppState.getInstance().settings.fcmToken);

        TestApp.login(TestApp.EMAIL, TestApp.PASSWORD);
        // The stand-in keeps the token of each account's last login; no reply carries it.
        Field users = ApiServer.class.getDeclaredField("users");
        users.setAccessible(true);
        Map<String, Object> alice = ((List<Map<String, Object>>) users.get(TestApp.api)).get(0);
        assertEquals(TestApp.EMAIL, alice.get("mail"));
        assertEquals(token, alice.get("sAndroidFCM"));
        // Also rules out an empty token matching an empty stored value.
        assertNotEquals("", token);
    }
}

/*
 * Turns each incoming Firebase Cloud Messaging data payload into a user notification. The
 * message's key/value data map is rebuilt as JSON and parsed with jsoniter into an
 * FCMNotifications object, which is logged when the log level allows. It is then passed to
 * AppUtils.showNotification with a one-shot PendingIntent that opens SplashScreen, after which the
 * shared AppState settings get hapticFeedbackEnabled set. Parse and display failures are logged at
 * level 4 and swallowed, so the service never rethrows.
 */
package com.evverex.voting;

import android.app.PendingIntent;
import android.content.Intent;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.jsoniter.JsonIterator;
import com.evverex.voting.Core.AppUtils;
import com.evverex.voting.Json.FCMNotifications;

import java.util.Map;

import org.json.JSONObject;

public class MyFirebaseMessagingService extends FirebaseMessagingService {


    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);
        try {
            Map<String, String> params = remoteMessage.getData();
            // The map holds only strings, so every FCMNotifications field arrives in the JSON as a
            // string value.
            JSONObject json = new JSONObject(params);
            FCMNotifications fcmNotification = JsonIterator.deserialize(json.toString()).as(FCMNotifications.class);
            if (AppUtils.logLevel >= 1)
                AppUtils.log(this, 1, "MyFirebaseMessagingService - fcm_notification : " + fcmNotification.ToString(), false);

            // The inner try keeps display failures apart from parse failures; its log message
            // carries the extra "2".
            try {
                // With FLAG_ONE_SHOT the pending intent can be sent only once.
                PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, new Intent(this, SplashScreen.class), PendingIntent.FLAG_ONE_SHOT);
                AppUtils.showNotification(this, pendingIntent, fcmNotification);

                // Reached only when showNotification returns without throwing.
                AppState.getInstance().settings.hapticFeedbackEnabled = true;
            } catch (Exception ex2) {
                AppUtils.log(this, 4, "MyFirebaseMessagingService - Error in onMessageReceived() 2 : " + ex2.getMessage(), false);
            }
        } catch (Exception ex) {
            AppUtils.log(this, 4, "MyFirebaseMessagingService - Error in onMessageReceived() : " + ex.getMessage(), false);
        }
    }
}

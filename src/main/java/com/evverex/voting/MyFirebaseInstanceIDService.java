/*
 * Keeps the latest Firebase registration token: each refresh writes it into the shared settings
 * and calls saveSettings right away.
 */
package com.evverex.voting;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

public class MyFirebaseInstanceIDService extends FirebaseInstanceIdService {

    @Override
    public void onTokenRefresh() {

        // getToken can return null when no token is ready yet; that value is stored as it is.
        String token = FirebaseInstanceId.getInstance().getToken();

        sendTokenToServer(token);
    }

    /**
     * Kept in the settings; the next login sends it as sAndroidFCM.
     */
    private void sendTokenToServer(String token) {
        AppState.getInstance().settings.fcmToken = token;
        AppState.getInstance().apiRequests.saveSettings(this);
    }
}

package com.evverex.voting;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

public class MyFirebaseInstanceIDService extends FirebaseInstanceIdService {

    @Override
    public void onTokenRefresh() {

        // Reads the token current at refresh time.
        String oldToken = FirebaseInstanceId.getInstance().getToken();

        sendTokenToServer(oldToken);
    }

    private void sendTokenToServer(String token) {
    }
}

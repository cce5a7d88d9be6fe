/*
 * The launch screen shows the app's version name and then, after a fixed delay, opens Login. It
 * raises AppState's fadeTransition flag before doing so.
 */
package com.evverex.voting;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.widget.FrameLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.evverex.voting.Core.AppUtils;
import com.evverex.voting.Core.CustomAppCompatActivity;
import com.evverex.voting.Login.LoginActivity;

/**
 * Launcher: shows the app's version, then opens Login with the fade transition.
 */
public class SplashScreen extends CustomAppCompatActivity {

    /**
     * Time the splash stays on screen before Login opens.
     */
    private static final int SPLASH_DELAY_MS = 1500;

    @BindView(R.id.fl_content) FrameLayout _fl_content;
    @BindView(R.id.text_version) TextView _text_version;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppUtils.setContentLayout(this, R.layout.activity_splash);
        // Binding must follow setContentLayout, because the views are looked up in that layout.
        ButterKnife.bind(this);

        try {
            String version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
            _text_version.setText(getString(R.string.splash_version, version));
        } catch (Exception e) {
            // If the version cannot be read the label keeps its layout text and startup goes on.
            AppUtils.log(this, 4, "SplashScreen - Error in onCreate() : " + e.getMessage(), false);
        }

        new Handler().postDelayed(this::openLogin, SPLASH_DELAY_MS);
    }

    private void openLogin() {
        // Set before Login starts so that screen can read it.
        AppState.getInstance().fadeTransition = true;
        startActivity(new Intent(this, LoginActivity.class));
        // Finishing removes the splash from the back stack.
        finish();
    }
}

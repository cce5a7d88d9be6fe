/*
 * A sign-up form that checks the name, e-mail and password on the device before posting them to
 * the signup action. The reply is handled by one of two ResultTask callbacks:
 * SignupResponseCallback for a reply and SignupFailureCallback for a network error. On success the
 * e-mail and password are saved in the settings before Login is opened again. The button is
 * disabled while a call runs and is enabled again by onSignupFailed.
 */
package com.evverex.voting.Login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Patterns;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.Request;
import com.evverex.voting.AppState;
import com.evverex.voting.Core.AppUtils;
import com.evverex.voting.Core.CustomAppCompatActivity;
import com.evverex.voting.Core.ResultHolder;
import com.evverex.voting.Core.ResultTask;
import com.evverex.voting.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sign-up form. A new account's e-mail and password are saved, and Login opens with them filled
 * in (Login finished itself when it opened this screen).
 */
public class SignupActivity extends CustomAppCompatActivity {

    private Context context;
    private Activity activity;

    EditText _et_name;
    EditText _et_email;
    EditText _et_password;
    Button _button_signup;
    TextView _tv_login;
    /**
     * The content root, passed to the AppUtils helpers as their view.
     */
    View mLoadingView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getBaseContext();
        activity = this;
        AppUtils.setContentLayout(activity, R.layout.activity_signup);
        _et_name = findViewById(R.id.input_name);
        _et_email = findViewById(R.id.input_email);
        _et_password = findViewById(R.id.input_password);
        _button_signup = findViewById(R.id.button_signup);
        _tv_login = findViewById(R.id.link_login);
        mLoadingView = findViewById(android.R.id.content);

        _button_signup.setOnClickListener(v -> attemptSignup());
        _tv_login.setOnClickListener(v -> openLogin());
    }

    @Override
    public void onBackPressed() {
        // Back goes to Login, not to the previous screen, since Login finished itself.
        openLogin();
    }

    private void openLogin() {
        startActivity(new Intent(this, LoginActivity.class));
        finish();
    }

    /**
     * All three fields are checked even after one fails, so every error shows at once.
     */
    private boolean validateSignupForm() {
        boolean valid = true;
        String email = _et_email.getText().toString();
        if (_et_name.getText().toString().trim().isEmpty()) {
            _et_name.setError(getString(R.string.signup_error_name));
            valid = false;
        } else {
            _et_name.setError(null);
        }
        if (email.isEmpty() || !Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            _et_email.setError(getString(R.string.login_error_email));
            valid = false;
        } else {
            _et_email.setError(null);
        }
        // Passwords shorter than 4 characters are refused; they are not trimmed.
        if (_et_password.getText().toString().length() < 4) {
            _et_password.setError(getString(R.string.login_error_password));
            valid = false;
        } else {
            _et_password.setError(null);
        }
        return valid;
    }

    private void attemptSignup() {
        AppUtils.checkNetwork(context);
        // Offline or invalid input returns without a message of its own; the field errors are what
        // the user sees.
        if (!AppUtils.isOnline(context) || !validateSignupForm()) {
            return;
        }
        // Disabled so a second tap cannot post the same sign-up twice.
        _button_signup.setEnabled(false);
        try {
            AppUtils.showLoading(context, activity, mLoadingView, getString(R.string.signup_doCallSignup_start));
            JSONObject params = AppUtils.createParams(context);
            // No user is signed in yet, so the id that createParams adds is removed.
            params.remove("iLoggedUserId");
            params.put("mMail", _et_email.getText().toString());
            params.put("pPassword", _et_password.getText().toString());
            params.put("sName", _et_name.getText().toString().trim());
            params.put("bSign_up", 1);
            AppUtils.sendRequest(context, activity, "doCallSignup", null, "module/community/actionSignup.json", params,
                    AppUtils.createHeaders(context), Request.Priority.HIGH, "SignupActivity", new SignupResponseCallback(), new SignupFailureCallback());
        } catch (JSONException e) {
            AppUtils.log(context, 4, "SignupActivity - Error in doCallSignup() : " + e.getMessage(), false);
            // Passing true re-enables the form without a second message.
            onSignupFailed(true);
        }
    }

    private void onSignupResponse(ResultHolder result) {
        // The oUser check is reached only when checkResponse accepted the reply, so getMainObject
        // is not null there; a refusal has already shown its message, which is why true is passed.
        if (!AppUtils.checkResponse(context, activity, mLoadingView, result, getString(R.string.signup_onSignupFailed))
                || result.getMainObject().oUser == null) {
            onSignupFailed(true);
            return;
        }
        AppUtils.hideLoading(context, activity, mLoadingView, true);
        // Stored so Login can fill in the new account.
        AppState.getInstance().settings.savedEmail = _et_email.getText().toString();
        AppState.getInstance().settings.savedPassword = _et_password.getText().toString();
        AppState.getInstance().apiRequests.saveSettings(context);
        AppUtils.log(context, 1, getString(R.string.signup_onSignupSuccess), true);
        setResult(Activity.RESULT_OK);
        openLogin();
    }

    private void onSignupFailed(Boolean success) {
        AppUtils.hideLoading(context, activity, mLoadingView, true);
        // Only a false argument, which Volley errors give, shows the generic failure message.
        if (!success) {
            AppUtils.log(context, 1, getString(R.string.signup_onSignupFailed), true);
        }
        _button_signup.setEnabled(true);
    }

    class SignupResponseCallback extends ResultTask {
        @Override
        public Void execute() {
            onSignupResponse((ResultHolder) getResult());
            return null;
        }
    }

    class SignupFailureCallback extends ResultTask {
        @Override
        public Void execute() {
            // The result set by runTask is the Boolean false from the error path of sendRequest.
            onSignupFailed((Boolean) getResult());
            return null;
        }
    }
}

/*
 * Shows the login screen, fills email and password from saved settings, and signs in against the
 * server or requests a password-recovery mail. onCreate binds views and listeners and, given saved
 * credentials and no relog extra, schedules one automatic attemptLogin. Both server calls go
 * through AppUtils.sendRequest with a tag and share ServerResponseCallback, which leads to
 * onServerResponse; callType, set just before each request, picks the failure message and handler,
 * while the tag picks the success handler. A login that returns a user opens MainActivity and
 * finishes this screen.
 */
package com.evverex.voting.Login;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Patterns;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.android.volley.Request;
import com.evverex.voting.AppState;
import com.evverex.voting.Core.AppUtils;
import com.evverex.voting.Core.CustomAppCompatActivity;
import com.evverex.voting.Core.ResultHolder;
import com.evverex.voting.Core.ResultTask;
import com.evverex.voting.Json.MainObject;
import com.evverex.voting.Json.User;
import com.evverex.voting.MainActivity;
import com.evverex.voting.R;

import org.json.JSONException;
import org.json.JSONObject;

//==========================================================================================
// REST calls:
// 'doCallLogin'                    [This call IS ASYNC, so we MUST wait for the callback to continue]
// 'module/community/actionForgetPassword'
public class LoginActivity extends CustomAppCompatActivity {

    private Context context;
    private Activity activity;

    @BindView(R.id.input_email)
    EditText _et_email;
    @BindView(R.id.input_password)
    EditText _et_password;
    @BindView(R.id.button_login)
    Button _button_login;
    @BindView(R.id.link_retrievepassword)
    TextView _tv_retrievepassword;
    @BindView(R.id.button_signup)
    Button _button_signup;
    @BindView(R.id.logo)
    ImageView _logo;

    @BindView(android.R.id.content)
    View mLoadingView;

    /**
     * 0 while a login request is pending, 1 for a password recovery request; onServerResponse
     * reads it to choose the failure message and handler. As one shared field, it reflects only
     * the most recently started call.
     */
    private int callType = 0;
    /**
     * Cleared only when the intent carries relog equal to true, which stops the delayed automatic
     * login in onCreate.
     */
    private boolean autoLoginEnabled = true;

    // ===============================================================
    // Standard android end user functions.
    // ===============================================================

    @SuppressLint("SetTextI18n")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // ButterKnife.bind must run before the listener setup below, because until it does the
        // view fields are null.
        super.onCreate(savedInstanceState);
        // Get appcontext and activity instance:
        context = getBaseContext();
        activity = this;
        AppUtils.setContentLayout(activity, R.layout.activity_login);
        ButterKnife.bind(this);
        // Set a few app state variables:
        AppState.getInstance().loginScreenVisible = true;
        AppState.getInstance().settings.tabIndex = 0;
        // Animations end:
        if (AppState.getInstance().fadeTransition) {
            // fadeTransition selects a fade entry instead of the default slide from the left;
            // either animation plays only when animationsEnabled is set.
            if (AppState.getInstance().settings.animationsEnabled) {
                overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
            }
            // Cleared even when animations are off, so a fade request applies to this one entry
            // only.
            AppState.getInstance().fadeTransition = false;
        } else {
            if (AppState.getInstance().settings.animationsEnabled) {
                overridePendingTransition(R.anim.enter_from_left, R.anim.exit_to_right);
            }
        }
        // ClickListeners:
        _et_email.setOnClickListener(this::onEmailClick);
        // Method references route each click to the handlers below; the two text fields only pass
        // their view on to AppUtils.handleClick.
        _et_password.setOnClickListener(this::onPasswordClick);
        _button_login.setOnClickListener(this::onLoginClick);
        _tv_retrievepassword.setOnClickListener(this::onRetrievePasswordClick);
        _button_signup.setOnClickListener(this::onSignupClick);
        // Check if it is first run. If so, display welcome dialog:
        if (AppState.getInstance().settings.firstRun) {
            // On first run only the welcome dialog is shown: no fields are filled and no automatic
            // login is scheduled by this call.
            AppUtils.showWelcome(context, this);
        } else { // If not, continue normal flow:
            // If a previous email has been saved in preferences, auto-fill it:
            if (!AppState.getInstance().settings.savedEmail.equals("")) {
                _et_email.setText(AppState.getInstance().settings.savedEmail);
            }
            // If a previous password has been saved in preferences, auto-fill it:
            if (!AppState.getInstance().settings.savedPassword.equals("")) {
                _et_password.setText(AppState.getInstance().settings.savedPassword);
            }
            // Check if we came here through the "relog" activity:
            try {
                // With no relog extra the cast yields null and equals throws; the catch logs it at
                // level 4 and autoLoginEnabled stays true, so the screen starts as normal.
                String relog = (String) this.getIntent().getSerializableExtra("relog");
                if (relog.equals("true")) {
                    autoLoginEnabled = false;
                }
            } catch (Exception e) {
                AppUtils.log(context, 4, "LoginActivity - Error in onCreate() : " + e.getMessage(), false);
            }
            // If we have saved credentials and did not come from a relog, attempt a login after a short delay:
            if (!AppState.getInstance().settings.savedEmail.equals("") && !AppState.getInstance().settings.savedPassword.equals("") && autoLoginEnabled) {
                // The login runs 1000 ms later; the isFinishing check stops it once this screen
                // has been finished, for example by startSignup.
                Handler handler = new Handler();
                handler.postDelayed(() -> { if (!isFinishing()) this.attemptLogin(); }, 1000);
            }
        }
    }

    // == Click handling functions ==
    //
    // Click on the Email EditText:
    private void onEmailClick(View v) {
        AppUtils.handleClick(context, v);
    }

    // Click on the Password EditText:
    private void onPasswordClick(View v) {
        AppUtils.handleClick(context, v);
    }

    // Click on the Login Button:
    private void onLoginClick(View v) {
        attemptLogin();
    }

    // Click on the RetrievePassword TextView:
    private void onRetrievePasswordClick(View v) {
        retrievePassword();
    }

    // Click on the Signup Button:
    private void onSignupClick(View v) {
        startSignup();
    }

    @Override
    public void onBackPressed() {
        // Back is handed to AppUtils.confirmExit instead of the default finish.
        AppUtils.confirmExit(context, activity);
    }

    // == Other functions to handle standard android lifecyle events ==
    //
    @Override
    public void onResume() {
        // Fields are refilled only when empty, so text the user typed before leaving the screen is
        // kept.
        super.onResume();
        // Re-fill email and/or password from the saved values if they are empty:
        if (_et_email.getText().toString().equals("")) {
            if (!AppState.getInstance().settings.savedEmail.equals("")) {
                _et_email.setText(AppState.getInstance().settings.savedEmail);
            }
        }
        if (_et_password.getText().toString().equals("")) {
            if (!AppState.getInstance().settings.savedPassword.equals("")) {
                _et_password.setText(AppState.getInstance().settings.savedPassword);
            }
        }
        // Re-enabling here undoes the disabling done when a request started, in case the screen
        // was left before a reply enabled them again.
        _button_login.setEnabled(true);
        _tv_retrievepassword.setEnabled(true);
    }

    @Override
    public void onPause() {
        super.onPause();
        hideLoadingView(mLoadingView, "LoginActivity");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        hideLoadingView(mLoadingView, "LoginActivity");
    }

    // == Other functions ==
    //
    // Launch the Signup activity:
    private void startSignup() {
        // Unlike login, signup has no offline path: without a network it returns without opening
        // anything.
        AppUtils.checkNetwork(context);
        if (!AppUtils.isOnline(context)) {
            return;
        }
        Intent signupActivity = new Intent(getApplicationContext(), SignupActivity.class);
        // Request code 0 is the one onActivityResult checks; this screen is then finished, so
        // signup replaces it on the back stack.
        startActivityForResult(signupActivity, 0);
        hideLoadingView(mLoadingView, "LoginActivity");
        finish();
    }

    // Start the Main activity:
    private void startMain() {
        // Finishing after the start removes the login screen, so back from MainActivity does not
        // return here.
        Intent mainIntent = new Intent(this, MainActivity.class);
        hideLoadingView(mLoadingView, "LoginActivity");
        this.startActivity(mainIntent);
        finish();
    }

    /**
     * Only request code 0 with RESULT_OK is handled, and the fields are filled from the saved
     * settings, not from the returned intent.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // == Handle when we get back from the Signup Activity ==
        if ((requestCode == 0) && (resultCode == Activity.RESULT_OK)) {
            // Set the email and password we received from the SignupActivity:
            _et_email.setText(AppState.getInstance().settings.savedEmail);
            _et_password.setText(AppState.getInstance().settings.savedPassword);
        }
    }

    // Connect to server for initial logon:
    private void attemptLogin() {
        // Three outcomes: offline with saved credentials shows a dialog whose Go button logs in
        // anyway; offline without them shows a notice only; online, the form is validated and the
        // login request is sent.
        AppUtils.checkNetwork(context);
        String email; // EditText values to analyze
        String password; // EditText values to analyze
        if (!AppState.getInstance().connected) {
            // If we have saved email and password, allow to proceed in "blind" login mode
            if (!AppState.getInstance().settings.savedEmail.equals("") && !AppState.getInstance().settings.savedPassword.equals("")) {
                // Present info dialog:
                new MaterialDialog.Builder(activity)
                        .title(context.getResources().getString(R.string.hasinternet_title))
                        .content(context.getString(R.string.hasinternet_message))
                        .cancelable(false)
                        .onPositive(this::onInternetDialogGo)
                        .positiveText(context.getString(R.string.word_go))
                        .autoDismiss(false)
                        .build()
                        .show();
            } else {
                // Without saved credentials no blind login is possible, so the OK button only
                // dismisses the notice.
                new MaterialDialog.Builder(activity)
                        .title(context.getResources().getString(R.string.hasnointernet_title))
                        .content(context.getString(R.string.hasnointernet_message))
                        .cancelable(false)
                        .onPositive(LoginActivity::dismissDialog)
                        .positiveText(context.getString(R.string.word_ok))
                        .autoDismiss(false)
                        .build()
                        .show();
            }
        } else { // If we have internet
            // Passing true suppresses the general failure message, since the field errors set by
            // validateLoginForm already explain the problem.
            if (!validateLoginForm()) {
                onLoginFailed(true);
                return;
            }
            // The button stays disabled until a reply, a failure or onResume enables it again,
            // which blocks repeated taps.
            _button_login.setEnabled(false);
            email = _et_email.getText().toString();
            password = _et_password.getText().toString();
            callLogin(email, password);
        }
    }

    // Click on InternetDialog "Go" Button:
    private void onInternetDialogGo(MaterialDialog dialog, @SuppressWarnings("unused") DialogAction which) {
        // The dialog was built with autoDismiss(false), so it is closed here by hand. The login
        // then uses the field contents without validateLoginForm, so blind mode skips the format
        // checks.
        dialog.dismiss();
        String email = _et_email.getText().toString();
        String password = _et_password.getText().toString();
        callLogin(email, password);
    }

    // Clicking on the Dialogs "OK" button just dismisses them:
    private static void dismissDialog(MaterialDialog dialog, @SuppressWarnings("unused") DialogAction which) {
        dialog.dismiss();
    }

    /**
     * Both fields are checked even when the email fails, so both errors can show at once. Example:
     * with a valid email, the password abc fails because it has 3 characters, while abcd passes.
     */
    private boolean validateLoginForm() {
        boolean valid = true;
        String email = _et_email.getText().toString();
        String password = _et_password.getText().toString();
        if (email.isEmpty() || !Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            _et_email.setError(getString(R.string.login_error_email));
            valid = false;
        } else {
            _et_email.setError(null);
        }
        if (password.isEmpty() || password.length() < 4) {
            _et_password.setError(getString(R.string.login_error_password));
            valid = false;
        } else {
            _et_password.setError(null);
        }
        return valid;
    }

    /**
     * A non-null oUser in the reply marks success. The typed password is copied into
     * signup_password before saveUser, so the stored user carries it; applyMainObject runs whether
     * or not a user came back.
     */
    private void onLoginResponse(ResultHolder result) {
        MainObject mainObject = result.getMainObject();
        User userTemp = mainObject.oUser;
        if (userTemp != null) {
            userTemp.signup_password = _et_password.getText().toString();
            AppUtils.saveUser(activity, userTemp);
            if (AppUtils.logLevel >= 2) {
                AppUtils.log(context, 1, "LoginActivity - userTemp : \n" + userTemp.ToString(), false);
            }
        }
        AppUtils.hideLoading(context, activity, mLoadingView, true);
        AppUtils.applyMainObject(context, activity, mainObject);
        _button_login.setEnabled(true);
        _tv_retrievepassword.setEnabled(true);
        if (userTemp != null) {
            startMain();
        } else { // The login failed
            AppUtils.log(context, 1, getString(R.string.login_onLoginFailed), true);
        }
    }

    /**
     * The flag is named success but only controls the message: true hides it, false logs the login
     * failure text. The validation and JSON error paths, and a failed response check, pass true.
     */
    private void onLoginFailed(Boolean success) {
        AppUtils.hideLoading(context, activity, mLoadingView, true);
        if (!success) {
            AppUtils.log(context, 1, getString(R.string.login_onLoginFailed), true);
        }
        _button_login.setEnabled(true);
        _tv_retrievepassword.setEnabled(true);
    }

    private void callLogin(String emailAddress, String password) {
        // Set before the request so onServerResponse picks the login failure message and handler
        // for its reply.
        callType = 0;
        try {
            AppUtils.showLoading(context, activity, mLoadingView, getString(R.string.login_doCallLogin_start));
            JSONObject params = AppUtils.createParams(context);
            params.remove("iLoggedUserId");
            params.put("mMail", emailAddress);
            params.put("pPassword", password);
            params.put("bLog_in", 1);
            params.put("sAndroidFCM", AppState.getInstance().settings.fcmToken);
            JSONObject headers = AppUtils.createHeaders(context);
            // The tag doCallLogin is what onServerResponse switches on; the failure path uses
            // LoginFailureCallback, whose Boolean reaches onLoginFailed.
            AppUtils.sendRequest(context, activity, "doCallLogin", null,"module/community/actionLogin.json", params, headers, Request.Priority.HIGH, "LoginActivity", new ServerResponseCallback(), new LoginFailureCallback());
        } catch (JSONException e) {
            // A JSON error ends the attempt with the loading view hidden and no extra message,
            // since true suppresses it.
            AppUtils.log(context, 4, "LoginActivity - Error in doCallLogin() : " + e.getMessage(), false);
            onLoginFailed(true);
        }
    }

    // Request an email with info on how to recovery the password:
    private void retrievePassword() {
        // Recovery needs a network and a valid email only; the password field is not checked, and
        // there is no offline mode.
        AppUtils.checkNetwork(context);
        if (!AppUtils.isOnline(context)) {
            return;
        }
        if (!validateEmail()) {
            onRetrievePasswordFailed(true);
            return;
        }
        // Only the recovery link is disabled while this request runs; the reply or a failure
        // enables it again.
        _tv_retrievepassword.setEnabled(false);
        String email = _et_email.getText().toString();
        callRetrievePassword(email);
    }

    /**
     * Same email rule as validateLoginForm, without the password check.
     */
    private boolean validateEmail() {
        boolean valid = true;
        String email = _et_email.getText().toString();
        if (email.isEmpty() || !Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            _et_email.setError(getString(R.string.login_error_email));
            valid = false;
        } else {
            _et_email.setError(null);
        }
        return valid;
    }

    private void onRecoveryMailSent() {
        AppUtils.log(context, 1, context.getResources().getString(R.string.recovery_mail_sent), true);
        AppUtils.hideLoading(context, activity, mLoadingView, true);
        _button_login.setEnabled(true);
        _tv_retrievepassword.setEnabled(true);
    }

    private void onRetrievePasswordFailed(Boolean success) {
        AppUtils.hideLoading(context, activity, mLoadingView, true);
        if (!success) {
            AppUtils.log(context, 1, getString(R.string.login_onForgetFailed), true);
        }
        _button_login.setEnabled(true);
        _tv_retrievepassword.setEnabled(true);
    }

    // Attempt to retrieve password through a recovery email:
    private void callRetrievePassword(String emailAddress) {
        // Set before the request so its reply is treated as a recovery call. The tag equals the
        // endpoint path without .json, and that exact text must match the case in
        // onServerResponse.
        callType = 1;
        try {
            AppUtils.showLoading(context, activity, mLoadingView, getString(R.string.login_doCallRetrievePassword_start));
            JSONObject params = AppUtils.createParams(context);
            params.put("mMail", emailAddress);
            params.put("bForget_password", true);
            params.put("bForceSendMail", true);
            JSONObject headers = AppUtils.createHeaders(context);
            AppUtils.sendRequest(context, activity, "module/community/actionForgetPassword", null, "module/community/actionForgetPassword.json", params, headers, Request.Priority.HIGH, "LoginActivity", new ServerResponseCallback(), new RetrievePasswordFailureCallback());
        } catch (JSONException e) {
            AppUtils.log(context, 4, "LoginActivity - Error in callRetrievePassword() : " + e.getMessage(), false);
            onRetrievePasswordFailed(true);
        }
    }

    /**
     * Serves both requests. AppUtils.checkResponse receives the failure message picked by callType
     * and returns true for an accepted reply; on failure the matching handler is called with true
     * so its own message is not shown again. Accepted replies are dispatched by request tag, and a
     * tag with no case is ignored.
     */
    public void onServerResponse(ResultHolder result) {
        // Check if all API calls happen, or return if it fails:
        String message = "";
        if (callType == 0) {
            message = getString(R.string.login_onLoginFailed);
        } else if (callType == 1) {
            message = getString(R.string.login_onForgetFailed);
        }
        boolean failed = !AppUtils.checkResponse(context, activity, mLoadingView, result, message);
        if (failed) {
            _button_login.setEnabled(true);
            _tv_retrievepassword.setEnabled(true);
            if(callType == 0){
                onLoginFailed(true);
            } else if(callType == 1){
                onRetrievePasswordFailed(true);
            }
            return;
        }
        switch (result.getText()) {
            case "doCallLogin":
                onLoginResponse(result);
                break;
            case "module/community/actionForgetPassword":
                onRecoveryMailSent();
                break;
        }
    }

    /**
     * call only delegates to execute, which casts the stored result to ResultHolder and hands it
     * to onServerResponse; as an inner class it reaches the activity's methods directly.
     */
    class ServerResponseCallback extends ResultTask {

        @Override
        public Object call() throws Exception {
            return execute();
        }

        @Override
        public Void execute() {
            ResultHolder result = (ResultHolder) getResult();
            onServerResponse(result);
            return null;
        }
    }

    /** Failure callback of the login call **/
    class LoginFailureCallback extends ResultTask {

        @Override
        public Object call() throws Exception {
            return execute();
        }

        @Override
        public Void execute() {
            // The failure result is cast to Boolean and passed on as the flag that hides or shows
            // the failure message.
            Boolean result = (Boolean) getResult();
            onLoginFailed(result);
            return null;
        }
    }

    /**
     * Mirrors LoginFailureCallback for the recovery request, forwarding its Boolean result to
     * onRetrievePasswordFailed.
     */
    class RetrievePasswordFailureCallback extends ResultTask {

        @Override
        public Object call() throws Exception {
            return execute();
        }

        @Override
        public Void execute() {
            Boolean result = (Boolean) getResult();
            onRetrievePasswordFailed(result);
            return null;
        }
    }
}

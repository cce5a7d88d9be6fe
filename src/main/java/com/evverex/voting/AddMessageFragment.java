package com.evverex.voting;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.android.volley.Request;
import com.evverex.voting.Core.AppUtils;
import com.evverex.voting.Core.ResultHolder;
import com.evverex.voting.Core.ResultTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Form for posting a title and a description. It submits them to the API and pops back to the
 * previous screen once the add call succeeds.
 */
public class AddMessageFragment extends Fragment {
    @BindView(R.id.title)                                                                           EditText _title;
    @BindView(R.id.description)                                                                     EditText _description;
    @BindView(R.id.button_add_message)                                                              Button _button_add_message;

    private Context context;
    private Activity activity;
    private View rootView;

    private int attemptCount = 0;

    /**
     * Create an instance of the Fragment
     */
    public static AddMessageFragment newInstance() {
        // Resets the shared navigation position to 0 every time an instance is created, before the
        // fragment is attached.
        AppState.getInstance().settings.position = 0;
        return new AddMessageFragment();
    }

    @Override
    @SuppressLint("SetTextI18n")
    public View onCreateView(LayoutInflater inflater, ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Context and activity are cached here and used later by the click handlers and API
        // callbacks, so they hold the values from the latest view creation.
        context = getContext();
        activity = getActivity();
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_addmessage, container, false);
        // Must run before the listeners below, since binding is what fills the annotated view
        // fields.
        ButterKnife.bind(this, view);
        rootView = view;
        _button_add_message.setOnClickListener(this::onSubmitClick);
        _title.setOnClickListener(this::onTitleClick);
        _description.setOnClickListener(this::onDescriptionClick);
        // Without this, onCreateOptionsMenu is not called for this fragment.
        setHasOptionsMenu(true);
        return view;
    }

    private void onSubmitClick(View view) {
        submit();
    }

    private void onTitleClick(View view) { AppUtils.showKeyboard(context, view); }

    private void onDescriptionClick(View view) { AppUtils.showKeyboard(context, view); }

    /**
     * Initalize the View's components
     */
    @Override
    public void onStart() {
        super.onStart();
        AppState.getInstance().fragmentStarted = true;
        prepare();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        activity.getMenuInflater().inflate(R.menu.activity_main_menu_toolbar_empty, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * Submit the message form
     */
    private void submit() {
        // Counted as user activity before validation, so a rejected submit still registers.
        AppUtils.registerInteraction(context);

        if (!validateFields()) {
            // Passing true hides any progress without logging the fill-all-fields message; the
            // per-field errors from validateFields are the only feedback.
            onSubmitFinished(true);
            return;
        }

        // Disable the add button
        _button_add_message.setEnabled(false);

        // Close keyboard
        String title = _title.getText().toString();
        String description = _description.getText().toString();

        AppUtils.hideKeyboard(context, _title);
        AppUtils.hideKeyboard(context, _description);

        // The button was disabled above; onSubmitFinished enables it again after a failure.
        sendMessage(title, description);
    }

    /**
     * Validates fields and sets an error on each empty one
     * @return valid or not
     */
    private boolean validateFields() {
        // Both fields are checked on every call rather than stopping at the first empty one, so
        // each empty field gets its own error and a filled one has its error cleared.
        // Whitespace-only text counts as filled.
        String title = _title.getText().toString();
        String description = _description.getText().toString();
        boolean valid = true;

        if (title.isEmpty()) {
            _title.setError(getString(R.string.login_error_email));
            valid = false;
        } else {
            _title.setError(null);
        }

        if (description.isEmpty()) {
            _description.setError(getString(R.string.login_error_password));
            valid = false;
        } else {
            _description.setError(null);
        }

        return valid;
    }

    /**
     * Runs only after a response named doCallAddMessage passes checkResponse. It logs success,
     * hides the progress and returns to the list.
     */
    private void onSendSuccess() {
        // Show success
        AppUtils.log(context, 1, getString(R.string.custom_onAddMessageSend), true);

        AppUtils.hideLoading(context, activity, rootView, true);

        // Reload, get back to list
        MainActivity.popBackStack((FragmentActivity) activity);
    }

    /**
     * Hides the progress and shows an error when res is false
     * @param res: false if an error occurred during the process
     */
    private void onSubmitFinished(Boolean res) {
        // A reply that comes after the fragment has left its activity is dropped.
        if (getActivity() == null) return;
        // Progress is hidden and the add button enabled for either outcome; the error message is
        // logged only when res is false.
        AppUtils.hideLoading(context, activity, rootView, true);
        _button_add_message.setEnabled(true);

        if(Boolean.FALSE.equals(res)) AppUtils.log(context, 1, getString(R.string.error_fill_all_fields), true);
    }

    /**
     * Completion callback handed to sendRequest. Its result is cast to Boolean, so the task must
     * deliver a Boolean or null, never another type.
     */
    class SubmitResultCallback extends ResultTask {
        @Override
        public Object call() throws Exception {
            return execute();
        }

        @Nullable
        @Override
        public Void execute() {
            Boolean res = (Boolean) getResult();
            onSubmitFinished(res);
            return null;
        }
    }

    /**
     * Response callback handed to sendRequest. Its result must be a ResultHolder.
     */
    class SubmitResponseCallback extends ResultTask {
        @Override
        public Object call() throws Exception {
            return execute();
        }

        @Nullable
        @Override
        public Void execute() {
            ResultHolder response = (ResultHolder) getResult();
            onResponse(response);
            return null;
        }
    }

    private void prepare() {
    }

    /**
     * Send the message to the API
     */
    private void sendMessage(String title, String description) {
        // Reset before every send, so onResponse always treats the reply as the first attempt.
        attemptCount = 0;

        try {
            String sUrl = "add/faq.json";
            // Initialize Progress Dialog
            AppUtils.showLoading(context, activity, rootView, "");

            // Create input parameters
            JSONObject json = AppUtils.createParams(context);

            // The fields are nested under value and then en and merged into the base params, e.g.
            // {"value":{"en":{"lang":"en","title":"...","description":"...",...}}}.
            JSONObject valueJson = new JSONObject();
            JSONObject enJson = new JSONObject();

            enJson.put("lang", "en");
            enJson.put("title", title);
            enJson.put("description", description);
            enJson.put("bAdd_faq", true);
            enJson.put("ref_table", "_md_lrg_lab");
            // ref_id is sent as the string "7", not as a number.
            enJson.put("ref_id", "7");

            valueJson.put("en", enJson);

            json.put("value", valueJson);

            // Create headers
            JSONObject jsonHeaders = AppUtils.createHeaders(context);

            // Execute the API call
            AppUtils.sendRequest(context, activity, "doCallAddMessage", null, sUrl, json, jsonHeaders, Request.Priority.HIGH,
                    "AddMessageFragment", new SubmitResponseCallback(), new SubmitResultCallback());
        } catch (JSONException e) {
            // No request was sent, so the progress shown above has to be hidden and the button
            // enabled here (onSubmitFinished, which logs nothing for true) or they would stay.
            AppUtils.log(context, 4, "AddMessageFragment - Error in doCallAddMessage() : " + e.getMessage(), false);
            onSubmitFinished(true);
        }
    }

    /**
     * Callback for the API response
     * @param response: JSON response received from the API call
     */
    public void onResponse(ResultHolder response) {
        // A reply that comes after the fragment has left its activity is dropped.
        if (getActivity() == null) return;
        // While attemptCount is 0, checkResponse receives the failure text; after that it receives
        // an empty message.
        String sMessage = (attemptCount == 0) ? getString(R.string.custom_onGetFolderListFailed) : "";
        if(!AppUtils.checkResponse(context, activity, rootView, response, sMessage )) {
            if(attemptCount == 0) {
                // Hides the progress without adding the fill-all-fields log, since checkResponse
                // was already given the failure text.
                onSubmitFinished(true);
            }
            return;
        } else {
            // Pass the response to the API class to handle it
            ApiRequests.processMainObject(response.getMainObject(), context, false);

            // Only handle the response of the expected call
            if("doCallAddMessage".equals(response.getText())){ onSendSuccess(); }
        }
    }
}

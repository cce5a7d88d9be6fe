/*
 * Fragment that shows the current user's profile and refreshes it from the server. onCreateView
 * inflates the layout, binds the views through ButterKnife and wires the swipe-to-refresh control.
 * onStart and each swipe call loadProfile, which shows a loading view and sends a request tagged
 * "doCallGetProfil" with two callbacks. ResponseTask hands the reply to handleResponse, and
 * BooleanResultTask hands a success flag to handleLoadResult. handleResponse checks the reply,
 * passes it to ApiRequests.processMainObject and, for the profile tag, applyProfile sets the
 * title, saves the user, shows the pseudo and hides the loading view. State is shared through the
 * AppState singleton and the requestStage field.
 */
package com.evverex.voting;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.android.volley.Request;
import com.evverex.voting.Core.AppUtils;
import com.evverex.voting.Core.ResultHolder;
import com.evverex.voting.Core.ResultTask;
import com.evverex.voting.Json.MainObject;
import com.evverex.voting.Json.User;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayout;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection;

import java.util.Objects;

import org.json.JSONObject;

public class ProfilFragment extends Fragment {

    @BindView(R.id.sr_content)
    SwipyRefreshLayout _sr_content;
    @BindView(R.id.scrollView)
    ScrollView _scrollView;
    @BindView(R.id.image_logo)
    ImageView _image_logo;
    @BindView(R.id.text_pseudo)
    TextView _text_pseudo;

    /**
     * Context and activity are kept in fields because the request callbacks run after onCreateView
     * and use them.
     */
    private Context context;
    private Activity activity;

    private View rootView;


    //region Construction
    public static ProfilFragment newInstance() {
        // Creating the fragment resets the shared pendingCount in the app settings to 0.
        AppState.getInstance().settings.pendingCount = 0;
        return new ProfilFragment();
    }
    //endregion


    @SuppressLint("SetTextI18n")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        context = getContext();
        activity = getActivity();

        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_profil, container, false);

        // On démarre ButterKnife avec cette nouvelle vue (activity)
        ButterKnife.bind(this, view);
        rootView = view;

        // The swipe direction passed to the listener is ignored; both directions trigger the same
        // reload.
        _sr_content.setOnRefreshListener(this::refreshProfile);
        _sr_content.setColorSchemeColors(ContextCompat.getColor(context, AppUtils.getThemeColor()));

        // Without this the fragment's onCreateOptionsMenu is not called.
        setHasOptionsMenu(true);

        return view;
    }

    /**
     * When offline the spinner is stopped at once and no request is sent.
     */
    private void refreshProfile(SwipyRefreshLayoutDirection swipyRefreshLayoutDirection) {
        AppUtils.checkNetwork(context);
        if (!AppUtils.isOnline(context)) {
            _sr_content.setRefreshing(false);
            return;
        }

        loadProfile();
        // The swipe spinner stops as soon as the request is sent; the loading view shown by
        // loadProfile covers the wait for the reply.
        _sr_content.setRefreshing(false);
    }

    //region Override
    @Override
    public void onStart() {
        super.onStart();
        AppState.getInstance().appStarted = true;
        loadProfile();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

        // Inflated with the activity's menu inflater rather than the one passed in.
        activity.getMenuInflater().inflate(R.menu.activity_main_menu_toolbar_empty, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    private void displayPseudo() {
        // The pseudo shown is the sessionId from the app settings.
        _text_pseudo.setText(AppState.getInstance().settings.sessionId);
    }
    //endregion

    //region Load
    private void applyProfile(final ResultHolder resultHolder) {
        final MainObject mainObject = resultHolder.getMainObject();

        // handleResponse has already dropped a reply for a fragment that left its activity.
        Objects.requireNonNull(this.getActivity()).setTitle(mainObject.sTitle);

        //region userTemp
        User userTemp = mainObject.oUser;
        if (userTemp != null) {
            // The stored apiKey is copied into signup_password before the user is saved.
            userTemp.signup_password = AppState.getInstance().settings.apiKey;

            AppUtils.saveUser(activity, userTemp);

            // This detail is logged only when logLevel is at least 2.
            if (AppUtils.logLevel >= 2)
                AppUtils.log(context, 1, "ProfilFragment - userTemp : \n" + userTemp.ToString(), false);
        }
        //endregion userTemp

        displayPseudo();

        //region Affichage/masquage des contrôles
        AppUtils.hideLoading(context, activity, rootView, true);
        //endregion

        AppUtils.applyMainObject(context, activity, mainObject);
    }

    /**
     * Hides the loading view on every call and logs the failure string only when success is false.
     */
    private void handleLoadResult(Boolean success) {
        // A reply that comes after the fragment has left its activity is dropped.
        if (getActivity() == null) return;
        //region Affichage/masquage des contrôles
        AppUtils.hideLoading(context, activity, rootView, true);
        //endregion

        if (!success) {
            AppUtils.log(context, 1, getString(R.string.custom_onGetFolderListFailed), true);
        }
    }
    //endregion

    //region Events
    class ResponseTask extends ResultTask {
        /**
         * call delegates to execute, so either entry point runs the same handler.
         */
        @Override public Object call() throws Exception {
            return execute();
        }

        @Override
        public Void execute() {

            // The result is cast to ResultHolder; any other type throws ClassCastException here.
            ResultHolder resultHolder = (ResultHolder) getResult();

            handleResponse(resultHolder);
            return null;
        }
    }

    class BooleanResultTask extends ResultTask {
        @Override public Object call() throws Exception {
            return execute();
        }

        @Override
        public Void execute() {
            // The result is cast to Boolean; any other type throws ClassCastException here.
            Boolean success = (Boolean) getResult();

            handleLoadResult(success);
            return null;
        }
    }

    /**
     * Picks the error text used in handleResponse; only 0 is ever assigned in this class.
     */
    private int requestStage = 0;

    private void loadProfile() {
        requestStage = 0;

        String urlPath;
        try {
            //region Affichage/masquage des contrôles
            AppUtils.showLoading(context, activity, rootView, "");
            //endregion

            JSONObject jsonHeaders = AppUtils.createHeaders(this.context);
            JSONObject json = AppUtils.createParams(this.context);

            // For example, a lastUpdateTime of 1500 gives the path "get/user/1500.json".
            urlPath = "get/user/" + AppState.getInstance().settings.lastUpdateTime + ".json";

            // The "doCallGetProfil" tag comes back in resultHolder.getText(), which is how
            // handleResponse decides to apply the profile.
            AppUtils.sendRequest(context, activity, "doCallGetProfil", null, urlPath, json, jsonHeaders, Request.Priority.HIGH, "ProfilActivity", new ResponseTask(), new BooleanResultTask());

        } catch (Exception ex) {
            // If building or sending the request throws, the loading view is hidden so it does not
            // stay on screen.
            AppUtils.log(context, 4, "ProfilFragment - Error in doCallGetProfil() : " + ex.getMessage(), false);

            //region Affichage/masquage des contrôles
            AppUtils.hideLoading(context, activity, rootView, true);
            //endregion
        }
    }

    public void handleResponse(final ResultHolder resultHolder) {
        // A reply that comes after the fragment has left its activity is dropped.
        if (getActivity() == null) return;
        // At stage 0 a failed check shows the folder-list failure string; otherwise the text is
        // empty.
        String errorMessage = requestStage == 0 ? getString(R.string.custom_onGetFolderListFailed) : "";

        if (!AppUtils.checkResponse(context, activity, rootView, resultHolder, errorMessage)) {
            if (requestStage == 0) {
                // Passing true only hides the loading view, so the error already reported by
                // checkResponse is not logged a second time.
                handleLoadResult(true);
            }
            return;
        }

        MainObject mainObject = resultHolder.getMainObject();

        // Every checked reply is processed, whatever its tag.
        ApiRequests.processMainObject(mainObject, context, false);

        if ("doCallGetProfil".equals(resultHolder.getText())) {
            applyProfile(resultHolder);
        }
    }
    //endregion

}

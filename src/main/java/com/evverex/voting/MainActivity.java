/*
 * Hosts the main screen: a drawer menu, a bottom navigation bar and the fl_content frame, whose
 * fragments showFragment swaps and pushes on the back stack. The drawer and bottom bar handlers
 * call AppUtils.flushStorage before switching screens. The loggingOut flag is shared state: once
 * logout starts, back presses and both handlers do nothing until onLogOutFailed clears it or the
 * activity finishes. Logout runs from the confirm dialog to requestLogout and callLogOutApi, and
 * the reply comes back through LogOutResponseTask or LogOutFailureTask. It ends in onLogOutSuccess
 * or onLogOutFailed.
 */
package com.evverex.voting;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.design.widget.BottomNavigationView;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.android.volley.Request;
import com.ittianyu.bottomnavigationviewex.BottomNavigationViewEx;
import com.evverex.voting.Core.CustomAppCompatActivity;
import com.evverex.voting.Core.AppUtils;
import com.evverex.voting.Core.ResultHolder;
import com.evverex.voting.Core.ResultTask;
import com.evverex.voting.Login.LoginActivity;
import com.ncapdevi.fragnav.FragNavController;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends CustomAppCompatActivity implements NavigationView.OnNavigationItemSelectedListener, FragNavController.b {

    @BindView(R.id.nav_view)                        NavigationView _nav_view;
    @BindView(R.id.bnb_navigation)                  BottomNavigationViewEx _bnb_navigation;
    @BindView(R.id.debug_floating_action_button)    FloatingActionButton _debug_floatingActionButton;
    /**
     * The window's own content container rather than a view of activity_main; it is the view
     * handed to AppUtils.showLoading and hideLoading.
     */
    @BindView(android.R.id.content)                 View mLoadingView;

    private Context appContext;
    private Activity activity;
    private Toolbar toolbar;

    private boolean loggingOut = false;
    private boolean loadingVisible = false;
    /**
     * Set only when onCreate shows home directly; while it is false, onSaveInstanceState skips the
     * superclass save.
     */
    private boolean initialized = false;

    @Override
    @SuppressLint("RestrictedApi")
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        appContext = getBaseContext();
        activity = this;

        // The layout must be in place before ButterKnife.bind, whose required lookups throw when a
        // bound id is absent.
        AppUtils.setContentLayout(activity, R.layout.activity_main);
        ButterKnife.bind(this);

        // Transition animation
        if (AppState.getInstance().settings.animationsEnabled == true) {
            overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        }

        FragNavController.a fragNavController = FragNavController.a(savedInstanceState, getSupportFragmentManager(), R.id.fl_content);
        List<Fragment> fragments = new ArrayList<>(5);

        // The five fragments are listed in the same order as the bottom bar cases navigation_1 to
        // navigation_5.
        fragments.add(HomeFragment.newInstance());
        fragments.add(CustomFragment.newInstance("Agenda", -1));
        fragments.add(CustomFragment.newInstance("Speakers", -1));
        fragments.add(CustomFragment.newInstance("Messages", -1));
        fragments.add(ProfilFragment.newInstance());
        fragNavController.a(fragments);
        fragNavController.a(this, fragments.size());

        // All bottom bar setup shares one try block: if an earlier call throws, the later ones are
        // skipped, the item listener included, and only a log entry remains.
        try {
            _bnb_navigation.b(false);
            _bnb_navigation.c(false);
            _bnb_navigation.a(false);
            _bnb_navigation.a(30f, 30f);
            _bnb_navigation.d(BottomNavigationViewEx.a(this, 46f));
            _bnb_navigation.setOnNavigationItemSelectedListener(navListener);
        } catch (Exception e) {
            AppUtils.log(appContext, 4, "MainActivity - Error in onCreate() [_bnb_navigation] : " + e.getMessage(), false);
        }

        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        // The toggle ties the drawer to the toolbar's navigation button; syncState makes its icon
        // match the drawer's current open or closed state.
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        toggle.syncState();
        _nav_view.setNavigationItemSelectedListener(this);

        AppState.getInstance().active = true;

        AppState.getInstance().settings.pendingCount = 0;
        // Both greetings start with the welcome-back string; the debug one puts a space before the
        // session id and appends the admin string, while the other joins them without a space.
        if (AppState.getInstance().settings.debugMode) {
            AppUtils.log(appContext, 1, getString(R.string.utils_welcomeback) + " " + AppState.getInstance().settings.sessionId + getString(R.string.utils_admin), true);
        } else {
            AppUtils.log(appContext, 1, getString(R.string.utils_welcomeback) + AppState.getInstance().settings.sessionId, true);
        }

        // Show appStarted or home
        if (AppState.getInstance().settings.appStarted) {
            AppUtils.openStartup(appContext, MainActivity.this);
        } else {
            // Default, show home fragment
            showHome();
            initialized = true;
        }
    }

    @SuppressLint("MissingSuperCall")
    @Override
    protected void onSaveInstanceState(Bundle bundle) {
        // This fixed entry is written on every save, even when the superclass save below is
        // skipped, so the bundle always holds at least this one entry.
        bundle.putString("WORKAROUND_FOR_BUG_19917_KEY", "WORKAROUND_FOR_BUG_19917_VALUE");
        if (initialized == true) {
            super.onSaveInstanceState(bundle);
        }
    }

    @Override
    public void onBackPressed() {

        // Back does nothing while a logout is pending.
        if (loggingOut == true) {
            return;
        }

        // An open drawer is closed first, and that press ends there.
        AppUtils.flushStorage(appContext);
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
            return;
        }

        // showFragment stacks every switch, the first Home included, so back normally returns to
        // the previous screen. This home check applies only when nothing but that first screen is
        // stacked: popping it would leave an empty screen.
        if (getSupportFragmentManager().getBackStackEntryCount() <= 1) {
            // The tag is the one showHome uses. If that fragment exists but is hidden, home is
            // shown again, which adds a new back stack entry; if it is absent or already visible,
            // the exit confirmation is shown.
            HomeFragment f = (HomeFragment) getSupportFragmentManager().findFragmentByTag("HomeFragment");
            if ((f != null) && (!f.isVisible())) {
                showHome();
            } else {
                AppUtils.confirmExit(appContext, activity);
            }
        } else {
            // With two or more entries, back pops one and the fragment manager restores the screen
            // before it; the pop runs asynchronously.
            getSupportFragmentManager().popBackStack();
        }
    }

    // Implement NavigationView handler
    @SuppressWarnings("StatementWithEmptyBody")
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {

        // While logout is pending the item is reported as handled, but nothing changes and the
        // drawer stays open.
        if (loggingOut == true) {
            return true;
        }

        // Handle navigation view item clicks here
        int id = item.getItemId();

        if (id == R.id.nav_home) {
            AppUtils.flushStorage(appContext);
            showHome();
        } else if (id == R.id.nav_settings) {
            AppUtils.flushStorage(appContext);
            showSettings();
        } else if (id == R.id.nav_disconnect) {
            // Logout does not start here: only the lambda given with the yes label calls
            // onLogoutConfirmed, and so requestLogout.
            AppUtils.flushStorage(appContext);
            ((com.a.a.c) ((com.a.a.c) new com.a.a.c(MainActivity.this)
                    .c(AppUtils.getThemeColor())
                    .a(AppUtils.getThemeColor())
                    .b(appContext.getResources().getString(R.string.logout_title))
                    .a((CharSequence) appContext.getResources().getString(R.string.logout_message)))
                    .a(true))
                    .a(appContext.getString(R.string.word_no))
                    .a(appContext.getString(R.string.word_yes), view -> onLogoutConfirmed((View) view)).b();
        }

        // Close the drawer
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        // Reached for every item, unknown ids included, so outside a pending logout the drawer
        // closes on any selection.
        drawer.closeDrawer(GravityCompat.START);

        return true;
    }

    /**
     * The clicked view is not used.
     */
    private void onLogoutConfirmed(View v) {
        requestLogout();
    }

    @Override
    public void onPause() {
        super.onPause();

        // On pause, and again on destroy, the overlay is hidden only while loadingVisible is set.
        if (loadingVisible) {
            hideLoadingView(mLoadingView, "MainActivity");
        }
    }

    @Override
    public void onDestroy() {

        super.onDestroy();

        if (loadingVisible) {
            hideLoadingView(mLoadingView, "MainActivity");
        }
    }

    private void showSettings() {
        toolbar.setTitle(getString(R.string.word_settings));
        showFragment(SettingsFragment.newInstance(), "SettingsFragment");
    }

    private void goToLogin() {

        // Set before leaving and never cleared here, since finish ends this activity; the input
        // handlers ignore anything that arrives meanwhile.
        loggingOut = true;

        AppUtils.flushStorage(appContext);

        // Send back to login activity
        Intent loginActivity = new Intent(MainActivity.this, LoginActivity.class);
        // relog is passed as the string "true", not as a boolean extra.
        loginActivity.putExtra("relog", "true");
        startActivity(loginActivity);
        // finish removes this activity, so back from the login screen does not return here.
        finish();
    }

    private void showHome() {
        setNavBackground(AppUtils.getThemeColor());
        showFragment(new HomeFragment(), "HomeFragment");

        // Item 0 is checked after showFragment, which unchecks items 0 to 2; the other order would
        // leave nothing checked.
        MenuItem menuItem = _nav_view.getMenu().getItem(0);
        menuItem.setChecked(true);
    }

    private void showProfile() {
        setNavBackground(AppUtils.getThemeColor());
        showFragment(new ProfilFragment(), "ProfilFragment");
    }

    // Implement BottomNavigationView handler
    private BottomNavigationView.OnNavigationItemSelectedListener navListener = item -> onBottomNavItemSelected(item);

    private boolean onBottomNavItemSelected(MenuItem item) {
        // Handle navigation view item clicks here
        if (loggingOut) {
            return true;
        }

        // Stays false for ids outside the five cases, so the bar does not select that item.
        boolean result = false;

        switch (item.getItemId()) {
            case R.id.navigation_1: {
                AppUtils.flushStorage(appContext);
                showHome();
                result = true;
                break;
            }
            case R.id.navigation_2: {
                AppUtils.flushStorage(appContext);
                // Agenda, Speakers and Messages all use a new CustomFragment; only the dir
                // argument differs, and the same name also forms the tag.
                showCustomFragment("Agenda", "Agenda", AppUtils.getThemeColor(), new CustomFragment());
                result = true;
                break;
            }
            case R.id.navigation_3: {
                AppUtils.flushStorage(appContext);
                showCustomFragment("Speakers", "Speakers", AppUtils.getThemeColor(), new CustomFragment());
                result = true;
                break;
            }
            case R.id.navigation_4: {
                AppUtils.flushStorage(appContext);
                showCustomFragment("Messages", "Messages", AppUtils.getThemeColor(), new CustomFragment());
                result = true;
                break;
            }
            case R.id.navigation_5: {
                AppUtils.flushStorage(appContext);
                showProfile();
                result = true;
                break;
            }
        }

        return result;
    }

    private void showCustomFragment(String dir, String title, int color, Fragment newFragment) {

        AppUtils.flushStorage(appContext);

        // color is a color resource id, not a color value, because setNavBackground resolves it
        // through getResources().
        setNavBackground(color);

        Bundle args = new Bundle();
        // Arguments are set before showFragment adds the fragment, as the fragment manager
        // requires.
        args.putString("dir", dir);
        newFragment.setArguments(args);

        // For the title Speakers the tag is Fragment_Speakers.
        showFragment(newFragment, "Fragment_" + title);
    }

    private void showFragment(Fragment newFragment, String currentTag) {

        // getItem(0) to getItem(2) require the drawer menu to have at least three items; a shorter
        // menu makes getItem throw.
        MenuItem navItem0 = _nav_view.getMenu().getItem(0);
        navItem0.setChecked(false);

        MenuItem navItem1 = _nav_view.getMenu().getItem(1);
        navItem1.setChecked(false);

        MenuItem navItem2 = _nav_view.getMenu().getItem(2);
        navItem2.setChecked(false);

        AppState.getInstance().settings.pendingCount = 0;

        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        // replace removes whatever fl_content holds, and addToBackStack(null) records an unnamed
        // entry, so each switch adds one entry that back can pop. The commit runs asynchronously
        // and throws if it is made after the state was saved.
        ft.replace(R.id.fl_content, newFragment, currentTag);
        ft.addToBackStack(null);
        ft.commit();
    }

    /**
     * Lets other screens switch fl_content without the drawer updates of showFragment. The entry
     * is named after the tag, and the parent must contain an fl_content container.
     */
    public static void showFragmentFrom(Fragment newFragment, FragmentActivity parentActivity, String currentTag) {

        AppState.getInstance().settings.pendingCount = 0;

        FragmentTransaction ft = parentActivity.getSupportFragmentManager().beginTransaction();
        ft.replace(R.id.fl_content, newFragment, currentTag);
        ft.addToBackStack(currentTag);
        ft.commit();
    }

    public static void popBackStack(FragmentActivity parentActivity) {
        // Asynchronous: the top entry is removed on a later pass of the main thread.
        parentActivity.getSupportFragmentManager().popBackStack();
    }

    private void setNavBackground(int color) {
        // getColor turns the resource id into a color value; the items get the transparent
        // drawable so the bar's color shows behind each of them.
        _bnb_navigation.setBackground(new ColorDrawable(getResources().getColor(color)));
        _bnb_navigation.setItemBackgroundResource(R.drawable.transparent);
    }

    private void requestLogout() {
        // Flush storage
        AppUtils.flushStorage(appContext);
        callLogOutApi();
    }

    private void onLogOutSuccess() {
        AppUtils.log(appContext, 1, getString(R.string.main_onLogOutSuccess), true);
        // Reset app state
        AppState.getInstance().reset();
        // AppState is reset before this call, so LoginActivity starts after the reset.
        goToLogin();
    }

    /**
     * A false argument logs the failure message. In both cases the loading overlay is hidden, and
     * loggingOut is cleared so that the screen takes input again.
     */
    private void onLogOutFailed(Boolean success) {

        AppUtils.hideLoading(appContext, activity, mLoadingView, true);
        loggingOut = false;

        if (!success) {
            // Failed
            AppUtils.log(appContext, 1, getString(R.string.main_onLogOutFailed), true);
        }
    }

    // ---------------------------- API Related -----------------------------

    private void callLogOutApi() {

        // Set before anything else, so input stays blocked for the whole request; only
        // onLogOutFailed clears it.
        loggingOut = true;
        try {

            AppUtils.showLoading(appContext, activity, mLoadingView, getString(R.string.main_doCallLogOut_start));

            JSONObject json = AppUtils.createParams(appContext);
            json.put("bLog_out", true);
            json.put("sAndroidFCM", AppState.getInstance().settings.authToken);

            JSONObject jsonHeaders = AppUtils.createHeaders(appContext);
            // The request name doCallLogOut is the string onApiResponse compares result.getText()
            // with.
            AppUtils.sendRequest(appContext, activity, "doCallLogOut", null, "module/community/actionLogin.json",
                    json, jsonHeaders, Request.Priority.HIGH, "MainActivity", new LogOutResponseTask(), new LogOutFailureTask());

        } catch (JSONException e) {
            AppUtils.log(appContext, 4, "MainActivity - Error in callLogOutApi() : " + e.getMessage(), false);
            // With true, onLogOutFailed only hides the overlay and clears loggingOut, so the JSON
            // error above is the only log entry.
            onLogOutFailed(true);
        }
    }

    public void onApiResponse(ResultHolder result) {

        // checkResponse gets the signup failure string and decides whether the reply is usable; on
        // false only the overlay and the flag are reset here.
        boolean responseOk = AppUtils.checkResponse(appContext, activity, mLoadingView, result, getString(R.string.signup_onSignupFailed));
        if (!responseOk) {
            onLogOutFailed(true);
            return;
        }

        // Replies with any other text are ignored, which leaves loggingOut set.
        if ("doCallLogOut".equals(result.getText())) {
            onLogOutSuccess();
        }
    }

    // Handle API results

    class LogOutResponseTask extends ResultTask {
        @Override
        public Object call() throws Exception {
            // call and execute do the same work; execute casts the task's result to ResultHolder,
            // so a result of another type throws ClassCastException.
            return execute();
        }

        @Override
        public Void execute() {
            onApiResponse((ResultHolder) getResult());
            return null;
        }
    }

    class LogOutFailureTask extends ResultTask {
        @Override
        public Object call() throws Exception {
            return execute();
        }

        @Override
        public Void execute() {
            // The failure result is cast to Boolean and unboxed in onLogOutFailed, so it must be a
            // non-null Boolean.
            onLogOutFailed((Boolean) getResult());
            return null;
        }
    }
}

/*
 * Base activity for the app's screens: it keeps the shared AppState foreground and connectivity
 * flags current across the lifecycle, hands a set of storage and location permissions to a helper
 * when the screen starts, and clears the AppUtils cache when the application reports low memory.
 * onStart builds a new connectivity receiver, onResume registers it and joins the
 * TrimMemoryDispatcher listener list, and onPause undoes both, so both registrations last only
 * while the screen is resumed. Permission results come back through onRequestPermissionsResult and
 * are passed to the helper, and each granted or denied pair reaches handlePermissionResult through
 * the subscription made in onStart.
 */
package com.evverex.voting.Core;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.maxcruz.reactivePermissions.entity.Permission;
import com.evverex.voting.AppState;
import com.evverex.voting.Login.LoginActivity;
import com.evverex.voting.Login.SignupActivity;
import com.evverex.voting.R;
import com.evverex.voting.SplashScreen;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import kotlin.Pair;

/**
 * Base activity : connectivity tracking, trim memory listener and runtime permissions
 */
public class CustomAppCompatActivity extends AppCompatActivity implements TrimMemoryDispatcher.TrimMemoryListener {

    /**
     * Only results carrying this code are forwarded to the helper in onRequestPermissionsResult;
     * results with any other code are ignored here.
     */
    private static final int PERMISSION_REQUEST_CODE = 200;

    /**
     * Built with this activity and the request code above, so its results can be matched in
     * onRequestPermissionsResult.
     */
    private com.maxcruz.reactivePermissions.b permissionHelper = new com.maxcruz.reactivePermissions.b(this, PERMISSION_REQUEST_CODE);

    /**
     * Captured in onCreate and used for receiver registration and logging, so it is null if any of
     * those run before onCreate.
     */
    private Context baseContext;
    @SuppressWarnings("FieldCanBeLocal")
    private Activity activity;
    /**
     * Replaced by a new receiver on every onStart; onResume registers whichever instance is
     * current at that moment.
     */
    private BroadcastReceiver connectivityReceiver = null;

    @Override
    public void releaseMemory() {
        // Runs only while this activity is in the TrimMemoryDispatcher list, which is between
        // onResume and onPause.
        AppUtils.clearCache();
    }

    /**
     * Implementation on lifecycle methods = onCreate(), onStart(), onResume(), onPause(), onDestroy()
     */
    @SuppressLint("CheckResult")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        baseContext = this.getBaseContext();
        activity = this;

        AppState.getInstance().inForeground = true;

    }

    @SuppressLint("CheckResult")
    @Override
    public void onStart() {
        super.onStart();

        AppState.getInstance().inForeground = true;

        // Recomputes the shared connected flag on every broadcast, using the stored base context
        // rather than the context passed to onReceive.
        connectivityReceiver = new BroadcastReceiver(){
            @Override
            public void onReceive(final Context context, final Intent intent) {
                AppState.getInstance().connected = AppUtils.isOnline(baseContext);
            }
        };

        // Splash, login and signup screens stop here, before any permission work, but the receiver
        // above is already built so onResume can still register it.
        if ((this instanceof SplashScreen) || (this instanceof LoginActivity) || (this instanceof SignupActivity))
            return;

        Permission permReadStorage = new Permission(
                android.Manifest.permission.READ_EXTERNAL_STORAGE,
                R.string.rationale_read_external,
                false);
        Permission permWriteStorage = new Permission(
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
                R.string.rationale_write_external,
                false);
        Permission permFineLocation = new Permission(
                android.Manifest.permission.ACCESS_FINE_LOCATION,
                R.string.rationale_location,
                false);
        Permission permCoarseLocation = new Permission(
                android.Manifest.permission.ACCESS_COARSE_LOCATION,
                R.string.rationale_location,
                false);

        ArrayList<Permission> perms = new ArrayList<>();
        perms.add(permReadStorage);
        perms.add(permWriteStorage);
        perms.add(permFineLocation);
        perms.add(permCoarseLocation);

        // One counter is shared by every callback from this onStart; each result adds one, and it
        // is not read anywhere in this class.
        final AtomicInteger processedRequests = new AtomicInteger();

        // Each Pair passed to the lambda carries a permission name and whether it was granted.
        permissionHelper.a()
                .a(
                        (Pair<String, Boolean> pair) -> handlePermissionResult(processedRequests, pair));
        permissionHelper.a(perms);

    }

    /**
     * Counts the result, then logs GRANTED or DENIED at level 1, but only when AppUtils.logLevel
     * is at least 1.
     */
    private void handlePermissionResult(AtomicInteger processedRequests, Pair<String, Boolean> pair) throws Exception {

        processedRequests.addAndGet(1);

        if (pair.getSecond())
        {
            if (AppUtils.logLevel >= 1)
                AppUtils.log(baseContext, 1, "Permission [" + pair.getFirst() + "] GRANTED" , false);
        }
        else
        {
            if (AppUtils.logLevel >= 1)
                AppUtils.log(baseContext, 1, "Permission [" + pair.getFirst() + "] DENIED" , false);
        }

    }

    @Override
    public void onResume() {
        super.onResume();

        AppState.getInstance().inForeground = true;
        // Reset on every resume, including a return from another screen.
        AppState.getInstance().appData.counter = 0;

        IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        // A failed registration is logged at level 4 instead of stopping onResume, so the
        // TrimMemoryDispatcher step below still runs.
        try {
            baseContext.registerReceiver(connectivityReceiver, filter);
        }
        catch (Exception ex) {
            AppUtils.log(baseContext, 4, "CustomAppCompatActivity - Error in onResume() [connectivityReceiver] : " + ex.getMessage(), false);
        }
        try {
            TrimMemoryDispatcher.addListener(this);
        }
        catch (Exception ex) {
            AppUtils.log(baseContext, 4, "CustomAppCompatActivity - Error in onResume() [TrimMemoryDispatcher] : " + ex.getMessage(), false);
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        AppState.getInstance().inForeground = false;

        try {
            // Unregistering a receiver that was never registered, for example after a failure in
            // onResume, throws IllegalArgumentException, which is caught and logged here.
            baseContext.unregisterReceiver(connectivityReceiver);
        }
        catch (Exception ex) {
            AppUtils.log(baseContext, 4, "CustomAppCompatActivity - Error in onPause() [connectivityReceiver] : " + ex.getMessage(), false);
        }
        try {
            TrimMemoryDispatcher.removeListener(this);
        }
        catch (Exception ex) {
            AppUtils.log(baseContext, 4, "CustomAppCompatActivity - Error in onPause() [TrimMemoryDispatcher] : " + ex.getMessage(), false);
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }


    /**
     * PERMISSIONS - Forward the request results to the permission helper
     */
    @Override
    public void onRequestPermissionsResult(
            int requestCode,
            @NonNull String[] permissions,
            @NonNull int[] grantResults) {

        if (requestCode == PERMISSION_REQUEST_CODE)
        {
            // Passes the raw arrays on unchanged; the helper's subscription then delivers one Pair
            // per permission to handlePermissionResult.
            permissionHelper.a(permissions, grantResults);
        }

    }



    /**
     * The screen argument is not used; the view is hidden through AppUtils with the last flag set
     * to true.
     */
    protected void hideLoadingView(View loadingView, String screen) {
        AppUtils.hideLoading(baseContext, activity, loadingView, true);
    }

}

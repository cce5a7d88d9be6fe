/*
 * Sets up the application process: MultiDex support when the base context is attached, then in
 * onCreate the StrictMode policies, stored settings through ApiRequests.loadSettings, and a
 * TrimMemoryDispatcher registered for component callbacks. Each StrictMode step runs in its own
 * try block, so one failing step is logged and the others still run.
 */
package com.evverex.voting;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.StrictMode;
import android.support.multidex.MultiDex;
import android.support.multidex.MultiDexApplication;

import com.evverex.voting.Core.AppUtils;
import com.evverex.voting.Core.TrimMemoryDispatcher;
import com.evverex.voting.Login.LoginActivity;

public class EvveRex extends MultiDexApplication {

    @Override
    protected void attachBaseContext(Context base) {
        // MultiDex.install reads from the application context, so it has to come after super has
        // attached the base context.
        super.attachBaseContext(base);
        MultiDex.install(this);
    }

    @Override
    public void onCreate() {

        super.onCreate();

        initStrictMode();
        ApiRequests.loadSettings(this);
        registerComponentCallbacks(new TrimMemoryDispatcher());

        // The Handler is created on the main thread, so initStrictMode runs a second time as the
        // first queued message after onCreate returns, and the same policies are applied again.
        new Handler().postAtFrontOfQueue(this::initStrictMode);
    }

    private void initStrictMode() {

        try {
            StrictMode.ThreadPolicy.Builder threadPolicy = new StrictMode.ThreadPolicy.Builder()
                    .detectAll()
                    .penaltyLog();
            // detectResourceMismatches exists only from API 23, so older devices get detectAll
            // alone.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                threadPolicy.detectResourceMismatches();
            }

            StrictMode.setThreadPolicy(threadPolicy.build());
        } catch (Exception e) {
            // Any failure while building or setting the strict thread policy leaves the thread
            // with a permit-all policy instead.
            StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder().permitAll().build());
            AppUtils.log("EVVEREX - Error in initStrictMode() [setThreadPolicy] : " + e.getMessage());
        }

        try {
            // Violations are only logged; more than 100 live LoginActivity instances counts as
            // one.
            StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder()
                    .detectAll()
                    .setClassInstanceLimit(LoginActivity.class, 100)
                    .penaltyLog()
                    .build());
        } catch (Exception e) {
            AppUtils.log("EVVEREX - Error in initStrictMode() [setVmPolicy] : " + e.getMessage());
        }

        // getMethod finds only public methods, and invoke gets null because the method is static;
        // if the platform lacks or blocks it, the exception is logged and startup continues.
        try {
            // Hidden API, called by reflection
            StrictMode.class.getMethod("incrementExpectedActivityCount", Class.class)
                    .invoke(null, LoginActivity.class);
        } catch (Exception e) {
            AppUtils.log("EVVEREX - Error in initStrictMode() [incrementExpectedActivityCount] : " + e.getMessage());
        }
    }
}

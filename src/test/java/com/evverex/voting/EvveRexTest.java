/*
 * Checks that starting the EvveRex application installs the expected StrictMode thread and VM
 * policies. It also checks that no failure mentioning initStrictMode was logged under the EvveRex
 * tag.
 */
package com.evverex.voting;

import android.os.StrictMode;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class EvveRexTest {

    @Test
    public void applicationStartSetsTheStrictModePolicies() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof EvveRex);
        // A short idle runs work that the application start posted to the looper before the
        // policies are read.
        TestApp.idle(10);

        // The policies are compared through their toString, built from the same builder calls the
        // app is expected to make.
        assertEquals(new StrictMode.ThreadPolicy.Builder().detectAll().penaltyLog().detectResourceMismatches().build().toString(),
                StrictMode.getThreadPolicy().toString());
        assertEquals(new StrictMode.VmPolicy.Builder().detectAll().setClassInstanceLimit(com.evverex.voting.Login.LoginActivity.class, 100).penaltyLog().build().toString(),
                StrictMode.getVmPolicy().toString());
        // Every step, the hidden-API call included, went through: nothing was logged as failed.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("EvveRex")) {
            assertTrue(item.msg, !item.msg.contains("initStrictMode"));
        }
    }
}

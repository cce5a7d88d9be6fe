/*
 * Robolectric tests of the main screen after setUp has logged in with the seeded account. The
 * helpers switch screens as a user would. tab selects a bottom-bar item and drawer hands a drawer
 * item to the navigation handler; both idle the looper so that fragment transactions run. shows
 * checks that the fragment with a given tag is visible. The tests cover which fragment each entry
 * shows, the order in which back closes the drawer, pops the back stack and asks to quit, and the
 * start-up permission request with its log line for each result.
 */
package com.evverex.voting;

import android.Manifest;
import android.content.pm.PackageManager;
import android.support.v4.app.Fragment;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * The main activity of the logged-in session, set fresh for each test by setUp.
     */
    private MainActivity main;

    @Before
    public void setUp() {
        TestApp.start();
        main = TestApp.login(TestApp.EMAIL, TestApp.PASSWORD);
    }

    @After
    public void tearDown() {
        TestApp.stop();
    }

    private boolean shows(String tag) {
        Fragment fragment = main.getSupportFragmentManager().findFragmentByTag(tag);
        // A tag that was never used returns no fragment, and a fragment that is added but hidden
        // is not visible; both count as not shown.
        return fragment != null && fragment.isVisible();
    }

    private void tab(int id) {
        main._bnb_navigation.setSelectedItemId(id);
        // Fragment transactions commit asynchronously, so the looper is idled before anything is
        // checked.
        TestApp.idle(100);
    }

    private void drawer(int id) {
        main.onNavigationItemSelected(main._nav_view.getMenu().findItem(id));
        TestApp.idle(100);
    }

    @Test
    public void drawerAndBottomBarOpenTheirScreens() {
        // The greeting toast from the setUp login is still the latest toast.
        assertEquals("Welcome back, Alice", ShadowToast.getTextOfLatestToast());
        assertTrue(shows("HomeFragment"));

        // Tabs two to four are told apart by fragment tag and by the dir argument each fragment
        // was created with; tabs five and one have their own tags.
        int[] tabs = {R.id.navigation_2, R.id.navigation_3, R.id.navigation_4};
        String[] dirs = {"Agenda", "Speakers", "Messages"};
        for (int i = 0; i < tabs.length; i++) {
            tab(tabs[i]);
            assertTrue(dirs[i], shows("Fragment_" + dirs[i]));
            assertEquals(dirs[i], main.getSupportFragmentManager().findFragmentByTag("Fragment_" + dirs[i]).getArguments().getString("dir"));
        }
        tab(R.id.navigation_5);
        assertTrue(shows("ProfilFragment"));
        tab(R.id.navigation_1);
        assertTrue(shows("HomeFragment"));

        drawer(R.id.nav_settings);
        assertTrue(shows("SettingsFragment"));
        // Opening settings also renames the toolbar.
        assertEquals("Settings", ((Toolbar) main.findViewById(R.id.toolbar)).getTitle().toString());
        drawer(R.id.nav_home);
        assertTrue(shows("HomeFragment"));
        // Going home through the drawer also marks the drawer's home item as checked.
        assertTrue(main._nav_view.getMenu().findItem(R.id.nav_home).isChecked());
    }

    @Test
    public void backClosesTheDrawerThenPopsThenAsksToQuit() {
        DrawerLayout drawer = main.findViewById(R.id.drawer_layout);
        tab(R.id.navigation_2);
        // The drawer is opened without animation so it is open at once; the first back press must
        // then close it before doing anything else.
        drawer.openDrawer(GravityCompat.START, false);
        main.onBackPressed();
        // Robolectric draws no frames: run the drawer's per-frame step until its slide ends.
        for (int i = 0; i < 20; i++) {
            TestApp.idle(50);
            drawer.computeScroll();
        }
        // Closing the drawer used up that back press, so the agenda screen is still shown.
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));
        assertTrue(shows("Fragment_Agenda"));

        // The second back press pops the agenda off the back stack and returns to home.
        main.onBackPressed();
        TestApp.idle(100);
        assertTrue(shows("HomeFragment"));

        // Home, the first screen stacked, stays: back now asks to quit.
        main.onBackPressed();
        TestApp.idle(100);
        assertTrue(shows("HomeFragment"));
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals("Quit", dialog.getTitleView().getText().toString());
        assertFalse(main.isFinishing());
        // Confirming the quit dialog finishes the activity.
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        assertTrue(main.isFinishing());
    }

    @Test
    public void mainAsksTheFourPermissionsAndLogsEachResult() {
        // Main makes the request when it starts, under request code 200, for four permissions in
        // this order.
        ShadowActivity.PermissionsRequest request = shadowOf(main).getLastRequestedPermission();
        assertEquals(200, request.requestCode);
        assertEquals(Arrays.asList(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION), Arrays.asList(request.requestedPermissions));

        int granted = PackageManager.PERMISSION_GRANTED, denied = PackageManager.PERMISSION_DENIED;
        // Results are paired with the requested permissions by index. Alternating grants and
        // denials checks that pairing, since a shifted index would log the wrong word.
        main.onRequestPermissionsResult(200, request.requestedPermissions, new int[]{granted, denied, granted, denied});
        // A result for another request is not the helper's.
        main.onRequestPermissionsResult(7, request.requestedPermissions, new int[]{granted, granted, granted, granted});

        List<String> logged = new ArrayList<>();
        // Keeps only the Permission lines under the app's log tag, so other log output cannot
        // break the match. The call with request code 7 must add nothing, which leaves exactly
        // four lines.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("EvveRex")) {
            if (item.msg.startsWith("Permission")) logged.add(item.msg);
        }
        assertEquals(Arrays.asList("Permission [android.permission.READ_EXTERNAL_STORAGE] GRANTED",
                "Permission [android.permission.WRITE_EXTERNAL_STORAGE] DENIED",
                "Permission [android.permission.ACCESS_FINE_LOCATION] GRANTED",
                "Permission [android.permission.ACCESS_COARSE_LOCATION] DENIED"), logged);
    }
}

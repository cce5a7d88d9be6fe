/*
 * Robolectric tests of three screens of the logged-in main activity: the map opened from the home
 * grid's Venue tile, the profile tab and the settings screen. Map and profile are checked on their
 * first load and on a pull-to-refresh reload. Before the reload the shown text is cleared, so only
 * a new load can restore it. The settings tests change a switch or spinner, replace the settings
 * with a new UserSettings and load the stored ones back. This shows the change was persisted and
 * not only held in memory.
 */
package com.evverex.voting;

import android.support.design.widget.NavigationView;
import android.view.View;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Marker;
import com.ittianyu.bottomnavigationviewex.BottomNavigationViewEx;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class MapProfilSettingsTest {

    /**
     * The title the map screen shows once its entry has loaded, and the text each wait below looks
     * for.
     */
    private static final String PLACE = "Main hall, 12 Harbour Street";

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

    @Test
    public void mapShowsTheEntryTitleUnderOneMarkerAndReloadsOnPull() {
        TestApp.openPicto(main, "Venue");
        TextView title = main.findViewById(R.id.title);
        TestApp.waitFor(() -> title.getText().toString().equals(PLACE));
        assertEquals("Map", main.getTitle());

        // A one-slot array lets the callback lambda hand the map back to the test, because a
        // lambda may only capture effectively final locals.
        GoogleMap[] map = new GoogleMap[1];
        ((SupportMapFragment) main.getSupportFragmentManager().findFragmentByTag("MapFragment")
                .getChildFragmentManager().findFragmentById(R.id.map)).getMapAsync(ready -> map[0] = ready);
        // getMapAsync answers through a callback, so the test waits until that callback has run.
        TestApp.waitFor(() -> map[0] != null);
        assertEquals(1, map[0].getMarkers().size());
        Marker marker = map[0].getMarkers().get(0);
        assertEquals("Place", marker.getTitle());
        // Marker and camera must agree within 1e-5 degrees. The map keeps the normal type, hides
        // the zoom and toolbar controls and keeps the my-location button.
        assertEquals(25.22332, marker.getPosition().latitude, 1e-5);
        assertEquals(55.34977, marker.getPosition().longitude, 1e-5);
        assertEquals(25.22332, map[0].getCameraTarget().latitude, 1e-5);
        assertEquals(GoogleMap.MAP_TYPE_NORMAL, map[0].getMapType());
        assertFalse(map[0].getUiSettings().isZoomControlsEnabled());
        assertFalse(map[0].getUiSettings().isMapToolbarEnabled());
        assertTrue(map[0].getUiSettings().isMyLocationButtonEnabled());

        // Clearing the title means only a new load can set it again. After the reload the marker
        // count is still one, so reloading does not pile up markers.
        title.setText("");
        TestApp.pull(main.findViewById(R.id.sr_content));
        TestApp.waitFor(() -> title.getText().toString().equals(PLACE));
        assertEquals(1, map[0].getMarkers().size());
    }

    @Test
    public void profileShowsTheUsersPseudoAndReloadsOnPull() {
        ((BottomNavigationViewEx) main.findViewById(R.id.bnb_navigation)).setSelectedItemId(R.id.navigation_5);
        TestApp.idle(100);
        TextView pseudo = main.findViewById(R.id.text_pseudo);
        TestApp.waitFor(() -> pseudo.getText().toString().equals("Alice"));
        // The profile reply carries no password: the saved one must stay for the next auto-login.
        assertEquals(TestApp.PASSWORD, AppState.getInstance().settings.savedPassword);

        // With the session id blanked, a pull must still reload the profile.
        AppState.getInstance().settings.sessionId = "";
        pseudo.setText("");
        TestApp.pull(main.findViewById(R.id.sr_content));
        TestApp.waitFor(() -> pseudo.getText().toString().equals("Alice"));
    }

    @Test
    public void vibrationSwitchIsSavedAndAppliedAtOnceAndOutlivesARestart() {
        openSettings();
        Switch vibration = main.findViewById(R.id.switch_vibration);
        assertTrue(vibration.isChecked());
        // On this screen the sound and language rows start hidden.
        assertEquals(View.GONE, main.findViewById(R.id.sound_relativeLayout).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.lang_relativeLayout).getVisibility());

        // One click both flips the switch and writes the setting, with no separate save step.
        vibration.performClick();
        assertFalse(vibration.isChecked());
        assertFalse(AppState.getInstance().settings.vibrationEnabled);

        // Swapping in fresh default settings and loading the stored ones back shows the switch
        // value was persisted.
        AppState.getInstance().useSettings(new UserSettings());
        ApiRequests.loadSettings(main);
        assertFalse(AppState.getInstance().settings.vibrationEnabled);
        openSettings();
        assertFalse(((Switch) main.findViewById(R.id.switch_vibration)).isChecked());
    }

    @Test
    public void languageChoiceIsSavedAppliedAndToldButTheFirstAutomaticSelectionIsNot() {
        // Starting from english makes the spinner's first, automatic selection match the stored
        // language, so that selection must not count as a change.
        AppState.getInstance().settings.language = "english";
        openSettings();
        // The row starts hidden, and a hidden spinner is never laid out, so it selects nothing.
        main.findViewById(R.id.lang_relativeLayout).setVisibility(View.VISIBLE);
        TestApp.idle(100);
        Spinner language = main.findViewById(R.id.spinner_lang);
        assertEquals("english", language.getSelectedItem());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        // Picking the second entry switches the resource locale to fr, shows the Language changed
        // dialog and stores francais.
        language.setSelection(1);
        TestApp.idle(100);
        assertEquals("fr", main.getResources().getConfiguration().getLocales().get(0).getLanguage());
        assertEquals("Language changed", ((MaterialDialog) ShadowDialog.getLatestDialog()).getTitleView().getText().toString());
        AppState.getInstance().useSettings(new UserSettings());
        ApiRequests.loadSettings(main);
        assertEquals("francais", AppState.getInstance().settings.language);
    }

    private void openSettings() {
        main.onNavigationItemSelected(((NavigationView) main.findViewById(R.id.nav_view)).getMenu().findItem(R.id.nav_settings));
        TestApp.idle(100);
    }
}

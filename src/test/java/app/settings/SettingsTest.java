/*
 * Checks that values changed on the settings screen reach the station list and survive the
 * recreation of MainActivity, under Robolectric against a local price server. Setup calls
 * StationScreenTest.forgetStations, starts the server and opens the activity; open is also used
 * later to simulate a restart. The station tests load stations through StationScreenTest helpers
 * and read the rows the adapter builds; the language test swaps the activity through a recreate
 * and then a full destroy and reopen.
 */
package app.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import androidx.preference.EditTextPreference;
import androidx.preference.ListPreference;
import androidx.preference.MultiSelectListPreference;
import androidx.preference.PreferenceManager;
import androidx.preference.SwitchPreferenceCompat;
import app.fuel.ui.StationScreenTest;
import com.jalsalix.fuelfinder.MainActivity;
import com.jalsalix.fuelfinder.R;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;
import server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    ActivityController<MainActivity> controller;
    MainActivity activity;

    @Before
    public void start() throws Exception {
        // Runs first, before the server and the activity are started.
        StationScreenTest.forgetStations();
        try {
            StubServer.start();
        } catch (java.net.BindException e) {
            // the port the URL resources name is served already (another test run on this machine)
        }
        open();
    }

    /**
     * Shared by setup and the restart step of the language test, so the controller and activity
     * fields always point at the newest activity.
     */
    void open() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        // Clears the flag Activity keeps while a permission request is open, so the start's
        // request no longer counts as pending.
        ReflectionHelpers.setField(activity, "mHasCurrentPermissionsRequest", false);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @After
    public void close() {
        controller.pause().stop().destroy();
        StubServer.stop();
    }

    /**
     * The menu click only queues the fragment change; idling commits it so the container holds the
     * SettingsFragment when it is returned.
     */
    SettingsFragment openSettings() {
        shadowOf(activity).clickMenuItem(R.id.action_settings);
        shadowOf(Looper.getMainLooper()).idle();
        return (SettingsFragment) activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    /** Loads the stations around Copenhagen's city hall as a location fix does, and returns the car list. */
    ListView loadInCopenhagen() throws InterruptedException {
        StationScreenTest.fixAt(activity, "dk", 55.6761, 12.5683);
        return StationScreenTest.awaitCarList(activity);
    }

    /**
     * Builds a new row for each adapter position with getView(i, null, list), so it reads what the
     * adapter would render, not only the rows on screen; it needs an adapter to be set.
     */
    static List<String> names(ListView list) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            names.add(((TextView) row.findViewById(R.id.textViewStationName)).getText().toString());
        }
        return names;
    }

    @Test
    public void radiusFuelTypesAndSortOrderReachTheStationList() throws Exception {
        SettingsFragment settings = openSettings();
        ((EditTextPreference) settings.findPreference(activity.getString(R.string.pref_radius_key))).setText("10");
        ((MultiSelectListPreference) settings.findPreference(activity.getString(R.string.pref_fuel_type_key)))
                .setValues(new HashSet<>(Arrays.asList("2", "8")));
        ((SwitchPreferenceCompat) settings.findPreference(activity.getString(R.string.pref_sort_key))).setChecked(false);
        // Back pops the settings screen; idling returns to the station list before the stations
        // load.
        activity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();

        ListView cars = loadInCopenhagen();
        // 10 km reaches ingo in Hvidovre (7 km) but not F24 in Glostrup (11 km)
        List<String> found = names(cars);
        assertTrue(found.toString(), found.contains("ingo Hvidovre"));
        // The radius of 10 must exclude this station.
        assertTrue(found.toString(), !found.contains("F24 Glostrup"));
        // sorted by the 95 price, cheapest first
        View first = cars.getAdapter().getView(0, null, cars);
        assertEquals("ingo Hvidovre", ((TextView) first.findViewById(R.id.textViewStationName)).getText().toString());
        // only the 95 and diesel columns
        assertEquals(View.GONE, activity.findViewById(R.id.textViewHeaderB92).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.textViewHeaderB98).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.textViewHeaderB95).getVisibility());
        assertEquals(View.GONE, first.findViewById(R.id.textViewBlyfri92).getVisibility());
        assertEquals(View.VISIBLE, first.findViewById(R.id.textViewBlyfri95).getVisibility());

        // at 5 km Hvidovre is out of reach
        openSettings();
        ((EditTextPreference) ((SettingsFragment) activity.getSupportFragmentManager()
                .findFragmentById(R.id.fragment_container)).findPreference(activity.getString(R.string.pref_radius_key))).setText("5");
        // No idle here: the loop below both idles and waits for the reload.
        activity.onBackPressed();
        // back on the car tab the changed radius loads the stations again
        ListView reloaded = activity.findViewById(R.id.listViewCar);
        // Up to 400 rounds of 25 ms, about 10 seconds, waiting until an adapter exists and the 7
        // km station is gone from it.
        for (int i = 0; i < 400 && (reloaded.getAdapter() == null || names(reloaded).contains("ingo Hvidovre")); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        // Requiring a non-empty list keeps an empty reload from passing.
        assertTrue(names(reloaded).toString(), !names(reloaded).contains("ingo Hvidovre") && !names(reloaded).isEmpty());
    }

    @Test
    public void languageChangeRecreatesTheActivityAndStaysAfterARestart() {
        // Read from the first activity; the default preferences file is the same for the recreated
        // activity and after the restart below.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        SettingsFragment settings = openSettings();
        ((ListPreference) settings.findPreference(activity.getString(R.string.pref_language_key))).setValue("da");
        shadowOf(Looper.getMainLooper()).idle();
        // After the recreation the controller hands back the new activity, so it differs from the
        // old one.
        MainActivity recreated = controller.get();
        assertNotSame(activity, recreated);
        assertEquals("da", recreated.getResources().getConfiguration().getLocales().get(0).getLanguage());
        // back on the stations, with the bottom navigation's stations item
        assertTrue(recreated.getSupportFragmentManager().findFragmentById(R.id.fragment_container)
                instanceof app.fuel.ui.StationFragment);
        assertEquals(R.id.navigation_stations,
                ((com.google.android.material.bottomnavigation.BottomNavigationView) recreated.findViewById(R.id.nav_view)).getSelectedItemId());
        assertTrue(recreated.findViewById(R.id.listViewCar) != null);

        // a radius stored by an older version as a fraction is rewritten in the one preferences file
        prefs.edit().putString(activity.getString(R.string.pref_radius_key), "0.75").commit();
        // Destroying and reopening stands for a restart; open reads the stored language and radius
        // again.
        controller.pause().stop().destroy();
        open();
        assertEquals("da", activity.getResources().getConfiguration().getLocales().get(0).getLanguage());
        // The stored "0.75" must come back as "100" after the restart.
        assertEquals("100", prefs.getString(activity.getString(R.string.pref_radius_key), null));
    }
}

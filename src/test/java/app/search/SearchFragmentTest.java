/*
 * Drives the search screen of MainActivity under Robolectric against a local price server. Setup
 * clears the StationManager and LocationState singletons, presets the country code, starts the
 * activity and opens the search fragment from the options menu; each test then works the views by
 * id. The helpers pick a spinner item, or type a query, press search and poll the StationManager
 * loader, idling the main looper between polls so the results reach the views. Teardown destroys
 * the activity, stops the server and clears the spinner property, so every test starts from a new
 * activity and new singletons.
 */
package app.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import app.fuel.GasStation;
import app.fuel.LocationState;
import app.fuel.StationManager;
import app.fuel.ui.CarListAdapter;
import app.fuel.ui.CarWashAdapter;
import app.fuel.ui.GasCarAdapter;

import com.jalsalix.fuelfinder.MainActivity;
import com.jalsalix.fuelfinder.R;
import com.jalsalix.fuelfinder.UI.station.CarDetailActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.net.BindException;

import server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class SearchFragmentTest {

    ActivityController<MainActivity> controller;
    MainActivity activity;
    SearchFragment search;
    /**
     * Written into LocationState before the activity starts, so the search screen opens on this
     * country; the empty-result test expects its display name "Denmark" in the status text.
     */
    String country = "denmark";

    /** Starts the app and opens the search screen from the options menu. */
    @Before
    public void showSearch() throws Exception {
        // spinners report a selection on layout, as on a device, not inside setSelection
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
        // A BindException means the port is already held, so the tests go on against the server
        // that holds it.
        try {
            StubServer.start();
        } catch (BindException e) {
            // the port the URL resources name is served already (another test run on this machine)
        }
        // Nulling both static instances makes the following getInstance calls build new ones, so
        // no loader or country code from an earlier test carries over; this must run before the
        // activity is built, because the activity reads them at start.
        StationManager.instance = null;
        LocationState.instance = null;
        LocationState.getInstance().countryCode = country;
        // setup() takes the activity through create, start and resume, so its menu and fragment
        // container exist before the menu click.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        // the start asks for the manifest's permissions; that dialog stays unanswered
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(activity).getNextStartedActivity().getAction());
        // The menu click only queues the fragment transaction; idling the looper commits it before
        // the container is read.
        shadowOf(activity).clickMenuItem(R.id.action_search);
        shadowOf(Looper.getMainLooper()).idle();
        search = (SearchFragment) activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    @After
    public void close() {
        controller.pause().stop().destroy();
        StubServer.stop();
        // Cleared so test classes that run later get the default spinner behaviour again.
        System.clearProperty("robolectric.useRealSpinnerSelection");
    }

    /**
     * With the real-selection property set, setSelection only posts the change; idling the looper
     * runs the selection listener before the caller checks the views.
     */
    private void select(int spinnerId, int position) {
        ((Spinner) activity.findViewById(spinnerId)).setSelection(position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Types the text, presses the search button and waits for the price server's answer. */
    private void searchFor(String text) throws InterruptedException {
        ((AutoCompleteTextView) activity.findViewById(R.id.editViewSearch)).setText(text);
        activity.findViewById(R.id.buttonSearch).performClick();
        // Read right after the click: if the click started no search the loader is still the null
        // left by setup, and the loop below exits at once, which the too-short-text test relies
        // on.
        AsyncTask<?, ?, ?> loader = StationManager.getInstance().loader;
        // At most 200 polls of 25 ms, about 5 seconds; the sleep gives the background task time,
        // and the idle delivers its result to the main thread. A timeout does not fail here, so
        // the caller's assertions report it.
        for (int i = 0; loader != null && loader.getStatus() != AsyncTask.Status.FINISHED && i < 200; i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private ListView results() {
        return activity.findViewById(R.id.listViewSearch);
    }

    @Test
    public void opensWithTypesCountriesAndTheUsersCountryPreset() {
        Spinner types = activity.findViewById(R.id.spinnerSearchStationType);
        Spinner countries = activity.findViewById(R.id.spinnerSearchCountry);
        assertEquals(5, types.getAdapter().getCount());
        assertEquals(3, countries.getAdapter().getCount());
        // Position 0 is the preset user country.
        assertEquals(0, countries.getSelectedItemPosition());
        // Choosing another country replaces the autocomplete suggestions with that country's
        // names.
        select(R.id.spinnerSearchCountry, 1);
        // suggestions come from the chosen country's zip table
        ListAdapter suggestions = ((AutoCompleteTextView) activity.findViewById(R.id.editViewSearch)).getAdapter();
        // ListAdapter has no contains, so the suggestions are scanned one by one.
        boolean malmo = false;
        for (int i = 0; i < suggestions.getCount(); i++)
            malmo |= "Malmö".equals(suggestions.getItem(i));
        assertTrue(malmo);
        // The result list stays hidden until a search has run.
        assertEquals(View.GONE, results().getVisibility());
    }

    @Test
    public void searchFindsStationsShownPerTypeAndOpensDetailOrDirections() throws Exception {
        searchFor("Valby");
        assertEquals(View.VISIBLE, results().getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.progressBarSearch).getVisibility());
        ListAdapter cars = results().getAdapter();
        assertTrue(cars instanceof CarListAdapter);
        // With the type spinner on position 0 the results use CarListAdapter; this query gives two
        // stations.
        assertEquals(2, cars.getCount());
        // Danish petrol is E10
        TextView b95 = activity.findViewById(R.id.textViewHeaderB95Search);
        // Index 1 of getCompoundDrawables is the top drawable, in the order left, top, right,
        // bottom.
        assertEquals(R.drawable.ic_e10, shadowOf(b95.getCompoundDrawables()[1]).getCreatedFromResId());
        results().performItemClick(null, 0, 0);
        // The detail is started for a result so the fragment can refresh when it returns, as the
        // onActivityResult call below does.
        Intent detail = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(CarDetailActivity.class.getName(), detail.getComponent().getClassName());
        // Station ids are compared, not objects, because the extra is read back from the intent.
        assertEquals(((GasStation) cars.getItem(0)).getStationId(), ((GasStation) detail.getParcelableExtra("stationObject")).getStationId());

        // the type spinner re-filters the same results
        select(R.id.spinnerSearchStationType, 4);
        // Position 4 switches to the car-wash adapter over the same stations without a new search,
        // leaving one entry.
        assertTrue(results().getAdapter() instanceof CarWashAdapter);
        assertEquals(1, results().getAdapter().getCount());
        results().performItemClick(null, 0, 0);
        // A car-wash row starts a map view intent whose data ends in the station's destination
        // coordinates instead of opening the detail.
        Intent directions = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, directions.getAction());
        assertTrue(directions.getDataString().endsWith("&daddr=55.653,12.515"));

        // The type is chosen before searching, so the new results go straight into GasCarAdapter.
        select(R.id.spinnerSearchStationType, 3);
        searchFor("Roskilde");
        assertTrue(results().getAdapter() instanceof GasCarAdapter);
        results().performItemClick(null, 0, 0);
        assertEquals(111, ((GasStation) shadowOf(activity).getNextStartedActivityForResult().intent.getParcelableExtra("stationObject")).getStationId());
        // the gas-car list is refreshed when the detail returns
        search.onActivityResult(999, Activity.RESULT_OK, null);
        assertEquals(View.VISIBLE, results().getVisibility());
    }

    @Test
    public void searchThatFindsNothingOrIsCancelledShowsItsStatus() throws Exception {
        // A query with no match shows the status text instead of the list.
        searchFor("Xyzzy");
        TextView status = activity.findViewById(R.id.textViewSearchLoadingStatus);
        assertEquals(activity.getString(R.string.no_station_found_country, "Denmark"), status.getText().toString());
        assertEquals(View.VISIBLE, status.getVisibility());
        assertEquals(View.GONE, results().getVisibility());

        ((AutoCompleteTextView) activity.findViewById(R.id.editViewSearch)).setText("Valby");
        // No wait after this click, so the loader is still running when the progress bar is
        // checked.
        activity.findViewById(R.id.buttonSearch).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.progressBarSearch).getVisibility());
        activity.findViewById(R.id.buttonSearchProgressCancel).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Cancelling marks the running loader cancelled and hides both the progress bar and the
        // list.
        assertTrue(StationManager.getInstance().loader.isCancelled());
        assertEquals(View.GONE, activity.findViewById(R.id.progressBarSearch).getVisibility());
        assertEquals(View.GONE, results().getVisibility());
    }

    @Test
    public void tooShortTextStartsNoSearch() throws Exception {
        // A single character starts no search, so the loader stays null and the progress bar never
        // shows.
        searchFor("V");
        assertNull(StationManager.getInstance().loader);
        assertEquals(View.GONE, activity.findViewById(R.id.progressBarSearch).getVisibility());
    }
}

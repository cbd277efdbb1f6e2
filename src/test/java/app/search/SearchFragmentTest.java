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

import androidx.appcompat.app.AppCompatActivity;

import app.core.DatabaseHelper;
import app.fuel.GasStation;
import app.fuel.LocationState;
import app.fuel.StationManager;
import app.fuel.ui.CarListAdapter;
import app.fuel.ui.CarWashAdapter;
import app.fuel.ui.GasCarAdapter;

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

    ActivityController<AppCompatActivity> controller;
    AppCompatActivity activity;
    SearchFragment search;

    /** Shows the search screen in a plain host, with the asset database installed as at start. */
    @Before
    public void showSearch() throws Exception {
        // spinners report a selection on layout, as on a device, not inside setSelection
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
        try {
            StubServer.start();
        } catch (BindException e) {
            // the port the URL resources name is served already (another test run on this machine)
        }
        StationManager.instance = null;
        LocationState.instance = null;
        LocationState.getInstance().countryCode = "sweden";
        controller = Robolectric.buildActivity(AppCompatActivity.class);
        activity = controller.get();
        activity.setTheme(R.style.AppTheme);
        controller.setup();
        new DatabaseHelper(activity).prepareDatabase();
        search = new SearchFragment();
        activity.getSupportFragmentManager().beginTransaction().replace(android.R.id.content, search).commitNow();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @After
    public void close() {
        controller.pause().stop().destroy();
    }

    private void select(int spinnerId, int position) {
        ((Spinner) activity.findViewById(spinnerId)).setSelection(position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Types the text, presses the search button and waits for the price server's answer. */
    private void searchFor(String text) throws InterruptedException {
        ((AutoCompleteTextView) activity.findViewById(R.id.editViewSearch)).setText(text);
        activity.findViewById(R.id.buttonSearch).performClick();
        AsyncTask<?, ?, ?> loader = StationManager.getInstance().loader;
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
        assertEquals(1, countries.getSelectedItemPosition());
        // suggestions come from the Swedish zip table
        ListAdapter suggestions = ((AutoCompleteTextView) activity.findViewById(R.id.editViewSearch)).getAdapter();
        boolean malmo = false;
        for (int i = 0; i < suggestions.getCount(); i++)
            malmo |= "Malmö".equals(suggestions.getItem(i));
        assertTrue(malmo);
        assertEquals(View.GONE, results().getVisibility());
    }
}

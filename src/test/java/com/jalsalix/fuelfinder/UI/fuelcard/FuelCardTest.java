/*
 * Tests the fuel-card feature end to end in Robolectric. From the main activity's settings screen
 * the test opens the card list and taps rows to open the editor. It fills in a card and saves or
 * deletes it, then reads the rendered list rows and the Q8 row of the stations screen's car list.
 * The helpers must run in order: openListFromSettings builds the list controller that rows and
 * edit use, and edit leaves that list resumed again. The static singletons (station state, card
 * repository) are reset before each test, and the stub server and default locale after it.
 */
package com.jalsalix.fuelfinder.UI.fuelcard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Typeface;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.preference.Preference;
import androidx.preference.PreferenceManager;
import androidx.preference.PreferenceScreen;

import com.jalsalix.fuelfinder.MainActivity;
import com.jalsalix.fuelfinder.R;

import app.fuel.FuelCardRepository;
import app.fuel.ui.StationScreenTest;
import app.settings.SettingsFragment;

import java.net.BindException;

import java.util.Locale;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class FuelCardTest {

    ActivityController<MainActivity> main;
    /**
     * Null until openListFromSettings sets it, and each call replaces it, so only the controller
     * built last is torn down in finish.
     */
    ActivityController<FuelCardListActivity> list;
    MainActivity activity;

    @Before
    public void start() {
        // Station state and the card repository are static singletons that outlive each test's
        // application, so they are reset before the activity is built.
        StationScreenTest.forgetStations();
        FuelCardRepository.instance.removeArrays();
        // the repository keeps the database helper of an earlier test's app
        FuelCardRepository.instance.dbHelper = null;
        main = Robolectric.buildActivity(MainActivity.class).setup();
        activity = main.get();
        // Starting the activity asks for permissions and that request stays unanswered; this
        // clears the pending-request flag that request leaves set on the activity.
        ReflectionHelpers.setField(activity, "mHasCurrentPermissionsRequest", false);
    }

    @After
    public void finish() {
        // list stays null in a test that never opened the card list.
        if (list != null) list.pause().stop().destroy();
        main.pause().stop().destroy();
        StubServer.stop();
        // The second test switches the default locale to ar-EG; it is set back to US so later
        // tests read numbers as before.
        Locale.setDefault(Locale.US);
    }

    /** The fuel-card entry of the settings screen, next to the discount switch, opens the list. */
    void openListFromSettings() {
        shadowOf(activity).clickMenuItem(R.id.action_settings);
        // The settings fragment arrives through a fragment transaction, which runs only once the
        // main looper is idled.
        ShadowLooper.idleMainLooper();
        SettingsFragment settings = (SettingsFragment) activity.getSupportFragmentManager()
                .findFragmentById(R.id.fragment_container);
        PreferenceScreen screen = settings.getPreferenceScreen();
        Preference entry = null;
        // Each preference i - 1 is checked and, when it holds the discount switch's key, the one
        // after it is taken, so entry is the preference that follows the switch; if the key is
        // absent or last, entry stays null and performClick throws.
        for (int i = 1; i < screen.getPreferenceCount(); i++)
            if (activity.getString(R.string.pref_fuelcard_key).equals(screen.getPreference(i - 1).getKey()))
                entry = screen.getPreference(i);
        entry.performClick();
        // Robolectric records the started activity instead of launching it, so the list is built
        // here from the recorded intent.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        list = Robolectric.buildActivity(FuelCardListActivity.class, intent).setup();
    }

    /**
     * Joins the adapter's items as text, each followed by '|': country headers at 0, 2 and 4, each
     * followed by its card row, which reads 'Create new card' while the country has none.
     */
    String rows() {
        ListView view = (ListView) list.get().listView;
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < view.getAdapter().getCount(); i++)
            text.append(view.getAdapter().getItem(i)).append('|');
        return text.toString();
    }

    /** Taps a list row, fills the editor it opens and presses one of its buttons. */
    void edit(int row, String company, String gasoline, String diesel, boolean active, int button) {
        // The view is null and the id 0, so only the position picks the row: a card row opens its
        // card, while a country header (rows 2 and 4 in the second test) adds one.
        list.get().listView.performItemClick(null, row, 0);
        Intent intent = shadowOf(list.get()).getNextStartedActivity();
        // The list is paused and stopped as when the editor covers it, and restarted afterwards,
        // so the rows asserted later show what it shows on return.
        list.pause().stop();
        ActivityController<FuelCardDetailActivity> editor =
                Robolectric.buildActivity(FuelCardDetailActivity.class, intent).setup();
        FuelCardDetailActivity screen = editor.get();
        // A null company leaves the form untouched, as the delete call needs; otherwise the name
        // is always 'Mine', hence 'Q8 Mine' in the rows.
        if (company != null) {
            Spinner spinner = screen.findViewById(R.id.spinnerFuelCardCompany);
            spinner.setSelection(((FuelCardDetailActivity.CompanyAdapter) spinner.getAdapter()).items.indexOf(company));
            ((EditText) screen.findViewById(R.id.editTextFuelCardDetailCardName)).setText("Mine");
            ((EditText) screen.findViewById(R.id.editTextFuelCardDetailDiscountGasoline)).setText(gasoline);
            ((EditText) screen.findViewById(R.id.editTextFuelCardDetailDiscountDiesel)).setText(diesel);
            ((CheckBox) screen.findViewById(R.id.checkBoxFuelCardDetailActive)).setChecked(active);
        }
        // The tests pass btnNew for a new card and btnChange or btnDelete for a saved one; the
        // chosen button must be visible in the mode the row opened.
        assertEquals(View.VISIBLE, screen.findViewById(button).getVisibility());
        screen.findViewById(button).performClick();
        // Saving or deleting must close the editor.
        assertTrue(screen.isFinishing());
        editor.pause().stop().destroy();
        list.restart().resume();
    }

    /** Back on the stations screen: the 95 and diesel prices of the Q8 station in the car list. */
    String q8Prices() {
        // The settings screen was pushed on the back stack; popping every entry brings back the
        // stations screen, and idling runs what the pops posted.
        while (activity.getSupportFragmentManager().getBackStackEntryCount() > 0)
            activity.getSupportFragmentManager().popBackStackImmediate();
        ShadowLooper.idleMainLooper();
        ListView cars = activity.findViewById(R.id.listViewCar);
        for (int i = 0; i < cars.getAdapter().getCount(); i++) {
            // Each row is built fresh with no recycled view, so it reflects the current prices and
            // card state.
            View row = cars.getAdapter().getView(i, null, cars);
            TextView company = row.findViewById(R.id.textViewCompany);
            // Returns the 95 and diesel texts of the Q8 row, adding ' card' when the company name
            // is drawn bold italic.
            if (company.getText().toString().equals("Q8"))
                return ((TextView) row.findViewById(R.id.textViewBlyfri95)).getText() + " "
                        + ((TextView) row.findViewById(R.id.textViewDiesel)).getText()
                        + (company.getTypeface().getStyle() == Typeface.BOLD_ITALIC ? " card" : "");
        }
        throw new AssertionError("no Q8 station");
    }

    @Test
    public void cardsMadeChangedAndDeletedReachTheListAndTheCarPrices() throws Exception {
        try {
            StubServer.start();
        } catch (BindException e) {
            // the port is served already by another test run on this machine
        }
        StationScreenTest.fixAt(activity, "dk", 55.6761, 12.5683);
        ListView cars = StationScreenTest.awaitCarList(activity);
        // Turns the fuel-card switch on; commit writes synchronously, so the next screen reads the
        // new value.
        PreferenceManager.getDefaultSharedPreferences(activity).edit()
                .putBoolean(activity.getString(R.string.pref_fuelcard_key), true).commit();
        // With no card yet, these are the plain prices that every later expectation is worked
        // from.
        assertEquals("13.55 12.45", q8Prices());

        openListFromSettings();
        assertEquals("Denmark|    Create new card|Sweden|    Create new card|Norway|    Create new card|", rows());
        // an amount on gasoline, a percentage on diesel
        edit(1, "Q8", "0,50", "3%", true, R.id.btnNew);
        // '0,50' is read with a comma as decimal mark and shown as 0.50; 3% shows as 3.00%.
        assertEquals("Denmark|    Q8 Mine: 0.50 / 3.00%|Sweden|    Create new card|Norway|    Create new card|", rows());
        // 13.55 − 0.50 = 13.05 for 95, and 12.45 × 0.97 = 12.0765, shown as 12.08, for diesel; the
        // Q8 name turns bold italic.
        assertEquals("13.05 12.08 card", q8Prices());

        openListFromSettings();
        // The card now exists, so its row opens the editor in change mode.
        edit(1, "Q8", "2%", "0.40", true, R.id.btnChange);
        assertEquals("Denmark|    Q8 Mine: 2.00% / 0.40|Sweden|    Create new card|Norway|    Create new card|", rows());
        // 2% off 95 gives 13.55 × 0.98 = 13.279, shown as 13.28; 0.40 off diesel gives 12.05.
        assertEquals("13.28 12.05 card", q8Prices());
        // with discounts off in the settings, the list prices stand
        PreferenceManager.getDefaultSharedPreferences(activity).edit()
                .putBoolean(activity.getString(R.string.pref_fuelcard_key), false).commit();
        // The bold italic name still marks the card even though no discount is applied.
        assertEquals("13.55 12.45 card", q8Prices());
        // Turns the switch back on for the steps below.
        PreferenceManager.getDefaultSharedPreferences(activity).edit()
                .putBoolean(activity.getString(R.string.pref_fuelcard_key), true).commit();

        // a card made inactive gives no discount
        openListFromSettings();
        edit(1, "Q8", "2%", "0.40", false, R.id.btnChange);
        // Neither the discount nor the card marking remains.
        assertEquals("13.55 12.45", q8Prices());

        openListFromSettings();
        // Delete needs no form input; afterwards the card row reads 'Create new card' again.
        edit(1, null, null, null, false, R.id.btnDelete);
        assertEquals("Denmark|    Create new card|Sweden|    Create new card|Norway|    Create new card|", rows());
        assertEquals("13.55 12.45", q8Prices());
    }

    @Test
    public void aCountryRowAddsACardAndDiscountTextsOutOfRangeAreRefused() {
        // No server is started here: the list and editor are checked against the repository alone.
        openListFromSettings();
        // the Norway row; an amount of 10 or more and a percentage of 100 or more are stored as no discount
        edit(4, "Uno-X", "12", "150%", true, R.id.btnNew);
        // Both values, 12 and 150%, are stored as zero, which shows as 0.00 / 0.0%.
        assertEquals("Denmark|    Create new card|Sweden|    Create new card|Norway|    Uno-X Mine: 0.00 / 0.0%|", rows());
        // The card is filed under the tapped header's country: Norway's code 578 finds it, while
        // Denmark's 208 does not.
        assertNull(FuelCardRepository.instance.findCard("Uno-X", 208));
        assertNotNull(FuelCardRepository.instance.findCard("Uno-X", 578));

        // where digits are not Latin ones the card still finds its company; a text that is no number is no discount
        Locale.setDefault(new Locale("ar", "EG"));
        // Row 2 is still the Sweden header, since the new Norway card comes after it; the card is
        // then looked up under 752.
        edit(2, "preem", "1,2.5", ".", true, R.id.btnNew);
        assertNotNull(FuelCardRepository.instance.findCard("preem", 752));
        // Passing the rows as the message shows the whole list if the assertion fails.
        assertTrue(rows(), rows().contains("|Sweden|    preem Mine: 0.00 / 0.00|"));
    }
}

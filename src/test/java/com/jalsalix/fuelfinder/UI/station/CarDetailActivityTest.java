/*
 * Tests the station detail screen in Robolectric with no server. The test fills the price tree by
 * hand with Danish chain list prices and opens the detail for a Shell station that carries no
 * price of its own. It checks the 92 price and address shown, then presses the favourite buttons
 * and reads the favourite ids back from the default shared preferences.
 */
package com.jalsalix.fuelfinder.UI.station;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.preference.PreferenceManager;
import org.robolectric.RuntimeEnvironment;

import com.jalsalix.fuelfinder.R;

import app.core.DatabaseHelper;
import app.fuel.Country;
import app.fuel.DanishPriceBean;
import app.fuel.GasStation;
import app.fuel.PriceTree;

import java.util.Set;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CarDetailActivityTest {

    @Test
    public void showsTheListPriceAndTogglesTheFavourite() throws Exception {
        new DatabaseHelper(RuntimeEnvironment.getApplication()).prepareDatabase();
        // Clearing the static instance makes getInstance build a fresh tree, free of prices left
        // by other tests.
        PriceTree.instance = null;
        PriceTree tree = PriceTree.getInstance();
        tree.addCountry(Country.Denmark);
        // Only the Template entry has B92, since the Shell entry has B95 alone; 13.19 + 0.10 gives
        // the 13.29 expected below.
        tree.addPrice(Country.Denmark, new DanishPriceBean(new JSONObject(
                "{\"Company\":\"Template\",\"Time\":\"2024-03-05 14:00:00\",\"B92\":13.19,\"CNG\":16.5}")));
        tree.addPrice(Country.Denmark, new DanishPriceBean(new JSONObject(
                "{\"Company\":\"Shell\",\"Time\":\"2024-03-05 14:00:00\",\"B95\":13.69}")));
        // The station has no lat or lon and no reported prices; code 208 is the code the stub
        // server pairs with Denmark.
        GasStation station = new GasStation(new JSONObject("{\"id\":7,\"com\":\"Shell\",\"name\":\"Shell Valby\","
                + "\"adr\":\"Vigerslev Allé 11\",\"zip\":2500,\"city\":\"Valby\",\"code\":208,\"fuel\":1}"));
        // The detail reads its station from the favoriteObject extra.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CarDetailActivity.class)
                .putExtra("favoriteObject", station);
        Activity detail = Robolectric.buildActivity(CarDetailActivity.class, intent).setup().get();

        // No reported price: the chain list price of 92 octane, 0.10 more at a Shell station.
        assertEquals("*13.29", ((TextView) detail.findViewById(R.id.textViewBlyfri92)).getText().toString());
        // The address reads street, then zip and town: 'adr, zip city'.
        assertEquals("Vigerslev Allé 11, 2500 Valby",
                ((TextView) detail.findViewById(R.id.textViewAddress)).getText().toString());

        detail.findViewById(R.id.buttonFavoriteAdd).performClick();
        String key = detail.getString(R.string.pref_key_favorite);
        Set<String> favorites = PreferenceManager.getDefaultSharedPreferences(detail).getStringSet(key, null);
        // Favourites are kept as a set of station ids as strings, so id 7 is stored as "7".
        assertTrue(favorites.contains("7"));
        // The detail sets RESULT_OK after a change, for the screen that started it.
        assertEquals(Activity.RESULT_OK, shadowOf(detail).getResultCode());
        assertEquals(View.VISIBLE, detail.findViewById(R.id.buttonFavoriteRemove).getVisibility());
        assertEquals(View.GONE, detail.findViewById(R.id.buttonFavoriteAdd).getVisibility());

        detail.findViewById(R.id.buttonFavoriteRemove).performClick();
        favorites = PreferenceManager.getDefaultSharedPreferences(detail).getStringSet(key, null);
        // Removing takes the id out of the set, but the set itself stays.
        assertFalse(favorites.contains("7"));
        assertEquals(View.VISIBLE, detail.findViewById(R.id.buttonFavoriteAdd).getVisibility());
    }
}

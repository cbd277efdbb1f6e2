/*
 * The station comes in as a parcel, is swapped for the loaded station with the same id when there
 * is one, and is shown in a single row drawn by CarListAdapter. Favourites are a set of station
 * ids, as strings, in the default shared preferences. Each button click rewrites that set, records
 * RESULT_OK and redraws the row and the buttons, so exactly one of add or remove is visible.
 */
package com.jalsalix.fuelfinder.UI.station;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.preference.PreferenceManager;

import com.jalsalix.fuelfinder.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import app.fuel.GasStation;
import app.fuel.StationManager;
import app.fuel.ui.CarDetailViews;
import app.fuel.ui.CarListAdapter;
import base.BaseActivity;

/**
 * Station detail: shows the station passed as "stationObject" or "favoriteObject" with its prices,
 * and adds it to or removes it from the favourites. The result is RESULT_OK once the favourites
 * have changed.
 */
public class CarDetailActivity extends BaseActivity implements View.OnClickListener {

    /**
     * The station shown; after onCreate it is the loaded copy wherever a list holds one.
     */
    public GasStation station;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_car_detail);

        // stationObject takes precedence; favoriteObject is read only when the first extra is
        // absent.
        station = getIntent().getParcelableExtra("stationObject");
        if (station == null) {
            station = getIntent().getParcelableExtra("favoriteObject");
        }
        // Without either extra there is nothing to show, and the return keeps the view setup below
        // from running.
        if (station == null) {
            finish();
            return;
        }
        // A parcelled station has no prices; the loaded station with the same id has them.
        StationManager manager = StationManager.getInstance();
        // The loop does not stop at a match, so a later list overrides an earlier one: a station
        // held in favorites wins over altStations, which wins over stations.
        for (ArrayList<GasStation> list : Arrays.asList(manager.stations, manager.altStations, manager.favorites)) {
            for (GasStation loaded : list) {
                if (loaded.getStationId() == station.getStationId()) {
                    station = loaded;
                }
            }
        }
        // Both buttons share this activity's onClick, which tells them apart by view id.
        findViewById(R.id.buttonFavoriteAdd).setOnClickListener(this);
        findViewById(R.id.buttonFavoriteRemove).setOnClickListener(this);
        showStation();
    }

    /** Shows the station's row with its prices, and the button that toggles the favourite. */
    public void showStation() {
        // A one-item list lets the detail row reuse the adapter's row layout and price display.
        ArrayList<GasStation> rows = new ArrayList<>();
        rows.add(station);
        ViewGroup container = findViewById(R.id.layoutStationDetail);
        // Clearing first keeps a redraw after a click from stacking a second row under the first.
        container.removeAllViews();
        container.addView(new CarListAdapter(this, rows).getView(0, null, container));

        // The station id is compared as a string because the favourites are stored as a string
        // set.
        boolean favorite = getFavorites().contains(String.valueOf(station.getStationId()));
        CarDetailViews.setTwoViewsVisibility(this,
                R.id.buttonFavoriteAdd, favorite ? View.GONE : View.VISIBLE,
                R.id.buttonFavoriteRemove, favorite ? View.VISIBLE : View.GONE);
    }

    public Set<String> getFavorites() {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
        // The set is copied because the set that getStringSet returns must not be modified;
        // onClick edits this copy and stores it back.
        return new HashSet<>(settings.getStringSet(getString(R.string.pref_key_favorite), new HashSet<String>()));
    }

    @Override
    public void onClick(View view) {
        // Reads a fresh copy on each click, so changes made elsewhere since the last click are
        // kept.
        Set<String> favorites = getFavorites();
        String id = String.valueOf(station.getStationId());
        if (view.getId() == R.id.buttonFavoriteAdd) {
            favorites.add(id);
        } else {
            favorites.remove(id);
        }
        // apply writes in the background; the redraw below reads from the in-memory preferences,
        // which already hold the new set.
        PreferenceManager.getDefaultSharedPreferences(this).edit()
                .putStringSet(getString(R.string.pref_key_favorite), favorites).apply();
        // Set on every click, even when a second click undoes the first, so the caller reloads
        // whenever the favourites were touched.
        setResult(RESULT_OK);
        showStation();
    }
}

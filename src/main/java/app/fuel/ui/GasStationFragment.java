/*
 * On each resume in a supported country, the tab loads the gas-car stations and either shows a
 * status text for an empty result, or shows the CNG/LPG header, refreshes distances, sorts the
 * list in place and gives a fresh GasCarAdapter to the list view. gasStations keeps the same list
 * the adapter shows, so a tapped position indexes that row's station, which is passed whole to
 * CarDetailActivity. Pull-to-refresh reruns onResume, and a scroll listener allows the pull only
 * while the top row is visible.
 */
package app.fuel.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.jalsalix.fuelfinder.R;
import com.jalsalix.fuelfinder.UI.station.CarDetailActivity;

import androidx.core.graphics.drawable.DrawableCompat;
import app.fuel.GasStation;
import app.fuel.LocationState;
import app.fuel.Station;
import app.fuel.StationManager;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Tab listing stations from getGasCarStations(false) with CNG and LPG columns. Tapping a row
 * opens the station detail screen.
 */
public class GasStationFragment extends Fragment implements AdapterView.OnItemClickListener {

    /**
     * Eager shared instance, created when the class loads.
     */
    public static final GasStationFragment instance = new GasStationFragment();

    /**
     * Null until a resume in a supported country with an attached activity; afterwards the list
     * last loaded, empty or not.
     */
    public ArrayList<GasStation> gasStations = null;

    @Override
    public void onResume(){

        super.onResume();
        if (LocationState.getInstance().isSupportedCountry()){

            LocationState locState = LocationState.getInstance();
            StationManager manager = StationManager.getInstance();

            Activity source = getActivity();
            // Without an activity there are no views to reach, so the load is skipped entirely.
            if (source == null)
                return;

            gasStations = manager.getGasCarStations(false);
            // An empty list shows the status text and empties the list of an earlier load.
            if (gasStations.isEmpty()){

                View textView = source.findViewById(R.id.textViewGasStationStatus);
                textView.setVisibility(View.VISIBLE);
                ((ListView) source.findViewById(R.id.listViewGasStation)).setAdapter(null);
            } else {

                View textView = source.findViewById(R.id.textViewGasStationStatus);
                textView.setVisibility(View.GONE);

                // Show header information about cng/lpg prices
                LinearLayout linearLayoutHeaderGas = (LinearLayout) source.findViewById(R.id.linearLayoutHeaderGas);
                linearLayoutHeaderGas.setVisibility(View.VISIBLE);

                // Lowercased before comparing, so "Norway" and "NORWAY" both match "norway".
                String countryStr = locState.getCountryCode();
                countryStr = countryStr.toLowerCase();
                // 16 dp in pixels, rounded: density 2.0 gives 16 * 2 + 0.5 = 32.5, cast to 32;
                // density 1.5 gives 24.5, cast to 24.
                final int sizeIcon = (int) (16 * getResources().getDisplayMetrics().density + 0.5f);

                TextView textViewHeaderCNG = (TextView) source.findViewById(R.id.textViewHeaderCNG);
                textViewHeaderCNG.setVisibility(View.VISIBLE);
                textViewHeaderCNG.setTextColor(Color.WHITE);
                textViewHeaderCNG.setBackgroundColor(ContextCompat.getColor(source, android.R.color.black));
                // Outside Norway each header gets a white fuel icon above its text; in Norway the
                // compound drawables are cleared, which also drops icons set by an earlier resume.
                if (! "norway".equals(countryStr))
                {
                    Drawable picCng = ResourcesCompat.getDrawable(getResources(), R.drawable.ic_cng, null);
                    if (picCng != null)
                    {
                        // setCompoundDrawables draws the drawable with the bounds already set on
                        // it, so this gives the icon its sizeIcon square.
                        picCng.setBounds(0, 0, sizeIcon, sizeIcon);
                        DrawableCompat.setTint(picCng, Color.WHITE);

                        textViewHeaderCNG.setCompoundDrawables(null, picCng, null, null);
                    }
                }
                else
                    textViewHeaderCNG.setCompoundDrawables(null, null, null, null);

                TextView textViewHeaderLPG = (TextView) source.findViewById(R.id.textViewHeaderLPG);
                textViewHeaderLPG.setVisibility(View.VISIBLE);
                textViewHeaderLPG.setTextColor(Color.WHITE);
                textViewHeaderLPG.setBackgroundColor(ContextCompat.getColor(source, android.R.color.black));
                if (! "norway".equals(countryStr))
                {
                    Drawable picLpg = ResourcesCompat.getDrawable(getResources(), R.drawable.ic_lpg, null);
                    if (picLpg != null)
                    {
                        picLpg.setBounds(0, 0, sizeIcon, sizeIcon);
                        DrawableCompat.setTint(picLpg, Color.WHITE);

                        textViewHeaderLPG.setCompoundDrawables(null, picLpg, null, null);
                    }
                }
                else
                    textViewHeaderLPG.setCompoundDrawables(null, null, null, null);

                // Distances are refreshed before the sort so the order follows the current
                // position.
                manager.updateDistances(locState.currentLatitude, locState.currentLongitude, this);
                Collections.sort(gasStations, new Station.ByDistanceComparator());

                // Create adapter
                GasCarAdapter adapter = new GasCarAdapter(getActivity(), gasStations);
                ListView listView = (ListView) source.findViewById(R.id.listViewGasStation);
                listView.setAdapter(adapter);
                // Row taps come back to onItemClick in this fragment.
                listView.setOnItemClickListener(this);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Declares that this fragment takes part in the options menu.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_gas_station, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        final Activity source = getActivity();
        if (source != null)
        {
            // Looked up through the activity; if it is absent, no refresh is wired but the scroll
            // listener is still set.
            final SwipeRefreshLayout swipeRefresh = (SwipeRefreshLayout) source.findViewById(R.id.swipe_gas);
            if (swipeRefresh != null)
            {
                swipeRefresh.setColorSchemeResources(R.color.Blue, R.color.Green, R.color.Yellow, R.color.Red);

                swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {

                        // onResume reloads synchronously here, so the spinner is stopped right
                        // after it returns.
                        onResume();
                        swipeRefresh.setRefreshing(false);
                    }
                });
            }

            ListView listView = (ListView) source.findViewById(R.id.listViewGasStation);
            listView.setOnScrollListener(new AbsListView.OnScrollListener()
            {
                @Override
                public void onScrollStateChanged(AbsListView view, int intScrollState)
                {
                    // Do nothing
                }

                @Override
                public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
                {
                    // Enabling the pull only when firstVisibleItem is 0 lets an upward scroll in
                    // mid-list scroll instead of refreshing.
                    if (swipeRefresh != null)
                        swipeRefresh.setEnabled(firstVisibleItem == 0);
                }
            });
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        try{

            GasStation station = gasStations.get(position);

            Intent intent = new Intent(getContext(), CarDetailActivity.class);
            // The station object itself travels in the intent under the key "stationObject".
            intent.putExtra("stationObject", station);
            // Request code 999 tags the result that CarDetailActivity returns.
            startActivityForResult(intent, 999);
        }
        catch(IndexOutOfBoundsException e){
            // A position past the end of gasStations is only logged and no screen opens.
            e.printStackTrace();
        }
    }
}

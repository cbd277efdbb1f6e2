/*
 * Lists truck stations sorted by distance, and tapping a row opens a maps directions URL from the
 * current position to that station. On each resume, and on pull-to-refresh, which reruns onResume,
 * it acts only for a supported country. There it updates distances from the current coordinates,
 * fetches the truck list, sorts it in place and sets a fresh StationAdapter. Pull-to-refresh is
 * enabled only while the list is at its top, and the switch only logs its state.
 */
package app.fuel.ui;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.ListView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.fuel.GasStation;
import app.fuel.LocationState;
import app.fuel.Station;
import app.fuel.StationManager;

import com.jalsalix.fuelfinder.R;

import java.util.ArrayList;
import java.util.Collections;

public class TruckFragment extends Fragment implements AdapterView.OnItemClickListener,
        CompoundButton.OnCheckedChangeListener {

    /**
     * The shared instance that StationFragment adds as the truck tab.
     */
    public static final TruckFragment INSTANCE = new TruckFragment();
    /**
     * Stays null until onResume runs in a supported country. The item click listener is set only
     * after it is assigned, so taps read a filled list.
     */
    public ArrayList<GasStation> trucks = null;

    public TruckFragment() {}

    @Override
    public void onResume() {
        // The lifecycle call is passed on first, as in StationFragment.
        super.onResume();
        LocationState locState = LocationState.getInstance();

        if (locState.isSupportedCountry()) {
            final StationManager manager = StationManager.getInstance();
            // Distances are refreshed from the current coordinates before the list is fetched and
            // sorted.
            manager.updateDistances(locState.latitude, locState.longitude, this);
            trucks = manager.getTruckStations(false);
            // Sorting works on the list returned by getTruckStations; the adapter and
            // onItemClick read this same list, so click positions match the rows shown.
            Collections.sort(trucks, new Station.ByDistanceComparator());
            // Created before the null check, so getActivity() may be null here.
            final StationAdapter adapter = new StationAdapter(getActivity(), trucks);

            if (getActivity() != null) {
                final ListView list = getActivity().findViewById(R.id.listViewTruck);
                list.setAdapter(adapter);
                list.setOnItemClickListener(this);
            }
        }
    }

    @Override
    public void onItemClick(final AdapterView<?> adapterView, final View view, final int position, long id) {
        final LocationState locState = LocationState.getInstance();

        try {
            // With the user at 55.6,12.5 and the station at 56.1,10.2, this gives
            // "...saddr=55.6,12.5&daddr=56.1,10.2".
            final String uri = "http://maps.google.com/maps?saddr=" +
                    locState.latitude + "," +
                    locState.longitude + "&daddr=" +
                    trucks.get(position).latitude + "," +
                    trucks.get(position).longitude;

            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(uri)));
        } catch (IndexOutOfBoundsException e) {
            // A position outside the list only prints the trace and starts no activity.
            e.printStackTrace();
        }
    }

    @Override
    public void onCreate(final Bundle bundle) {
        super.onCreate(bundle);
        // Registers the fragment for options-menu callbacks.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        return inflater.inflate(R.layout.fragment_truck, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        final Activity activity = getActivity();

        if (activity != null) {
            // Looked up in the activity's hierarchy; it may be absent, so every use is
            // null-checked.
            final SwipeRefreshLayout swipeRefresh = activity.findViewById(R.id.swipe_truck);

            if (swipeRefresh != null) {
                swipeRefresh.setColorSchemeResources(R.color.Blue,
                        R.color.Green,
                        R.color.Yellow,
                        R.color.Red);

                swipeRefresh.setOnRefreshListener(
                        new SwipeRefreshLayout.OnRefreshListener() {
                            @Override
                            public void onRefresh() {
                                // Reload the list the same way as on resume
                                TruckFragment.this.onResume();
                                // onResume runs synchronously, so the spinner can be stopped straight
                                // away.
                                swipeRefresh.setRefreshing(false);
                            }
                        }
                );
            }

            final ListView listView = activity.findViewById(R.id.listViewTruck);
            listView.setOnScrollListener(new AbsListView.OnScrollListener() {

                @Override
                public void onScrollStateChanged(AbsListView absListView, int i) {}

                @Override
                public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                    if (swipeRefresh != null) {
                        // Refresh is possible only while the first row is at least partly visible;
                        // otherwise a downward pull scrolls the list.
                        swipeRefresh.setEnabled(firstVisibleItem == 0);
                    }
                }
            });

            final SwitchCompat switchCompat = activity.findViewById(R.id.switch1);
            // The listener only logs whether map or list is chosen; nothing here switches the
            // view.
            switchCompat.setOnCheckedChangeListener(this);
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        final String tag = getClass().getSimpleName();

        if (isChecked) {
            Log.i(tag, "Is checked! - Show map");
        } else {
            Log.i(tag, "Is not checked! - Show list");
        }
    }
}

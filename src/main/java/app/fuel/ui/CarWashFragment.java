/*
 * Lists car washes near the current position, sorted by distance, and opens a map route to the one
 * tapped. onViewCreated wires swipe-to-refresh and the scroll check. onResume is the one place
 * that rebuilds the list from StationManager; both the swipe handler and
 * CarStationFragment.onStationsLoaded call it to refresh. The stations field keeps the sorted list
 * so onItemClick can turn a tapped position into coordinates.
 */
package app.fuel.ui;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.jalsalix.fuelfinder.R;

import app.fuel.GasStation;
import app.fuel.LocationState;
import app.fuel.Station;
import app.fuel.StationManager;

import java.util.ArrayList;
import java.util.Collections;

// Singleton instance
@SuppressWarnings("ConstantConditions")
public class CarWashFragment extends Fragment implements AdapterView.OnItemClickListener {
    public static final CarWashFragment INSTANCE = new CarWashFragment();

    /**
     * Set in onResume and indexed by list position in onItemClick. It stays null until a supported
     * country has been shown.
     */
    public ArrayList<GasStation> stations = null;

    /**
     * Mandatory empty constructor for the fragment manager to instantiate the
     * fragment (e.g. upon screen orientation changes).
     */
    public CarWashFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_carwash, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        Activity activity = getActivity();
        if (activity != null) {
            final SwipeRefreshLayout refreshLayout = activity.findViewById(R.id.swipe_carwash);
            if (refreshLayout != null) {
                refreshLayout.setColorSchemeResources(R.color.Blue, R.color.Green, R.color.Yellow, R.color.Red);
                refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        // Calling onResume directly reuses its rebuild. It works only on data
                        // StationManager already holds and finishes synchronously, so the spinner
                        // is stopped at once.
                        CarWashFragment.this.onResume();
                        refreshLayout.setRefreshing(false);
                    }
                });
            }
            ListView listView = activity.findViewById(R.id.listCarwash);
            listView.setOnScrollListener(new AbsListView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(AbsListView view, int scrollState) {
                    // nothing
                }

                @Override
                public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                    if (refreshLayout != null) {
                        // Refresh is allowed only while the list is scrolled to its first row.
                        refreshLayout.setEnabled(firstVisibleItem == 0);
                    }
                }
            });
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // For an unsupported country, onResume leaves the current list, if any, unchanged.
        if (LocationState.getInstance().isSupportedCountry()) {
            LocationState currentState = LocationState.getInstance();

            // Update to current position
            StationManager service = StationManager.getInstance();
            // Distances are refreshed first so the sort below uses the current position.
            service.updateDistances(currentState.getLatitude(), currentState.getLongitude(), this);

            // The car washes are sorted by distance only; the car tab's sort preference is not
            // used here.
            stations = service.getCarWashStations(false);
            Collections.sort(stations, new Station.ByDistanceComparator());

            // CarWashAdapter keeps this same list reference, so positions in the view match
            // positions in stations.
            CarWashAdapter myAdapter = new CarWashAdapter(getActivity(), stations);

            if (getActivity() != null) {
                ListView mRecyclerView = getActivity().findViewById(R.id.listCarwash);
                mRecyclerView.setAdapter(myAdapter);
                mRecyclerView.setOnItemClickListener(this);
            }
        }
    }

    /*
    List Adapter connects to ListView
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        LocationState currentState = LocationState.getInstance();
        try {

            // Both points are written latitude,longitude.
            String uri = "http://maps.google.com/maps?saddr=" +
                    currentState.getLatitude() + "," +
                    currentState.getLongitude() +
                    "&daddr=" + stations.get(position).getLatitude() + "," +
                    stations.get(position).getLongitude();
            // ACTION_VIEW with the maps URL lets the system choose a map app or browser. saddr is
            // the current position and daddr is the car wash.
            Intent intent = new Intent(android.content.Intent.ACTION_VIEW,
                    Uri.parse(uri));

            this.startActivity(intent);
        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
        }


    }
}

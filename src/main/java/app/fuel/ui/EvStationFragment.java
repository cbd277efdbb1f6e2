/*
 * On each resume, while the location is in a supported country, the tab refreshes station
 * distances from the current position, sorts the list in place and gives a fresh adapter to the
 * list view, with this fragment as click listener. The same list object is kept in evStations, so
 * a tapped position indexes the station shown in that row. Pull-to-refresh reruns onResume, and a
 * scroll listener allows the pull gesture only while the top row is in view.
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

import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.jalsalix.fuelfinder.R;

import java.util.ArrayList;
import java.util.Collections;

import app.fuel.GasStation;
import app.fuel.LocationState;
import app.fuel.Station;
import app.fuel.StationManager;

/**
 * Station list tab that shows the stations returned by getEvStations(false), sorted by
 * distance. Tapping a row opens map directions.
 */
public class EvStationFragment extends Fragment implements AdapterView.OnItemClickListener {

    /**
     * Eager shared instance, created when the class loads.
     */
    public static final EvStationFragment instance = new EvStationFragment();

    /**
     * Null until the first resume in a supported country, then the same list object the adapter
     * shows.
     */
    public ArrayList<GasStation> evStations = null;

    @Override
    public void onResume(){

        super.onResume();
        // Outside a supported country nothing is loaded, and a list already on screen stays as it
        // was.
        if (LocationState.getInstance().isSupportedCountry()){

            LocationState locState = LocationState.getInstance();
            StationManager manager = StationManager.getInstance();
            // Distances are refreshed before sorting so that the order reflects the current
            // position.
            manager.updateDistances(locState.currentLatitude, locState.currentLongitude, this);
            evStations = manager.getEvStations(false);
            // Sorts the manager's list in place, so the adapter built next sees the same order.
            Collections.sort(evStations, new Station.ByDistanceComparator());

            EvStationAdapter adapter = new EvStationAdapter(getActivity(), evStations);
            Activity source = getActivity();
            // The list view is reached through the activity, so nothing is wired while the
            // fragment has no activity.
            if (source != null)
            {
                ListView listView = (ListView) source.findViewById(R.id.listViewEV);
                listView.setAdapter(adapter);
                listView.setOnItemClickListener(this);
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id){

        LocationState locState = LocationState.getInstance();

        try{
            // The start point is the current position and the end point the station, each latitude
            // then longitude. The values are joined in as text without encoding.
            String uri = "http://maps.google.com/maps?saddr=" +
                    locState.currentLatitude +"," +
                    locState.currentLongitude +
                    "&daddr=" +
                    evStations.get(position).latitude + "," +
                    evStations.get(position).longitude;
            // ACTION_VIEW on the http URI lets the system choose an app that handles the link to
            // show the route.
            Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(uri));
            startActivity(intent);
        }
        catch(IndexOutOfBoundsException e){
            // A position past the end of evStations is only logged and nothing opens.
            e.printStackTrace();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Declares that this fragment takes part in the options menu.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_ev_station, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        Activity source = getActivity();
        if (source != null)
        {
            // Looked up through the activity rather than the given view; if it is absent, no
            // refresh is wired but the scroll listener below is still set.
            final SwipeRefreshLayout swipeRefresh = (SwipeRefreshLayout) source.findViewById(R.id.swipe_ev);
            if (swipeRefresh != null)
            {
                swipeRefresh.setColorSchemeResources(R.color.Blue, R.color.Green, R.color.Yellow, R.color.Red);

                swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {

                        // onResume reloads synchronously here, so the spinner can be stopped right
                        // after it returns.
                        onResume();
                        swipeRefresh.setRefreshing(false);
                    }
                });
            }

            ListView listView = (ListView) source.findViewById(R.id.listViewEV);
            listView.setOnScrollListener(new AbsListView.OnScrollListener()
            {
                @Override
                public void onScrollStateChanged(AbsListView view, int scrollState)
                {
                    // Do nothing
                }

                @Override
                public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
                {
                    // Enabling the pull only when firstVisibleItem is 0 keeps an upward scroll in
                    // the middle of the list from starting a refresh.
                    if (swipeRefresh != null)
                        swipeRefresh.setEnabled(firstVisibleItem == 0);
                }
            });
        }
    }
}

/*
 * Shows the favorite stations held by the StationManager singleton as a list. onViewCreated wires
 * pull-to-refresh and does the first load. loadFavorites reads the shared favorites list, updates
 * distances from the LocationState position, sorts the list by a stored preference and binds a
 * fresh CarListAdapter. refreshStatus toggles the empty-list notice and the cache notice from the
 * same shared state. Tapping a row opens CarDetailActivity with request code 999, and a RESULT_OK
 * reply redraws the adapter and refreshes the status.
 */
package favorites.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.fuel.GasStation;
import app.fuel.LocationState;
import app.fuel.Station;
import app.fuel.StationManager;
import app.fuel.ui.CarListAdapter;

import com.jalsalix.fuelfinder.R;
import com.jalsalix.fuelfinder.UI.station.CarDetailActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Locale;

public class FavoriteListFragment extends Fragment implements AdapterView.OnItemClickListener {

    /**
     * Shared instance that FavoritePagerFragment puts into its pager; the public constructor still
     * allows other instances.
     */
    public static final FavoriteListFragment INSTANCE = new FavoriteListFragment();
    /**
     * Null until loadFavorites runs; after that it references the manager's own list, so the sort
     * below reorders that shared list in place and click positions match what the adapter shows.
     */
    public ArrayList<GasStation> favorites = null;

    /**
     * Public no-argument constructor, which the fragment framework needs in order to recreate the
     * fragment.
     */
    public FavoriteListFragment() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_favorite_list, container, false);
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        Activity activity = getActivity();
        if(activity == null)
            return;

        // The layout is looked up through the activity's view hierarchy; when it is absent,
        // pull-to-refresh is simply not wired up.
        SwipeRefreshLayout swipeLayout = (SwipeRefreshLayout) activity.findViewById(R.id.swipe_favorite);
        if (swipeLayout!= null) {
            swipeLayout.setColorSchemeResources(R.color.Blue, R.color.Green,
                    R.color.Yellow, R.color.Red);
            // Each pull reloads the list and then hides the spinner as soon as loadFavorites
            // returns.
            swipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    loadFavorites();
                    swipeLayout.setRefreshing(false);
                }
            });

        }

        // Initialize car list
        loadFavorites();
    }


    /**
     * Rebuilds the list from StationManager: it refreshes distances from the current position,
     * sorts, then attaches a new adapter.
     */
    public final void loadFavorites(){
        // Returns early when the fragment is detached, since the preference and view lookups below
        // need the activity.
        Activity activity = getActivity();
        if(activity == null)
            return;

        LocationState locationState = LocationState.getInstance();
        StationManager stationManager = StationManager.getInstance();

        // The status views are updated from the manager before distances are recomputed or the
        // list is sorted.
        refreshStatus(); // update status info

        favorites = stationManager.favorites;

        // Load sorting option
        SharedPreferences preferences = activity.getSharedPreferences(getString(R.string.pref_business_filename), Context.MODE_PRIVATE);

        // A value of true, which is also the default when nothing is saved, selects distance
        // order; false selects GasStationComparator.
        boolean sortValue = preferences.getBoolean(getString(R.string.pref_sort_key), true);

        stationManager.updateDistances(locationState.currentLatitude, locationState.currentLongitude, this);

        // The list is read again after updateDistances, so the sort and the adapter use the
        // manager's list as it stands after that call.
        favorites = stationManager.favorites;

        Collections.sort(favorites, (sortValue) ? new Station.ByDistanceComparator() : new GasStation.GasStationComparator());


        // A new adapter is built on every load, over the same list object that favorites points
        // to.
        BaseAdapter adapter = new CarListAdapter(activity, favorites);

        // Notify the adapter that data has changed.
        adapter.notifyDataSetChanged();

        // Assumes the list view exists in the activity; setting the click listener again on each
        // load replaces the previous one.
        ListView favoriteList = (ListView)activity.findViewById(R.id.listViewFavorite);
        favoriteList.setAdapter(adapter);
        // Setup item click listener
        favoriteList.setOnItemClickListener(this);
    }


    /**
     * Shows the empty notice only when the manager holds no favorites, and shows the cache notice
     * only when LocationState reports its cache invalid. It reads the manager directly, so it can
     * run before favorites is set.
     */
    public void refreshStatus(){

        Activity activity = getActivity();
        if(activity == null)
            return;

        StationManager stationManager = StationManager.getInstance();

        // Show status text if no result is found
        if(stationManager.favorites.isEmpty()) {
            TextView statusText = (TextView) activity.findViewById(R.id.textViewFavoriteStatus);
            statusText.setVisibility(View.VISIBLE);
        }
        else {
            TextView statusText = (TextView) activity.findViewById(R.id.textViewFavoriteStatus);
            statusText.setVisibility(View.GONE);
        }

        TextView dateText = (TextView) activity.findViewById(R.id.textViewFavoriteUnsubscription);
        LocationState locationState = LocationState.getInstance();
        if(locationState.isCacheValid()) {
            dateText.setVisibility(View.GONE);
        }
        else {
            dateText.setVisibility(View.VISIBLE);
            // The format string receives the favorite count and the constant 3; with 5 favorites,
            // for example, its placeholders get 5 and 3.
            dateText.setText(String.format(Locale.getDefault(), getString(R.string.txt_favorite_unsubscription), stationManager.favorites.size(), 3));
        }

    }


    /**
     * Maps the tapped position into favorites; an out-of-range position is logged and ignored. The
     * station travels under the key favoriteObject, so GasStation must be Serializable or
     * Parcelable for putExtra to accept it.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        try {
            GasStation temp = favorites.get(position);
            Intent intent = new Intent(getContext(), CarDetailActivity.class);
            intent.putExtra("favoriteObject", temp);
            startActivityForResult(intent, 999);

        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
        }

    }




    /**
     * Reacts only to request 999 with RESULT_OK. The adapter is redrawn only for a supported
     * country, but the status is refreshed in either case; the cast relies on loadFavorites having
     * set a CarListAdapter.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 999) {

            if (resultCode == Activity.RESULT_OK) {
                LocationState locationState = LocationState.getInstance();
                if (locationState.isSupportedCountry()){

                    Activity activity = getActivity();
                    if(activity != null){
                        ListView favoriteList = (ListView)activity.findViewById(R.id.listViewFavorite);
                        CarListAdapter adapter = (CarListAdapter) favoriteList.getAdapter();
                        if (adapter != null)
                            adapter.notifyDataSetChanged();
                    }
                }

                refreshStatus();
            }
        }
    }

}

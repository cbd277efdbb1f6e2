/*
 * Shows the car fuel stations around the current position as a list with fuel-type column headers,
 * and starts the station load through StationManager. onViewCreated wires swipe-to-refresh and
 * list scrolling, then either redraws from the stations StationManager already holds or marks
 * LocationState as loading and calls loadStations, which builds the request URL and passes it to
 * StationManager.load. onStationsLoaded and onLoadFailed update the status view; on success
 * updateFuelHeaders reads the chosen fuel types, sets the headers, sorts the list and shows it.
 * onResume registers the fragment with LocationTracker and StationManager, and onPause clears only
 * the StationManager registration. A tapped station opens a detail screen with request code 999,
 * and a successful return redraws the list.
 */
package app.fuel.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.preference.PreferenceManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.jalsalix.fuelfinder.R;
import com.jalsalix.fuelfinder.UI.station.CarDetailActivity;

import app.core.StationLoadListener;
import androidx.core.graphics.drawable.DrawableCompat;
import app.core.LocationTracker;
import app.fuel.FuelCardRepository;
import app.fuel.GasStation;
import app.fuel.LocationState;
import app.fuel.Station;
import app.fuel.StationManager;
import app.state.LoadingIndicator;
import app.state.StationStatusView;
import androidx.core.content.ContextCompat;
import app.ui.attrs.GeneralUtils;
import androidx.core.content.res.ResourcesCompat;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

// Singleton instance
public class CarStationFragment extends Fragment implements StationLoadListener, AdapterView.OnItemClickListener {
    /**
     * A single shared instance that StationFragment places in its pager. loadStations and onStationsLoaded
     * test the fragment itself with isAdded(), so a copy the fragment manager restores is updated
     * too.
     */
    public static final CarStationFragment INSTANCE = new CarStationFragment();
    /**
     * Status view that switches the screen between its search, result and status states through
     * its state object. It is created lazily on the first onViewCreated and then kept, because the
     * same fragment instance is reused across view recreations.
     */
    public StationStatusView fetcher = null;

    /**
     * The sorted list given to the adapter. It is replaced on every updateFuelHeaders call, and
     * onItemClick indexes it by list position, so it must be the same list the ListView shows.
     */
    public ArrayList<GasStation> stations = null;

    /**
     * Mandatory empty constructor for the fragment manager to instantiate the
     * fragment (e.g. upon screen orientation changes).
     */
    public CarStationFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Enable options menu for this fragment
        setHasOptionsMenu(true);

        // The cancel button is part of this fragment's own layout, so it is wired here. The list
        // and refresh views are found through the activity in onViewCreated.
        View content = inflater.inflate(R.layout.fragment_car_station, container, false);

        View imageBtnCancel = content.findViewById(R.id.buttonStationProgressCancel);
        imageBtnCancel.setOnClickListener(new CancelClickListener());
        return content;
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        // Every view below is looked up through the activity, so nothing is wired while the
        // fragment is detached.
        Activity activity = getActivity();
        if (activity == null) {
            return;
        }
        final SwipeRefreshLayout refreshLayout = activity.findViewById(R.id.swipe_car);
        // Status code passed to showStatus when stations cannot be shown directly. It stays 4 when
        // the radius matches and stations exist but the country is not supported.
        int status = 4;
        if (refreshLayout != null) {
            refreshLayout.setColorSchemeResources(R.color.Blue, R.color.Green, R.color.Yellow, R.color.Red);
            refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    // With nothing loaded there is nothing to redraw, so the refresh only shows
                    // status 1, the same status onStationsLoaded shows for an empty result. It
                    // does not call loadStations.
                    if (StationManager.getInstance().isStationsEmpty()) {
                        FragmentActivity currentActivity = getActivity();
                        if (currentActivity != null) {
                            fetcher.showStatus(currentActivity, 1);
                        }
                    } else {
                        // Otherwise the status view goes into its search state, and the headers
                        // and list are rebuilt from the stations already held. loadStations is not
                        // called.
                        LoadingIndicator indicator = fetcher;
                        indicator.state.search(indicator);
                        updateFuelHeaders();
                    }
                    // The spinner is stopped at once, because both branches above finish
                    // synchronously.
                    refreshLayout.setRefreshing(false);
                }
            });
        }
        ListView listView = activity.findViewById(R.id.listViewCar);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                if (refreshLayout != null) {
                    // Swipe-to-refresh is enabled only while the first row is at the top. This
                    // keeps an upward drag inside a scrolled list from starting a refresh.
                    refreshLayout.setEnabled(firstVisibleItem == 0);
                }
            }

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // nothing
            }
        });
        // Because the instance is shared, the status view survives view recreation. It is
        // initialised and bound to an activity only on the first onViewCreated and is not rebound
        // to later activities here.
        if (fetcher == null) {
            StationStatusView statusView = new StationStatusView();
            fetcher = statusView;
            statusView.state.init(statusView);
            statusView.bind(activity);
        }
        String radiusValue = PreferenceManager.getDefaultSharedPreferences(activity)
                .getString(getString(R.string.pref_radius_key), getString(R.string.pref_radius_value));
        // The preference is stored as text, so "10" parses to 10. A null value falls back to 5,
        // and non-numeric text makes parseInt throw NumberFormatException.
        int radius = radiusValue != null ? Integer.parseInt(radiusValue) : 5;
        LocationState currentState = LocationState.getInstance();
        // The radius used by the last load is stored through setSearchRadius, so a different
        // preference value, or an empty station list, sends control to the reload branch.
        if (radius == currentState.getSearchRadius() && !StationManager.getInstance().isStationsEmpty()) {
            // An unsupported country skips the redraw and falls through to showStatus with the
            // default code 4.
            if (currentState.isSupportedCountry()) {
                if (!StationManager.getInstance().isStationsEmpty()) {
                    LoadingIndicator indicator = fetcher;
                    indicator.state.search(indicator);
                    updateFuelHeaders();
                    return;
                }
                status = 1;
            }
            fetcher.showStatus(activity, status);
        } else {
            // Radius changed or nothing loaded yet, so reload the stations
            currentState.setLoading(true);
            // Marking loading first is required, because loadStations only requests stations while
            // isLoading() is true.
            loadStations();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each time the fragment becomes visible, it registers itself again as the current
        // fragment with both shared managers.
        LocationTracker.getInstance(getActivity()).setActiveFragment(this);
        StationManager.getInstance().setActiveFragment(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Only the StationManager registration is cleared here; LocationTracker keeps pointing at
        // this fragment.
        StationManager.getInstance().setActiveFragment(null);
    }

    /**
     * Shows the headers of the selected fuel types and fills the station list.
     */
    public final void updateFuelHeaders() {
        LocationState currentState = LocationState.getInstance();
        FuelCardRepository cardRepository = FuelCardRepository.instance;
        // Fuel cards are loaded lazily, the first time any country's card list is found empty.
        if (cardRepository.isAnyCountryEmpty()) {
            cardRepository.loadCards(getContext());
        }
        Activity activity = getActivity();
        if (activity != null) {
            String preferenceFileName = getString(R.string.pref_business_filename);
            SharedPreferences settings = activity.getSharedPreferences(preferenceFileName, Context.MODE_PRIVATE);
            String key = activity.getString(R.string.pref_fuel_type_key);
            // The null default lets a missing preference be told apart from a stored empty set. An
            // empty set hides every header, while a missing preference falls back to all five
            // types below.
            Set<String> typeDefaults = null;

            //noinspection ConstantConditions
            Set<String> typeSet = settings.getStringSet(key, typeDefaults);
            if (typeSet == null) {
                //noinspection RedundantStringArrayConstructor
                // All Station fuel types as fall back values.
                String[] stationConstants = {
                        "1", "2", "4", "8", "16"
                };
                typeSet = new HashSet<>(Arrays.asList(stationConstants));
            }

            LinearLayout linearLayout = activity.findViewById(R.id.linearLayoutHeader);
            linearLayout.setVisibility(View.VISIBLE);

            // Set standard fuel types in the columns
            String currentCode = currentState.getCountryCode().toLowerCase();
            TextView tv95;
            TextView tv98;
            TextView tvOil;
            TextView tvB92;

            // Variables for vector drawable setup
            int drawableDimension = (int) ((getResources().getDisplayMetrics().density * 16f) + 0.5f);
            // d is reused for every header icon. Each icon is sized to drawableDimension, which is
            // 16 dp in pixels rounded to nearest: at density 2.75 that is 16 × 2.75 + 0.5 = 44.5,
            // truncated to 44.
            Drawable d;

            tvB92 = activity.findViewById(R.id.textViewHeaderB92);
            // The first column depends on the country. Denmark shows the B92 header when type "1"
            // is chosen, Sweden shows the E85 header when type "16" is chosen, and every other
            // country hides it.
            switch (currentCode) {
                case "denmark":
                    if (typeSet.contains("1")) {
                        tvB92.setVisibility(View.VISIBLE);
                        tvB92.setTextColor(Color.WHITE);
                        tvB92.setBackgroundColor(ContextCompat.getColor(activity, R.color.Green));
                        tvB92.setText(R.string.text_header_b92);

                        d = ResourcesCompat.getDrawable(getResources(), R.drawable.ic_e5, null);
                        if (d != null) {
                            // setCompoundDrawables draws the drawable with the bounds already set
                            // on it, so setBounds must come first or the icon would have no size.
                            d.setBounds(0, 0, drawableDimension, drawableDimension);
                            // The icon is tinted white to match the white header text on the
                            // coloured background.
                            DrawableCompat.setTint(d, Color.WHITE);
                            tvB92.setCompoundDrawables(null, d, null, null);
                        }
                    } else {
                        tvB92.setVisibility(View.GONE);
                    }
                    break;
                case "sweden":
                    // else show text_header_e85
                    if (typeSet.contains("16")) {
                        tvB92.setVisibility(View.VISIBLE);
                        tvB92.setTextColor(Color.WHITE);
                        tvB92.setBackgroundColor(ContextCompat.getColor(activity, R.color.MediumBlue));
                        tvB92.setText(R.string.text_header_e85);

                        d = ResourcesCompat.getDrawable(getResources(), R.drawable.ic_e85, null);
                        if (d != null) {
                            d.setBounds(0, 0, drawableDimension, drawableDimension);
                            DrawableCompat.setTint(d, Color.WHITE);
                            tvB92.setCompoundDrawables(null, d, null, null);
                        }
                    } else {
                        tvB92.setVisibility(View.GONE);
                    }
                    break;
                default:
                    tvB92.setVisibility(View.GONE);
                    break;
            }

            tv95 = activity.findViewById(R.id.textViewHeaderB95);
            // B95 column, shown for type "2". Norway gets no icon, Denmark gets the E10 icon, and
            // every other country gets the E5 icon.
            if (typeSet.contains("2")) {
                tv95.setVisibility(View.VISIBLE);
                tv95.setTextColor(Color.WHITE);
                tv95.setBackgroundColor(ContextCompat.getColor(activity, R.color.Green));

                // Display the e-code vector for gasoline 95
                switch (currentCode) {
                    case "norway":
                        // The icon is cleared explicitly because the TextView keeps any drawable
                        // set by an earlier call, for example after the country changes.
                        tv95.setCompoundDrawables(null, null, null, null);
                        break;
                    case "denmark":
                        d = ResourcesCompat.getDrawable(getResources(), R.drawable.ic_e10, null);
                        if (d != null) {
                            d.setBounds(0, 0, drawableDimension, drawableDimension);
                            DrawableCompat.setTint(d, Color.WHITE);
                            tv95.setCompoundDrawables(null, d, null, null);
                        }
                        break;
                    default:
                        d = ResourcesCompat.getDrawable(getResources(), R.drawable.ic_e5, null);
                        if (d != null) {
                            d.setBounds(0, 0, drawableDimension, drawableDimension);
                            DrawableCompat.setTint(d, Color.WHITE);
                            tv95.setCompoundDrawables(null, d, null, null);
                        }
                        break;
                }
            } else {
                tv95.setVisibility(View.GONE);
            }

            tv98 = activity.findViewById(R.id.textViewHeaderB98);
            // B98 column, shown for type "4". Norway gets no icon; every other country gets the E5
            // icon.
            if (typeSet.contains("4")) {
                tv98.setVisibility(View.VISIBLE);
                tv98.setTextColor(Color.WHITE);
                tv98.setBackgroundColor(ContextCompat.getColor(activity, R.color.Green));

                switch (currentCode) {
                    case "norway":
                        tv98.setCompoundDrawables(null, null, null, null);
                        break;
                    default:

                        d = ResourcesCompat.getDrawable(getResources(), R.drawable.ic_e5, null);
                        if (d != null) {
                            d.setBounds(0, 0, drawableDimension, drawableDimension);
                            DrawableCompat.setTint(d, Color.WHITE);
                            tv98.setCompoundDrawables(null, d, null, null);
                        }
                        break;
                }
            } else {
                tv98.setVisibility(View.GONE);
            }

            tvOil = activity.findViewById(R.id.textViewHeaderDiesel);
            // Diesel column, shown for type "8" on a black background. Norway gets no icon; every
            // other country gets the B7 icon.
            if (typeSet.contains("8")) {
                tvOil.setVisibility(View.VISIBLE);
                tvOil.setTextColor(Color.WHITE);
                tvOil.setBackgroundColor(ContextCompat.getColor(activity, R.color.Black));

                switch (currentCode) {
                    case "norway":
                        tvOil.setCompoundDrawables(null, null, null, null);
                        break;
                    default:

                        d = ResourcesCompat.getDrawable(getResources(), R.drawable.ic_b7, null);
                        if (d != null) {
                            d.setBounds(0, 0, drawableDimension, drawableDimension);
                            DrawableCompat.setTint(d, Color.WHITE);
                            tvOil.setCompoundDrawables(null, d, null, null);
                        }
                        break;
                }
            } else {
                tvOil.setVisibility(View.GONE);
            }

            // Use menu settings to sort the station listing
            boolean sortByDistance = settings.getBoolean(getString(R.string.pref_sort_key), true);

            // Update list according to current position
            StationManager service = StationManager.getInstance();
            // Distances are recalculated from the current position before sorting, so
            // ByDistanceComparator orders the stations by up-to-date values.
            service.updateDistances(currentState.getLatitude(), currentState.getLongitude(), this);

            stations = service.getFuelStations(false);
            if (stations.size() > 1) {
                // The sort preference defaults to true, which sorts by distance. False uses
                // GasStation's own comparator instead. Lists of zero or one entry are not sorted.
                Comparator<? super GasStation> comparator = sortByDistance ? new Station.ByDistanceComparator() : new GasStation.GasStationComparator();
                Collections.sort(stations, comparator);
            }
            CarListAdapter myAdapter = new CarListAdapter(activity, stations);
            myAdapter.notifyDataSetChanged();

            ListView listView = activity.findViewById(R.id.listViewCar);
            // A new adapter is built on every call. The click listener reads from the same
            // stations list this adapter shows, so positions match.
            listView.setAdapter(myAdapter);
            listView.setOnItemClickListener(this);

            // Update UI progress indicator
            LoadingIndicator indicator = fetcher;
            Activity currentActivity = getActivity();
            // The status view switches to its result state. Then the cancel button, spinner and
            // status text are hidden and the list is shown, which reverses what loadStations sets
            // up.
            indicator.state.show(indicator);
            //noinspection ConstantConditions
            currentActivity.findViewById(R.id.buttonStationProgressCancel).setVisibility(View.GONE);
            //noinspection ConstantConditions
            currentActivity.findViewById(R.id.progressBarStation).setVisibility(View.GONE);
            //noinspection ConstantConditions
            currentActivity.findViewById(R.id.textViewStationLoadingStatus).setVisibility(View.GONE);
            //noinspection ConstantConditions
            currentActivity.findViewById(R.id.listViewCar).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Cancel button in case the Stations won't load
     */
    public class CancelClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            // If StationManager has a running task, it is cancelled with interruption. Status 2 is
            // then shown, the same status onLoadFailed shows.
            AsyncTask loadTask = StationManager.getInstance().loader;
            if (loadTask != null) {
                loadTask.cancel(true);
            }
            if (getActivity() != null) {
                fetcher.showStatus(getActivity(), 2);
            }
        }
    }

    /**
     * Starts loading the stations around the current position.
     */
    @Override
    public void loadStations() {
        if (getContext() == null) {
            // Frame [2] of the stack trace is the method calling this one, i.e. loadStations, and it
            // is printed as part of the log message.
            System.out.println(this.getClass().getSimpleName() + "." + Thread.currentThread().getStackTrace()[2].getMethodName() + ": Context is null");
            return;
        }

        // Load favorites
        SharedPreferences defaultSettings = PreferenceManager.getDefaultSharedPreferences(getContext());

        @SuppressWarnings("ConstantConditions")
        String stationRadius = defaultSettings.getString(getString(R.string.pref_radius_key), getString(R.string.pref_radius_value));
        // favoriteUrl stays null when no favourites are stored. Otherwise the entries are joined
        // with commas, so {"12","7"} gives "12,7" or "7,12", because set order is not fixed.
        String favoriteUrl = null;
        Set<String> favoritesSet = defaultSettings.getStringSet(getString(R.string.pref_key_favorite), null);

        if (favoritesSet != null && !favoritesSet.isEmpty()) {
            for (String station: favoritesSet) {
                if (favoriteUrl == null) {
                    favoriteUrl = String.format("%s", station);
                } else {
                    favoriteUrl = String.format("%s,%s", favoriteUrl, station);
                }
            }
        }

        FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }
        LocationState currentState = LocationState.getInstance();
        // Straight-line distance scaled by 1.3
        double distance = GeneralUtils.computeGreatCircleDistance(currentState.getLatitude(), currentState.getLongitude(),
                currentState.getLastLatitude(), currentState.getLastLongitude()) * 1.3;
        Log.i(this.getClass().getSimpleName(),
                String.format("Distance: %f Radius: %s Change: %s Outdated: %s",
                distance, stationRadius, currentState.isLocationKnown(), currentState.isLoading()));

        // A request is made only while LocationState is marked loading and at least one coordinate
        // is above zero. Otherwise the method returns without changing the view.
        if (currentState.isLoading() && (currentState.getLatitude() > 0.0 || currentState.getLongitude() > 0.0)) {
            // Start loading indicator
            if (isAdded()) {
                // The loading views are shown only while the fragment is attached. The request
                // below is still sent when the fragment is detached, because nothing after this
                // block checks isAdded.
                LoadingIndicator indicator = fetcher;
                indicator.state.search(indicator);
                //noinspection ConstantConditions
                activity.findViewById(R.id.buttonStationProgressCancel).setVisibility(View.VISIBLE);
                activity.findViewById(R.id.progressBarStation).setVisibility(View.VISIBLE);
                TextView tv = activity.findViewById(R.id.textViewStationLoadingStatus);
                tv.setText(R.string.no_station_found_loading);
                tv.setVisibility(View.VISIBLE);
                tv.setGravity(Gravity.CENTER);
                activity.findViewById(R.id.listViewCar).setVisibility(View.GONE);
            }
            // start async loading
            if (stationRadius != null) {
                // The radius is recorded before the request so that the next onViewCreated can
                // compare it with the preference. Non-numeric text throws NumberFormatException
                // here.
                currentState.setSearchRadius(Integer.parseInt(stationRadius));
            }

            Resources resources;
            String stationUrl;

            // On the Android emulator hardware names goldfish and ranchu, the test URL resource is
            // used instead of the live one.
            if ("goldfish".equals(Build.HARDWARE) ||
                    "ranchu".equals(Build.HARDWARE)) {
                resources = getResources();
                stationUrl = (String) resources.getText(R.string.URL_stationTest);
            } else {
                resources = getResources();
                stationUrl = (String) resources.getText(R.string.URL_station);
            }

            String countryCode = currentState.getCountryCode();
            try {
                String encoding = "UTF-8";
                // StandardCharsets is available from API 19. Below that level the literal name is
                // used; both give UTF-8.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    encoding = StandardCharsets.UTF_8.name();
                }
                // Encoding keeps spaces or symbols in the code from breaking the query. For
                // example, "new zealand" becomes "new+zealand".
                countryCode = URLEncoder.encode(countryCode, encoding);
            } catch (UnsupportedEncodingException e) {
                // If encoding fails, the raw country code is sent unchanged.
                e.printStackTrace();
            }

            // The URL resource is a format string filled in this order: latitude, longitude,
            // radius, encoded country code, the status view's code and the favourites. Locale.US
            // makes any decimal number use a dot.
            String strUrl = String.format(Locale.US, stationUrl,
                    currentState.getLatitude(), currentState.getLongitude(), stationRadius,
                    countryCode, fetcher.getStatusCode(activity), favoriteUrl);

            StationManager manager = StationManager.getInstance();
            // The fragment registers itself just before load, so StationManager points at this
            // fragment for the request it starts, even if onResume has not run.
            manager.setActiveFragment(this);
            manager.load(strUrl);
        }
    }

    /**
     * Called when loading has finished; shows the stations and refreshes the sibling fragments.
     */
    @Override
    public void onStationsLoaded() {
        StationManager loader = StationManager.getInstance();
        // The pending timeout is cancelled whatever the result, even when the fragment is no
        // longer attached.
        loader.cancelTimeout();

        if (isAdded()) {
            if (loader.isStationsEmpty()) {
                Activity activity = getActivity();
                if (activity != null) {
                    fetcher.showStatus(activity, 1);
                    // An empty result shows status 1 and also hides the fuel-type header row.
                    activity.findViewById(R.id.linearLayoutHeader).setVisibility(View.GONE);
                }
            } else {
                updateFuelHeaders();
            }

            // Update all fragments when returning
            Fragment parent = getParentFragment();
            // Sibling tabs in the parent's child fragment manager are refreshed by calling
            // onResume on them directly, so each rebuilds its list from the newly loaded data.
            if (parent != null) {
                FragmentManager manager = parent.getChildFragmentManager();
                // Only attached truck, EV, gas and car-wash fragments are refreshed; this fragment
                // and any other types are skipped.
                for (Fragment frag : manager.getFragments()) {
                    if (frag instanceof TruckFragment) {
                        if (frag.isAdded()) {
                            frag.onResume();
                        }
                    }
                    if (frag instanceof EvStationFragment) {
                        if (frag.isAdded()) {
                            frag.onResume();
                        }
                    }
                    if (frag instanceof GasStationFragment) {
                        if (frag.isAdded()) {
                            frag.onResume();
                        }
                    }
                    if (frag instanceof CarWashFragment) {
                        if (frag.isAdded()) {
                            frag.onResume();
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onLoadFailed() {
        // The timeout is cancelled just as on success, then status 2 is shown; the current list
        // and headers are left as they are.
        StationManager.getInstance().cancelTimeout();
        FragmentActivity activity = getActivity();
        if (activity != null) {
            fetcher.showStatus(activity, 2);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 999 is the request code onItemClick uses for the detail screen.
        if (requestCode == 999) {
            // Make sure the request was successful
            if (resultCode == Activity.RESULT_OK) {
                // After a successful return, the current adapter is only told to redraw. Nothing
                // is reloaded, re-sorted or replaced, and an empty station list shows status 1
                // instead.
                if (LocationState.getInstance().isSupportedCountry()) {
                    Activity activity = getActivity();
                    if (activity != null) {
                        StationManager manager = StationManager.getInstance();
                        if (manager.isStationsEmpty()) {
                            fetcher.showStatus(activity, 1);
                        } else {
                            ListView listView = activity.findViewById(R.id.listViewCar);
                            CarListAdapter adapter = (CarListAdapter) listView.getAdapter();
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }
                }
            }
        }
    }

    /*
    List Adapter connects to ListView
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        try {
            // The list position is used directly as an index into stations, which is the list the
            // adapter shows. A position out of range is logged and ignored.
            GasStation selectedStation = stations.get(position);
            Intent intent = new Intent(this.getContext(), CarDetailActivity.class);
            // The station travels as an intent extra, so GasStation must be Parcelable or
            // Serializable.
            intent.putExtra("stationObject", selectedStation);
            this.startActivityForResult(intent, 999);
        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
        }

    }
}

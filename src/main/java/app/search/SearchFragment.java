/*
 * Runs a station search screen: the user types at least two characters, picks a station type and a
 * country in two spinners, and starts a search. SearchClickListener sets the shared loading flag
 * and calls loadStations, which builds a request URL and hands it to the StationManager singleton
 * after registering this fragment as its callback. StationManager then calls onStationsLoaded or
 * onLoadFailed, and updateResultList fetches the list for the selected type, sorts it, fills the
 * header row and list, and keeps the list in the stations field so item clicks can map positions
 * back to stations. A country change reloads zip code suggestions from the local database, and
 * searchController tracks which screen state is showing.
 */
package app.search;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.res.ResourcesCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.preference.PreferenceManager;

import com.jalsalix.fuelfinder.R;
import com.jalsalix.fuelfinder.UI.station.CarDetailActivity;

import app.core.StationLoadListener;
import app.core.BannerAdController;
import app.core.CarDao;
import app.core.DatabaseHelper;
import app.fuel.Country;
import app.fuel.GasStation;
import app.fuel.LocationState;
import app.fuel.Station;
import app.fuel.StationManager;
import app.fuel.ui.CarListAdapter;
import app.fuel.ui.CarWashAdapter;
import app.fuel.ui.EvStationAdapter;
import app.fuel.ui.GasCarAdapter;
import app.fuel.ui.StationAdapter;
import app.state.SearchStatusView;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

/**
 * Implements both list item clicks and station load callbacks; the inner listener classes are
 * non-static so they reach this fragment's fields and header helpers.
 */
@SuppressWarnings({"SameReturnValue", "MismatchedReadAndWriteOfArray", "WeakerAccess"})
public class SearchFragment extends Fragment implements AdapterView.OnItemClickListener, StationLoadListener {
    
    // Created lazily by CountrySelectedListener and opened and closed again on each country
    // change.
    public DatabaseHelper database = null;
	// Holds the list the current adapter shows; onItemClick indexes it by row position, so it must
	// be replaced together with the adapter.
	public ArrayList<GasStation> stations = null;
	// Created once in onViewCreated; most callbacks dereference it, so they rely on onViewCreated
	// having run first.
	public SearchStatusView searchController = null;

	// Rebuilds the result list for the selected station type from stations StationManager already
	// holds, without a new request. A non-empty list gets an adapter and the list view is shown;
	// an empty one leaves the adapter null and falls through to status 4.
	public final void updateResultList() {
		Activity activity = getActivity();
		if (activity == null)
			return;

		Spinner spinnerSearchStationType = activity.findViewById(R.id.spinnerSearchStationType);
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(activity);
		// Defaults to true, so results sort by distance unless the preference is turned off.
		boolean sortDistance = preferences.getBoolean(
				getString(R.string.pref_sort_key), true);

		StationManager manager = StationManager.getInstance();
		LocationState locationState = LocationState.getInstance();
		// Distances are refreshed from the current location before any list is fetched and sorted
		// with ByDistanceComparator below.
		manager.updateDistances(locationState.currentLatitude,
				locationState.currentLongitude,
				this);

		LinearLayout headerSearch = activity.findViewById(R.id.linearLayoutHeaderSearch);
		BaseAdapter adapter = null;

		// The spinner has exactly the five entries built in onCreateView, so positions 0 to 4 map
		// onto the five constants.
		switch (StationType.values()[spinnerSearchStationType.getSelectedItemPosition()]) {
			case PRIVATE_DK:
				if (headerSearch != null) {
					headerSearch.setVisibility(View.VISIBLE);

					Activity activityF = getActivity();
					if (activityF != null) {
						SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(activityF);
                        Set<String> fuelTypeSet = sharedPreferences.getStringSet(activityF.getString(R.string.pref_fuel_type_key), null);
                        //noinspection ConstantConditions
						if(fuelTypeSet == null)
							fuelTypeSet = new HashSet<>(Arrays.asList("1", "2", "4", "8", "16"));
                            
						TextView header;
						// The country spinner position picks the headers: 0 shows the B92 header and
						// E10 in the B95 slot, 1 shows E85 in the B92 slot, and other countries
						// hide the first header. The fuel type preference further hides headers
						// for unchosen fuels.
						int countryPosition = ((Spinner) activityF.findViewById(R.id.spinnerSearchCountry)).getSelectedItemPosition();

						header = activityF.findViewById(R.id.textViewHeaderB92Search);
						if(countryPosition == 0 && fuelTypeSet.contains("1"))
							setPetrolHeader(header, getString(R.string.text_header_b92));
						else if(countryPosition == 1 && fuelTypeSet.contains("16")) {
							setE85Header(header);
						}
						else {
							header.setCompoundDrawables(null, null, null, null);
							header.setVisibility(View.GONE);
						}

						// In the B95 slot, country 0 gets setE10Header, which sets no text, so the
						// slot keeps the text it already had; other countries get the B95 petrol
						// header.
						header = activityF.findViewById(R.id.textViewHeaderB95Search);
						if(fuelTypeSet.contains("2"))
							if(countryPosition == 0)
								setE10Header(header);
							else
								setPetrolHeader(header, getString(R.string.text_header_b95));
						else
							header.setVisibility(View.GONE);

						header = activityF.findViewById(R.id.textViewHeaderB98Search);
						if(fuelTypeSet.contains("4"))
							setPetrolHeader(header, getString(R.string.text_header_b98));
						else
							header.setVisibility(View.GONE);

						header = activityF.findViewById(R.id.textViewHeaderDieselSearch);
						if(fuelTypeSet.contains("8"))
							setDieselHeader(header);
						else
							header.setVisibility(View.GONE);
					}
				}

				//noinspection ComparatorCombinators
				Collections.sort(
					stations = manager.getFuelStations(true),
					new Station.ByDistanceComparator()
				);
				if (!stations.isEmpty()) {
					Collections.sort(
							stations,
							sortDistance ?
								new Station.ByDistanceComparator()
							:
								new GasStation.GasStationComparator());
					// Only this branch honours the sort preference; the other types are always
					// ordered by distance.
					adapter = new CarListAdapter(activity, stations);
				}
			break;
			// Truck, electric and car wash results have no per-fuel columns, so the header row is
			// hidden for them.
			case TRUCK:
				if (headerSearch != null)
					headerSearch.setVisibility(View.GONE);
				if (!(stations = manager.getTruckStations(true)).isEmpty()) {
					Collections.sort(stations, new Station.ByDistanceComparator());
					adapter = new StationAdapter(activity, stations);
				}
			break;
			case ELECTRIC:
				if (headerSearch != null)
					headerSearch.setVisibility(View.GONE);
				if (!(stations = manager.getEvStations(true)).isEmpty()) {
					Collections.sort(stations, new Station.ByDistanceComparator());
					adapter = new EvStationAdapter(activity, stations);
				}
			break;
			case GAS_CAR:
				// The same four header slots are reused: B92 and B95 are hidden, the B98 slot
				// becomes CNG and the diesel slot LPG, both black with white tinted icons.
				if (headerSearch != null) {
					headerSearch.setVisibility(View.VISIBLE);
					Activity activityF = getActivity();
					if (activityF != null) {
						TextView header = activityF.findViewById(R.id.textViewHeaderB92Search);
						header.setVisibility(View.GONE);

						header = activityF.findViewById(R.id.textViewHeaderB95Search);
						header.setVisibility(View.GONE);

						header = activityF.findViewById(R.id.textViewHeaderB98Search);
						// Converts 16 dp to pixels, rounding to nearest: density 2.0 gives 32.5
						// and truncates to 32, density 1.5 gives 24.5 and truncates to 24.
						int pixel = (int) (getResources().getDisplayMetrics().density * 16 + 0.5f);
						header.setVisibility(View.VISIBLE);
						header.setTextColor(Color.WHITE);
						header.setBackgroundColor(getResources().getColor(R.color.Black));
						header.setText(R.string.text_header_cng);
						Drawable cng = ResourcesCompat.getDrawable(getResources(), R.drawable.ic_cng, null);
						if (cng != null) {
							cng.setBounds(0, 0, pixel, pixel);
							DrawableCompat.setTint(cng, Color.WHITE);
							// setCompoundDrawables draws using the bounds already set, which is
							// why setBounds must come first.
							header.setCompoundDrawables(null, cng, null, null);
						}

						header = activityF.findViewById(R.id.textViewHeaderDieselSearch);
						pixel = (int) (getResources().getDisplayMetrics().density * 16 + 0.5f);
						header.setVisibility(View.VISIBLE);
						header.setTextColor(Color.WHITE);
						header.setBackgroundColor(getResources().getColor(R.color.Black));
						header.setText(R.string.text_header_lpg);
						Drawable lpg = ResourcesCompat.getDrawable(getResources(), R.drawable.ic_lpg, null);
						if (lpg != null) {
							lpg.setBounds(0, 0, pixel, pixel);
							DrawableCompat.setTint(lpg, Color.WHITE);
							header.setCompoundDrawables(null, lpg, null, null);
						}
					}
				}
				
				if (!(stations = manager.getGasCarStations(true)).isEmpty()) {
					Collections.sort(stations, new Station.ByDistanceComparator());
					adapter = new GasCarAdapter(activity, stations);
				}
			break;
			case CAR_WASH:
				if (headerSearch != null) {
					headerSearch.setVisibility(View.GONE);
				}
				if (!(stations = manager.getCarWashStations(true)).isEmpty()) {
					Collections.sort(stations, new Station.ByDistanceComparator());
					adapter = new CarWashAdapter(activity, stations);
				}
			break;
		}

		// An adapter exists only when the selected list was non-empty.
		if (adapter != null) {
			adapter.notifyDataSetChanged();
			ListView listView = activity.findViewById(R.id.listViewSearch);
			listView.setAdapter(adapter);
			listView.setOnItemClickListener(this);

			// Reverses what loadStations showed: the cancel button, progress bar and loading text
			// are hidden and the list is made visible.
			searchController.state.show(searchController);
			activity.findViewById(R.id.buttonSearchProgressCancel).setVisibility(View.GONE);
			activity.findViewById(R.id.progressBarSearch).setVisibility(View.GONE);
			activity.findViewById(R.id.textViewSearchLoadingStatus).setVisibility(View.GONE);
			activity.findViewById(R.id.listViewSearch).setVisibility(View.VISIBLE);
		}
		else
			searchController.showStatus(activity, 4);
	}
		
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		// 999 is the request code used when CarDetailActivity is started from onItemClick;
		// returning from it either resets the screen when no results remain or refreshes the
		// rows that are shown.
		if (requestCode == 999) {
			if (resultCode == Activity.RESULT_OK) {
				StationManager stationManager = StationManager.getInstance();
				// No results left gives the same reset sequence as the first creation of the view
				// in onViewCreated.
				if (stationManager.isAltStationsEmpty()) {
					searchController.state.init(searchController);
					searchController.showInitial(getActivity());
				}
				else {
					Activity activity = getActivity();
					if (activity != null) {
						ListView listView = activity.findViewById(R.id.listViewSearch);
						// Only the PRIVATE_DK and GAS_CAR types open the detail screen, with a
						// CarListAdapter or a GasCarAdapter.
						BaseAdapter carListAdapter = (BaseAdapter)listView.getAdapter();
						if (carListAdapter != null)
							carListAdapter.notifyDataSetChanged();
					}
				}
			}
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		Activity activity = getActivity();
		if (activity != null) {
			InputMethodManager imm = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
			if(imm != null && getView() != null)
				imm.hideSoftInputFromWindow(getView().getWindowToken(), 0);
		}
	}

	@Override
	public void onResume() {
		// Re-registers this fragment as StationManager's callback, so a load that finishes after
		// returning to this screen reports here.
		super.onResume();
		StationManager.getInstance()
							.callback = this;
	}
    
    @Override
	public void loadStations() {
		Activity activity = getActivity();
		if (activity == null)
			return;

		String searchText = ((AutoCompleteTextView) activity.findViewById(R.id.editViewSearch)).getText().toString();

		LocationState locationState = LocationState.getInstance();
		if(searchText.length() > 1) {
			SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(activity);
			// The radius preference is stored as a string and parsed here, defaulting to "5"; a
			// non-numeric stored value throws NumberFormatException. The parsed value is also
			// written into locationState.searchRadius.
			int radius = locationState.searchRadius = Integer.parseInt(preferences
																	.getString(getString(R.string.pref_radius_key), "5"));
			// Favorite ids are joined with commas in the set's iteration order, e.g. {"12", "40"}
			// gives "12,40". With no favorites the value stays null and is passed as null to
			// String.format.
			String favoriteIds = null;
			Set<String> favoriteSet = preferences.getStringSet(getString(R.string.pref_key_favorite), null);
			if(favoriteSet != null && !favoriteSet.isEmpty()) {
				for (String stationId : favoriteSet)
					if (favoriteIds == null)
						favoriteIds = String.format("%s", stationId);
					else
						favoriteIds = String.format("%s,%s", favoriteIds, stationId);
			}

			Spinner spinnerSearchCountry = activity.findViewById(R.id.spinnerSearchCountry);
			// The selected spinner position is turned into a country name through Country, then
			// lowercased for the URL below.
			String country = Country.nameOfOrdinal(spinnerSearchCountry.getSelectedItemPosition()),
				   urlFormat;
			// emulators use the test URL
			if(!("goldfish".equals(Build.HARDWARE) || "ranchu".equals(Build.HARDWARE)))
				urlFormat = (String)getResources().getText(R.string.URL_station);
			else {
				urlFormat = (String) getResources().getText(R.string.URL_stationTest);
			}

			// Locale.US keeps number formatting in the URL independent of the device locale.
			String url = String.format(Locale.US,
					urlFormat,
					locationState.currentLatitude,
					locationState.currentLongitude,
					radius,
					country.toLowerCase(),
					searchController.getSearchOption(activity),
					favoriteIds);

			// The search text is URL-encoded as UTF-8 and appended as the token parameter; both
			// branches use the same charset. UTF-8 is a charset every Java platform must support.
			try {
				if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
					url = url + "&token=" + URLEncoder.encode(searchText, StandardCharsets.UTF_8.name());
				} else {
					url = url + "&token=" + URLEncoder.encode(searchText, "UTF-8");
				}
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}

			// Switches the status controller to its searching state, then shows the progress bar,
			// cancel button and loading text while the list is hidden.
			searchController.state.search(searchController);
			activity = getActivity();
			activity.findViewById(R.id.buttonSearchProgressCancel).setVisibility(View.VISIBLE);
			activity.findViewById(R.id.progressBarSearch).setVisibility(View.VISIBLE);
			TextView status = activity.findViewById(R.id.textViewSearchLoadingStatus);
			status.setText(R.string.no_station_found_loading);
			status.setVisibility(View.VISIBLE);
			status.setGravity(Gravity.CENTER);
			activity.findViewById(R.id.listViewSearch).setVisibility(View.GONE);

			StationManager stationManager = StationManager.getInstance();
			// The callback is set and old results are cleared before loading, so
			// isAltStationsEmpty in onStationsLoaded reflects only this request.
			stationManager.callback = this;
			stationManager.altStations.clear();
			stationManager.load(url);

			// Cleared right after load returns, not when results arrive.
			locationState.loading = false;
		}
	}

	@Override
	public void onStationsLoaded()
	{
		StationManager stationManager = StationManager.getInstance();
		stationManager.cancelTimeout();
		if(stationManager.isAltStationsEmpty())
		{
			Activity activity = getActivity();
			if(activity != null)
				searchController.showStatus(activity, 1);
		}
		else
			updateResultList();
	}

	@Override
	public void onLoadFailed() {
		StationManager.getInstance().cancelTimeout();
		Activity activity = getActivity();
		if (activity != null)
			searchController.showStatus(activity, 2);
	}

	@Override
	public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
		FragmentActivity activity = getActivity();
		if (activity != null) {
			LocationState locationState = LocationState.getInstance();
			if (!locationState.locationReady)
				if (!locationState.isCacheValid())
					try {
						new BannerAdController(getActivity(), R.id.adSearchView);
					} catch (NullPointerException e) {
						e.printStackTrace();
					}
		}

		// The check keeps one controller per fragment instance, so a recreated view keeps the
		// existing screen state.
		if (searchController == null) {
			searchController = new SearchStatusView();
			searchController.state.init(searchController);
			searchController.showInitial(activity);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Activity activity = getActivity();
		if (activity == null)
			return;

		LocationState locationState = LocationState.getInstance();
		Spinner spinnerSearchStationType = activity.findViewById(R.id.spinnerSearchStationType);
		StationType stationType = StationType.values()[spinnerSearchStationType.getSelectedItemPosition()];
		try {
			switch (stationType) {
				case PRIVATE_DK:
				case GAS_CAR: {
					// Fuel and gas car rows open the detail screen with the station as an extra;
					// the 999 request code is matched in onActivityResult.
					GasStation gasStation = stations.get(position);
					Intent intent = new Intent(getContext(), CarDetailActivity.class);
					intent.putExtra("stationObject", gasStation);
					startActivityForResult(intent, 999);
				}
				break;
				case TRUCK:
				case ELECTRIC:
				case CAR_WASH: {
					Station station = stations.get(position);
					// Opens a maps route from the current position to the station.
					String url = "http://maps.google.com/maps?saddr=" + locationState.currentLatitude + "," + locationState.currentLongitude
							+ "&daddr=" + station.latitude + "," + station.longitude;
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
				}
				break;
			}
		} catch (IndexOutOfBoundsException e) {
			e.printStackTrace();
		}
	}

	// Reacts to a station type change by rebuilding the list from results already loaded; with no
	// results nothing changes. updateResultList reads the spinner itself, so position and id are
	// only logged.
	public class StationTypeSelectedListener implements Spinner.OnItemSelectedListener  {
		@Override
        public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
			Log.i(StationTypeSelectedListener.class.getSimpleName(),
					String.format("position: %d id: %d", position, id));

			StationManager stationManager = StationManager.getInstance();
			if(!stationManager.isAltStationsEmpty()) {
				searchController.state.search(searchController);
				updateResultList();
			}
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) { }
	}

	// On a country change, clears a search text longer than one character, sets the fuel headers
	// for that country and replaces the autocomplete suggestions with that country's zip codes
	// from the local database.
	public class CountrySelectedListener implements Spinner.OnItemSelectedListener {
		@Override
		@SuppressLint("UseCompatibleLoadingForDrawables,CommitPrefEdits")
		public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
			Activity activity = getActivity();
			if(activity == null)
				return;

			AutoCompleteTextView autoCompleteTextView = activity.findViewById(R.id.editViewSearch);
			if(autoCompleteTextView.getText().toString().length() > 1)
				autoCompleteTextView.setText("");
			autoCompleteTextView.setAdapter(null);

			Spinner spinnerSearchCountry = activity.findViewById(R.id.spinnerSearchCountry);
			int countryOrdinal = spinnerSearchCountry.getSelectedItemPosition();
			final String country = Country.nameOfOrdinal(countryOrdinal);

			// Reads the fuel types from a named preferences file, with the same fallback to all
			// five types as updateResultList.
			SharedPreferences sharedPref = activity.getSharedPreferences(getString(R.string.pref_business_filename), Context.MODE_PRIVATE);
			Set<String> fuelTypeSet = sharedPref.getStringSet(activity.getString(R.string.pref_fuel_type_key), null);
            //noinspection ConstantConditions
			if(fuelTypeSet == null)
				fuelTypeSet = new HashSet<String>(Arrays.asList("1", "2", "4", "8", "16"));

			TextView header92, header95, header98, headerDiesel;

			Country[] countries = Country.values();
			// Indexes Country.values() by spinner position, so Country needs at least as many
			// constants as the spinner has entries.
			Country countryEnum = countries[countryOrdinal];

			header92 = activity.findViewById(R.id.textViewHeaderB92Search);
			header95 = activity.findViewById(R.id.textViewHeaderB95Search);
			header98 = activity.findViewById(R.id.textViewHeaderB98Search);
			headerDiesel = activity.findViewById(R.id.textViewHeaderDieselSearch);

			// Case 2 hides the B92 slot with INVISIBLE, which keeps its space in the row, and only
			// strips the icons from the other slots, leaving their text and colours as they were.
			switch (countryEnum.ordinal()) {
				case 0:
					setPetrolHeader(header92, getString(R.string.text_header_b92));
					setE10Header(header95);

					setPetrolHeader(header98, getString(R.string.text_header_b98));
					setDieselHeader(headerDiesel);
				break;
				case 1:
					setE85Header(header92);
					setPetrolHeader(header95, getString(R.string.text_header_b95));
					setPetrolHeader(header98, getString(R.string.text_header_b98));
					setDieselHeader(headerDiesel);
				break;
				case 2:
					header92.setCompoundDrawables(null, null, null, null);
					header92.setVisibility(View.INVISIBLE);
					header95.setCompoundDrawables(null, null, null, null);
					header98.setCompoundDrawables(null, null, null, null);
					headerDiesel.setCompoundDrawables(null, null, null, null);
				break;
			}

			if(database == null) {
				database = new DatabaseHelper(getContext());
            }

            String[] zipAndCity;

			// Copies column 0 of every row into an array sized from the cursor count; an empty
			// cursor gives an empty array and no suggestions.
			try {
				database.openDatabase();

				SQLiteDatabase sqLiteDatabase = database.getReadableDatabase();
				CarDao carDao = CarDao.getInstance();
				Cursor cursor = carDao.getZipCodesForCountry(sqLiteDatabase, country);
				zipAndCity = new String[cursor.getCount()];
				if ( cursor.moveToFirst() )
				{
					int i = 0;
					do { zipAndCity[i++] = cursor.getString( 0 ); } while( cursor.moveToNext() );
				}
				cursor.close();
				sqLiteDatabase.close();
			}
			catch( SQLException e) {
				throw new Error( "Unable to " + "query: " + "getZipAndCity" + ". " + "Database: " + "fuelfinder-dk.db" );
			}
			catch( NullPointerException e) {
				throw new Error( "NullPointerException: " + e + " " + "getZipAndCity" + ". " + "Database: " + "fuelfinder-dk.db" );
			}

			// The helper is closed after each use and opened again on the next country change.
			database.close();

			ArrayAdapter<String> adapter = new ArrayAdapter<String>(activity, android.R.layout.simple_dropdown_item_1line, zipAndCity);
			AutoCompleteTextView autoCompleteSearch = activity.findViewById(R.id.editViewSearch);
			autoCompleteSearch.setAdapter(adapter);
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) { }
	}

	// Cancels the running loader task, allowing interruption, if there is one, then shows the same
	// status 2 as a failed load.
	public class CancelClickListener implements View.OnClickListener {
		@Override
		public void onClick(View v) {
			AsyncTask loader;
			if ((loader = StationManager.getInstance().loader) != null)
				loader.cancel(true);

			Activity activity = getActivity();
			if (activity != null)
				searchController.showStatus(activity, 2);
		}
	}
    
    @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_search, container, false);
        
        Spinner spinner = view.findViewById(R.id.spinnerSearchStationType);
		// The order of these five titles must match StationType and the icon positions in
		// StationTypeAdapter.
		String stationTypes[] = {
				getString(R.string.title_private_car),
				getString(R.string.title_truck),
				getString(R.string.title_electric_car),
				getString(R.string.title_gas_car),
				getString(R.string.title_carwash)
		};
		spinner.setAdapter(new StationTypeAdapter(getActivity(), stationTypes));
		spinner.setOnItemSelectedListener(new StationTypeSelectedListener());
		
		spinner = view.findViewById(R.id.spinnerSearchCountry);
		// These three countries must keep the order Country uses for nameOfOrdinal and
		// CountryAdapter uses for its flags.
		String countries[] = {
				getString(R.string.txt_country_dk),
				getString(R.string.txt_country_se),
				getString(R.string.txt_country_no)
		};

		spinner.setAdapter(new CountryAdapter(getActivity(), countries));
		spinner.setOnItemSelectedListener(new CountrySelectedListener());

		LocationState locationState = LocationState.getInstance();
		String isoCountry = locationState.getCountryCode();
		// Normalises the code to one capital letter followed by lower case, e.g. "NORWAY" becomes
		// "Norway", before it is looked up by name.
		if(isoCountry != null)
			isoCountry = isoCountry.substring(0,1).toUpperCase() + isoCountry.substring(1).toLowerCase();
		try {
			// If the name is rejected with IllegalArgumentException, the exception is logged and
			// the spinner keeps its default selection.
			spinner.setSelection(Country.Denmark.ordinalOfName(isoCountry));
		} catch (IllegalArgumentException iae) {
			iae.printStackTrace();
		}

		view.findViewById(R.id.buttonSearch).setOnClickListener(new SearchClickListener());
		view.findViewById(R.id.buttonSearchProgressCancel).setOnClickListener(new CancelClickListener());
		Activity activity = getActivity();
		if(activity != null)
			activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		setHasOptionsMenu(true);
		return view;
	}
    
    @SuppressLint("UseCompatibleLoadingForDrawables")
	public final void setPetrolHeader(TextView tv, String petrolText) {
    	float scale = getResources().getDisplayMetrics().density;
		int pixel = (int) (16 * scale + 0.5f);
		tv.setVisibility(View.VISIBLE);
		tv.setTextColor(Color.WHITE);
		tv.setBackgroundColor(getResources().getColor(R.color.Green));
		tv.setText(petrolText);
		Drawable b = ResourcesCompat.getDrawable(getResources(), R.drawable.ic_e5, null);
		if (b != null) {
			b.setBounds(0, 0, pixel, pixel);
			DrawableCompat.setTint(b, Color.WHITE);
			tv.setCompoundDrawables(null, b, null, null);
		}
	}

	@SuppressLint("UseCompatibleLoadingForDrawables")
	public final void setE85Header(TextView tv) {
		float scale = getResources().getDisplayMetrics().density;
		int pixel = (int) (16 * scale + 0.5f);
		tv.setVisibility(View.VISIBLE);
		tv.setTextColor(Color.WHITE);
		tv.setBackgroundColor(getResources().getColor(R.color.MediumBlue));
		tv.setText(R.string.text_header_e85);
		Drawable e85Icon = ResourcesCompat.getDrawable(getResources(), R.drawable.ic_e85, null);
		if(e85Icon != null) {
			e85Icon.setBounds(0, 0, pixel, pixel);
			DrawableCompat.setTint(e85Icon, Color.WHITE);
			tv.setCompoundDrawables(null, e85Icon, null, null);
		}
	}

	@SuppressLint("UseCompatibleLoadingForDrawables")
	public final void setE10Header(TextView tv) {
		float scale = getResources().getDisplayMetrics().density;
		int pixel = (int) (16 * scale + 0.5f);
		tv.setVisibility(View.VISIBLE);
		tv.setTextColor(Color.WHITE);
		tv.setBackgroundColor(getResources().getColor(R.color.Green));
		Drawable e10Icon = ResourcesCompat.getDrawable(getResources(), R.drawable.ic_e10, null);
		if(e10Icon != null) {
			e10Icon.setBounds(0, 0, pixel, pixel);
			DrawableCompat.setTint(e10Icon, Color.WHITE);
			tv.setCompoundDrawables(null, e10Icon, null, null);
		}
	}

	@SuppressLint("UseCompatibleLoadingForDrawables")
	public final void setDieselHeader(TextView tv) {
		float scale = getResources().getDisplayMetrics().density;
		int pixel = (int) (16 * scale + 0.5f);
		tv.setVisibility(View.VISIBLE);
		tv.setTextColor(Color.WHITE);
		tv.setBackgroundColor(getResources().getColor(R.color.Black));
		tv.setText(R.string.text_header_diesel);
		Drawable diesel = ResourcesCompat.getDrawable(getResources(), R.drawable.ic_b7, null);
		if(diesel != null) {
			diesel.setBounds(0, 0, pixel, pixel);
			DrawableCompat.setTint(diesel, Color.WHITE);
			tv.setCompoundDrawables(null, diesel, null, null);
		}
	}

	// Starts a search for texts of two or more characters and hides the keyboard on every click,
	// including when the text is too short.
	public class SearchClickListener implements View.OnClickListener {
		@Override
    	public void onClick(View v) {
    		Activity activity = getActivity();
			if (activity != null) {
				String searchText = ((AutoCompleteTextView) activity.findViewById(R.id.editViewSearch)).getText().toString();
				if (searchText.length() > 1) {
					LocationState.getInstance().loading = true;
					// The search request is started through loadStations; the loading flag is set
					// first and that method clears it.
					loadStations();
				}
				if (v != null) {
					InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
					if (imm != null)
						imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
				}
			}
    	}
    }

	// order matches the entries of the station type spinner
	private enum StationType {
		/**
		 * updateResultList and onItemClick index values() by the spinner position, so each
		 * constant selects its StationManager list and adapter by position.
		 */
		PRIVATE_DK,
		TRUCK,
		ELECTRIC,
		GAS_CAR,
		CAR_WASH
	}

	// Spinner adapter over the station type titles; each item id is 0. BaseAdapter's drop-down
	// view also comes from getView.
	public class StationTypeAdapter extends BaseAdapter {
		public final Activity activity;
		public final String stationTypes[];
		public StationTypeAdapter(Activity activity, String stationTypes[]) {
			this.activity = activity;
			this.stationTypes = stationTypes;
		}

		@Override
		public int getCount() {
			return stationTypes.length;
		}

		@Override
		public Object getItem(int position) {
			return stationTypes[position];
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View view, ViewGroup parent) {

			// A new row is inflated on each call, so the recycled view passed in is replaced; it
			// is used only if no inflater is available.
			LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
			if(inflater != null)
				view = inflater.inflate(R.layout.spinner_stationtyper_items, parent, false);

			TextView txtCategory = view.findViewById(R.id.textViewStationType);
			txtCategory.setText(stationTypes[position]);

			ImageView imgStationType = view.findViewById(R.id.imageVehicle);

			int drawable = -1;
			// Positions 0 to 4 get a vehicle icon; any other position returns the row without one.
			switch (position) {
				case 0 -> drawable = R.drawable.ic_baseline_directions_car_24;
				case 1 -> drawable = R.drawable.ic_baseline_directions_bus_24;
				case 2 -> drawable = R.drawable.ic_baseline_ev_station_24;
				case 3 -> drawable = R.drawable.ic_baseline_local_fire_department_24;
				case 4 -> drawable = R.drawable.ic_baseline_local_car_wash_24;
				default -> {
					return view;
				}
			}
			imgStationType.setImageResource(drawable);
			return view;
		}
	}

	// Spinner adapter over the country names, built like StationTypeAdapter with a flag icon per
	// position.
	public class CountryAdapter extends BaseAdapter {
		public final Activity activity;
		public final String[] countries;

		public CountryAdapter(Activity activity, String[] countries) {
			this.activity = activity;
			this.countries = countries;
		}

		@Override
		public int getCount() {
			return countries.length;
		}

		@Override
		public Object getItem(int position) {
			return countries[position];
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View view, ViewGroup parent) {

			LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
			if (inflater != null)
				view = inflater.inflate(R.layout.spinner_country_items, parent, false);

			TextView txtCountry = view.findViewById(R.id.textViewCountry);
			txtCountry.setText(countries[position]);

			ImageView imgCountry = view.findViewById(R.id.imageCountry);

			int drawable = -1;
			// Flags follow the order of the countries array in onCreateView; other positions
			// return the row without a flag.
			switch (position) {
				case 0 -> drawable = R.drawable.ic_denmark;
				case 1 -> drawable = R.drawable.ic_sweden;
				case 2 -> drawable = R.drawable.ic_norway;
				default -> {
					return view;
				}
			}
			imgCountry.setImageResource(drawable);
			return view;
		}
	}
}

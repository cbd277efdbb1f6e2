/*
 * Keeps, in one shared instance, the stations of the last main load, the stations of the last
 * search load, and the favorites, and fills them from a JSON response. load starts a StationLoader
 * AsyncTask and posts a timeout canceller on the handler; doInBackground downloads and parses the
 * JSON, and onPostExecute, on the main thread, clears the lists, routes each top-level key into
 * stations, favorites or PriceTree prices, then notifies the callback. Which list a load fills,
 * and which list findById reads, depends on the callback set through setActiveFragment at that
 * moment, so it should be set before load is called. The filter and lookup methods only read the
 * lists.
 */
package app.fuel;

import android.os.AsyncTask;
import android.os.Handler;
import android.util.Log;

import androidx.fragment.app.Fragment;

import app.core.StationLoadListener;
import app.core.AsyncTaskCanceller;
import app.core.JsonParser;
import favorites.ui.FavoriteListFragment;
import favorites.ui.FavoritePagerFragment;
import app.fuel.ui.CarStationFragment;
import app.fuel.ui.StationFragment;
import app.search.SearchFragment;
import app.ui.attrs.GeneralUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StationManager {

	/**
	 * Set lazily by getInstance; the loader writes its results into this instance's lists.
	 */
	public static StationManager instance = null;
	public final ArrayList<GasStation> stations = new ArrayList<GasStation>();
	public final ArrayList<GasStation> altStations = new ArrayList<GasStation>();
	public final ArrayList<GasStation> favorites = new ArrayList<GasStation>();
	/**
	 * Parsed from the response's Created value; left unchanged when that value is absent or does
	 * not match dd-MM-yyyy HH:mm:ss.
	 */
	public Date created;
	public AsyncTaskCanceller timeoutTask;
	public StationLoader loader;
	public StationLoadListener callback = null;
	/**
	 * Created with the constructing thread's Looper, so the first getInstance call must come from
	 * a thread that has one, such as the main thread.
	 */
	public final Handler handler = new Handler();

	public Station findById(int stationId) {
		// Chooses the list by the current callback, the same way onPostExecute fills them: search
		// results land in altStations, everything else in stations; an unknown id returns null.
		if (!(callback instanceof SearchFragment)) {
			for (GasStation s : stations) {
				if (s.getStationId() == stationId) {
					return s;
				}
			}
		} else {
			for (GasStation s : altStations) {
				if (s.getStationId() == stationId) {
					return s;
				}
			}
		}
		return null;
	}

	public Station findByIdIn(int stationId, Fragment home) {
		// Each fragment's list is searched, as loads fill them: SearchFragment's results are in
		// altStations and StationFragment's in stations; any other fragment gets null.
		if (home instanceof SearchFragment) {
			for (GasStation s : altStations)
				if (s.getStationId() == stationId)
					return s;
		} else if (home instanceof StationFragment) {
			for (GasStation s : stations)
				if (s.getStationId() == stationId)
					return s;
		} else if (home instanceof FavoritePagerFragment) {
			// Favorites are refilled from the response's Favorites array on every load.
			for (GasStation s : favorites)
				if (s.getStationId() == stationId)
					return s;
		}
		return null;
	}

	public void updateDistances(double lat, double lng, Fragment home) {
		// The great-circle distance is scaled by 1.3, e.g. 10 km straight gives 13 km stored.
		if (home instanceof CarStationFragment) {
			for (GasStation s : stations)
				s.distance = 1.3 * GeneralUtils.computeGreatCircleDistance(lat, lng, s.getLatitude(), s.getLongitude());
		} else if (home instanceof SearchFragment) {
			for (GasStation s : altStations)
				s.distance = 1.3 * GeneralUtils.computeGreatCircleDistance(lat, lng, s.getLatitude(), s.getLongitude());
		} else if (home instanceof FavoriteListFragment) {
			for (GasStation s : favorites)
				s.distance = 1.3 * GeneralUtils.computeGreatCircleDistance(lat, lng, s.getLatitude(), s.getLongitude());
		}
	}

	/**
	 * Creates the single manager on first use; later calls return the same object and its lists.
	 */
	public static StationManager getInstance() {
		if (instance == null) {
			instance = new StationManager();
		}
		return instance;
	}

	public void load(final String query) {
		// An AsyncTask instance can execute only once, so each load builds a new loader and
		// replaces the previous reference.
		loader = new StationLoader();
		// The canceller is posted before execute, giving the download 6000 ms; unless
		// cancelTimeout removes it first, it fires after that delay.
		handler.postDelayed(timeoutTask = new AsyncTaskCanceller(loader), 6000);
		loader.execute(query);
	}

	/** The fragment told when a load ends; null when none is shown. */
	public void setActiveFragment(StationLoadListener fragment) {
		callback = fragment;
	}

	/**
	 * Returns a new list on each call holding the same GasStation objects; alternate picks
	 * altStations instead of stations. The four filters below follow the same pattern with other
	 * flag predicates.
	 */
	public ArrayList<GasStation> getCarWashStations(boolean alternate) {
		ArrayList<GasStation> stationsOpen = new ArrayList<GasStation>();
		if (alternate) {
			for (GasStation s : altStations)
				if (s.isCarWash())
					stationsOpen.add(s);
		} else {
			for (GasStation s : stations)
				if (s.isCarWash())
					stationsOpen.add(s);
		}
		return stationsOpen;
	}

	public ArrayList<GasStation> getEvStations(boolean alternate) {
		ArrayList<GasStation> stationsClosed = new ArrayList<GasStation>();
		if (alternate) {
			for (GasStation s : altStations)
				if (s.isEvStation())
					stationsClosed.add(s);
		} else {
			for (GasStation s : stations)
				if (s.isEvStation())
					stationsClosed.add(s);
		}
		return stationsClosed;
	}

	public ArrayList<GasStation> getGasCarStations(boolean alternate) {
		ArrayList<GasStation> stationsSpecial = new ArrayList<GasStation>();
		if (alternate) {
			for (GasStation s : altStations)
				if (s.hasCngOrLpg())
					stationsSpecial.add(s);
		} else {
			for (GasStation s : stations) {
				if (s.hasCngOrLpg())
					stationsSpecial.add(s);
			}
		}
		return stationsSpecial;
	}

	public ArrayList<GasStation> getFuelStations(boolean alternate) {
		ArrayList<GasStation> stationsFuel = new ArrayList<GasStation>();
		if (alternate) {
			for (GasStation s : altStations)
				if (s.hasFuelFlag())
					stationsFuel.add(s);
		} else {
			for (GasStation s : stations) {
				if (s.hasFuelFlag())
					stationsFuel.add(s);
			}
		}
		return stationsFuel;
	}

	public ArrayList<GasStation> getTruckStations(boolean alternate) {
		ArrayList<GasStation> stationsService = new ArrayList<GasStation>();
		if (alternate) {
			for (GasStation s : altStations)
				if (s.isTruckStation())
					stationsService.add(s);
		} else {
			for (GasStation s : stations) {
				if (s.isTruckStation())
					stationsService.add(s);
			}
		}
		return stationsService;
	}

	public boolean isStationsEmpty() {
		return stations.isEmpty();
	}

	public boolean isAltStationsEmpty() {
		return altStations.isEmpty();
	}

	public void cancelTimeout() {
		// Only the most recently posted timeout can be removed, since each load overwrites
		// timeoutTask.
		if (timeoutTask != null)
			if (handler != null)
				handler.removeCallbacks(timeoutTask);
	}

	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append("Station [created=");
		builder.append(created);
		builder.append("]");
		return builder.toString();
	}

	/**
	 * Runs the download off the main thread and applies the result on it; AsyncTask ends a run
	 * with either onPostExecute or onCancelled, not both.
	 */
	public class StationLoader extends AsyncTask<String, Object, String> {

		@Override
		public String doInBackground(String... uri) {
			JsonParser parser = new JsonParser();
			// Loads the Json file unless the task was cancelled
			if (isCancelled())
				return null;
			String jsonString = "";
			try {
				// uri[0] is the query given to load; a failed download is swallowed and leaves the
				// empty string.
				jsonString = parser.download(uri[0]);
			} catch (Exception ex) {}
			try {
				// The parse result goes into the static JsonParser.json; when parsing fails that
				// field keeps whatever it held before, so the returned text can come from an
				// earlier run.
				JsonParser.json = new JSONObject(jsonString);
			} catch (JSONException ex) {
				if (ex.getCause() != null) {
					Log.e("JsonParser.java", "Cause " + ex.getMessage());
				}
				Log.e("JsonParser.java", "JsonParser.java::Error parsing data " + ex.toString());
			}
			JSONObject json = JsonParser.json;
			// Returns the parsed JSON serialized again, or null when JsonParser.json is null.
			return json != null ? json.toString() : null;
		}

		@Override
		public void onCancelled() {
			// A cancelled load sets the loading flag and reports failure through
			// callback.onLoadFailed instead of onStationsLoaded.
			LocationState.getInstance().loading = true;
			if (callback != null)
				callback.onLoadFailed();
			super.onCancelled();
		}

		@Override
		public void onPostExecute(String result) {
			final String STATIONS = "Stations";
			final String FAVORITES = "Favorites";
			final String STATION_ID = "id";
			final String STATION_CREATED = "Created";
			final String DANISH = "Denmark";
			final String SWEDISH = "Sweden";
			final String NORWEGIAN = "Norway";
			super.onPostExecute(result);
			PriceTree tree = PriceTree.getInstance();
			// Cleans previous data if a new query is made
			if (callback instanceof SearchFragment)
				altStations.clear();
			else
				stations.clear();

			// Favorites are emptied on every load, while above only the list for the active
			// callback is cleared; a null result makes result.trim() throw, caught below, so the
			// lists stay empty.
			favorites.clear();
			// Stores fetched stations and prices into memory
			try {
				// JSONObject does not guarantee key order, so each key is handled on its own,
				// independent of the others.
				JSONObject jObj = new JSONObject(result.trim());
				Iterator<String> iter = jObj.keys();
				while (iter.hasNext()) {
					String key = iter.next();
					if (jObj.get(key) instanceof JSONArray) {
						// Inserts stations or favorites by key, prices otherwise
						try {
							JSONArray arr = jObj.getJSONArray(key);
							// Empties previous fetched prices for each country added
							if (key.equals(DANISH) || key.equals(SWEDISH) || key.equals(NORWEGIAN)) {
								// Country.valueOf needs an enum constant named exactly like the
								// key; a mismatch throws IllegalArgumentException, caught below,
								// which skips that key's array. Removing and re-adding the country
								// drops the previous load's prices before the new ones go in.
								tree.removeCountry(Country.valueOf(key));
								tree.addCountry(Country.valueOf(key));
							}
							// Stores stations and prices
							for (int i = 0; i < arr.length(); i++) {
								JSONObject price = arr.getJSONObject(i);
								// Entries of a country array that carry an id field are not stored
								// as prices, and unrecognised keys are only printed.
								switch (key) {
								case FAVORITES:
									instance.favorites.add(new GasStation(price));
									break;
								case STATIONS:
									// The callback is checked per entry at post time, so a
									// fragment made active during the download decides where these
									// stations go.
									if (callback instanceof SearchFragment)
										instance.altStations.add(new GasStation(price));
									else
										instance.stations.add(new GasStation(price));
									break;
								case DANISH:
									if (price.has(STATION_ID))
										break;
									PriceBean dkPrice = new DanishPriceBean(price);
									tree.addPrice(Country.valueOf(key), dkPrice);
									break;
								case SWEDISH:
									if (price.has(STATION_ID))
										break;
									PriceBean sePrice = new SwedishPriceBean(price);
									tree.addPrice(Country.valueOf(key), sePrice);
									break;
								case NORWEGIAN:
									if (price.has(STATION_ID))
										break;
									PriceBean noPrice = new NorwegianPriceBean(price);
									tree.addPrice(Country.valueOf(key), noPrice);
									break;
								default:
									System.out.println("WTF: " + key);
									break;
								}
							}
						} catch (IllegalArgumentException ex) {
							ex.printStackTrace();
						}
					}
					// Keeps track of stations' and prices' creation times
					else {
						// Runs for every non-array key, reparsing Created each time into both the
						// manager's created and tree.lastUpdated; a value in another format leaves
						// both unchanged.
						if (jObj.has(STATION_CREATED)) {
							String createdString = jObj.getString(STATION_CREATED);
							SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss", Locale.getDefault());
							try {
								instance.created = sdf.parse(createdString);
							} catch (ParseException pEx) {
								pEx.printStackTrace();
							}
							String treeString = jObj.getString(STATION_CREATED);
							SimpleDateFormat treeSdf = new SimpleDateFormat("dd-MM-yyyy HH:mm:ss", Locale.getDefault());
							try {
								tree.lastUpdated = treeSdf.parse(treeString);
							} catch (ParseException pEx) {
								pEx.printStackTrace();
							}
						}
					}
				}
			} catch (Exception ex) {
				// Any other failure, including a null result or a non-object entry, lands here and
				// keeps the entries already added.
				ex.printStackTrace();
			}
			// onStationsLoaded is called even when parsing failed, so listeners must handle empty lists.
			if (callback != null)
				callback.onStationsLoaded();
		}
	}

}

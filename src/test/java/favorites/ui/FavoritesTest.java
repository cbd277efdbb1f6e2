/*
 * Tests the favourites screen of the main activity in Robolectric against the stub server.
 * Stations are loaded around a set position, and a station is made a favourite or not from its
 * detail screen. The favourites list, the map markers and the car list's heart are then checked.
 * Each test starts a fresh activity after clearing the static station, location and tracker
 * singletons. loadStations must run before toggleFavoriteInDetail, which looks for station 101 in
 * the car list that the load filled.
 */
package favorites.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.ColorDrawable;
import android.graphics.Point;
import android.os.AsyncTask;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.core.LocationTracker;
import app.core.StationMapOverlay;
import app.fuel.GasStation;
import app.fuel.LocationState;
import app.fuel.StationManager;
import app.fuel.ui.CarStationFragment;

import com.google.android.material.tabs.TabLayout;
import com.jalsalix.fuelfinder.MainActivity;
import com.jalsalix.fuelfinder.R;
import com.jalsalix.fuelfinder.UI.station.CarDetailActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.CopyrightOverlay;
import org.osmdroid.views.overlay.Marker;
import org.osmdroid.views.overlay.Overlay;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.net.BindException;
import java.util.ArrayList;
import java.util.List;

import server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class FavoritesTest {

    ActivityController<MainActivity> controller;
    MainActivity activity;

    /** The app, which shows one root screen at a time. */
    @Before
    public void host() throws Exception {
        try {
            StubServer.start();
        } catch (BindException e) {
            // the port the URL resources name is served already (another test run on this machine)
        }
        // These singletons are static and survive from earlier tests, so they are cleared before
        // the activity builds them anew.
        StationManager.instance = null;
        LocationState.instance = null;
        LocationTracker.instance = null;
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        // getNextStartedActivity also takes the permission request off the queue, so later reads
        // see only what the tests start.
        activity = controller.get();
        // the start asks for the manifest's permissions; that dialog stays unanswered
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(activity).getNextStartedActivity().getAction());
    }

    @After
    public void close() {
        controller.pause().stop().destroy();
        StubServer.stop();
    }

    /** Opens a root screen through the bottom navigation. */
    void show(int item) {
        activity.findViewById(item).performClick();
        // Idling runs the fragment transaction that the click posted.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The station screen loads around a position, the favourites of the settings going with the request. */
    void loadStations(double latitude, double longitude) throws InterruptedException {
        show(R.id.navigation_stations);
        LocationState state = LocationState.getInstance();
        // Sets the fields the load reads directly, in place of waiting for a location fix.
        state.countryCode = "denmark";
        state.currentLatitude = latitude;
        state.currentLongitude = longitude;
        state.setLoading(true);
        CarStationFragment.INSTANCE.loadStations();
        // The loader runs in the background and its result reaches the screen only when the main
        // looper is idled. The loop idles every 25 ms until the loader finishes or 200 rounds
        // (about 5 s) pass; a load still running after that leaves the later assertions to fail.
        AsyncTask<?, ?, ?> loader = StationManager.getInstance().loader;
        for (int i = 0; loader.getStatus() != AsyncTask.Status.FINISHED && i < 200; i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Opens the detail of station 101 from the car list and presses one of its favourite buttons. */
    void toggleFavoriteInDetail(int button) {
        // If no row holds station 101, nothing is clicked and there is no intent for the next line
        // to read.
        ListView cars = activity.findViewById(R.id.listViewCar);
        for (int i = 0; i < cars.getAdapter().getCount(); i++)
            if (((GasStation) cars.getAdapter().getItem(i)).getStationId() == 101)
                cars.performItemClick(null, i, i);
        // The car list starts the detail for a result; the test builds the detail from that intent
        // and finishes it without passing any result back.
        Intent intent = shadowOf(activity).getNextStartedActivityForResult().intent;
        CarDetailActivity detail = Robolectric.buildActivity(CarDetailActivity.class, intent).setup().get();
        detail.findViewById(button).performClick();
        detail.finish();
    }

    List<Marker> stationMarkers(MapView map) {
        List<Marker> markers = new ArrayList<>();
        for (Overlay overlay : map.getOverlays())
            if (overlay instanceof StationMapOverlay)
                markers.add((Marker) overlay);
        return markers;
    }

    @Test
    public void favouritesScreenOpensWithBothTabsAndNoStations() {
        // No load happens in this test, so the country code is set by hand for the map's default
        // centre.
        LocationState.getInstance().countryCode = "denmark";
        show(R.id.navigation_favorites);

        TabLayout tabs = activity.findViewById(R.id.favorite_tabs);
        assertEquals(2, tabs.getTabCount());
        // Tab 1, the second tab, is the map.
        assertEquals(activity.getString(R.string.title_favorite_map), tabs.getTabAt(1).getText().toString());
        ListView list = activity.findViewById(R.id.listViewFavorite);
        assertEquals(0, list.getAdapter().getCount());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.textViewFavoriteStatus).getVisibility());
        TextView unpaid = activity.findViewById(R.id.textViewFavoriteUnsubscription);
        // The expected text is the string resource filled with 0 and 3.
        assertEquals(activity.getString(R.string.txt_favorite_unsubscription, 0, 3), unpaid.getText().toString());

        MapView map = activity.findViewById(R.id.favoritemapview);
        assertTrue(map.getOverlays().get(0) instanceof CopyrightOverlay);
        assertEquals(0, stationMarkers(map).size());
        // no favourites: the map shows the user's country
        assertEquals(56.2, map.getMapCenter().getLatitude(), 0.5);
        assertEquals(11.6, map.getMapCenter().getLongitude(), 0.5);
    }

    @Test
    public void favouriteFromTheDetailShowsAfterTheNextLoadAndGoesWhenRemoved() throws Exception {
        loadStations(55.664, 12.51);
        toggleFavoriteInDetail(R.id.buttonFavoriteAdd);
        // the next load, in Odense, brings the favourite from Valby back
        loadStations(55.396, 10.37);
        show(R.id.navigation_favorites);

        ListView list = activity.findViewById(R.id.listViewFavorite);
        // The stub server returns every requested favourite in its Favorites array, whatever the
        // radius or country, so station 101 comes back even though the second load is elsewhere.
        assertEquals(1, list.getAdapter().getCount());
        assertEquals(101, ((GasStation) list.getAdapter().getItem(0)).getStationId());
        assertEquals(View.GONE, activity.findViewById(R.id.textViewFavoriteStatus).getVisibility());
        list.performItemClick(null, 0, 0);
        Intent detail = shadowOf(activity).getNextStartedActivityForResult().intent;
        // A list row opens the detail with the station under favoriteObject.
        assertEquals(101, ((GasStation) detail.getParcelableExtra("favoriteObject")).getStationId());

        MapView map = activity.findViewById(R.id.favoritemapview);
        List<Marker> markers = stationMarkers(map);
        assertEquals(1, markers.size());
        Marker shell = markers.get(0);
        assertEquals("Shell Valby", shell.getTitle());
        // The snippet orders the address as 'adr zip, city', unlike the detail's 'adr, zip city'.
        assertEquals("Vigerslev Allé 11 2500, Valby", shell.getSnippet());
        assertEquals(55.6636, shell.getPosition().getLatitude(), 1e-6);
        // With a single favourite, the map centres on it.
        assertEquals(55.6636, map.getMapCenter().getLatitude(), 0.01);
        // the current position marker is the last overlay
        Marker me = (Marker) map.getOverlays().get(map.getOverlays().size() - 1);
        assertEquals(55.396, me.getPosition().getLatitude(), 1e-6);
        assertEquals(10.37, me.getPosition().getLongitude(), 1e-6);
        // the bubble opens the detail of the favourite
        shell.showInfoWindow();
        long now = SystemClock.uptimeMillis();
        // An ACTION_DOWN on the bubble's view is enough to start the detail.
        shell.getInfoWindow().getView().dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        detail = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(101, ((GasStation) detail.getParcelableExtra("favoriteObject")).getStationId());

        // so does a tap on the marker
        map.draw(new Canvas(Bitmap.createBitmap(map.getWidth(), map.getHeight(), Bitmap.Config.ARGB_8888)));
        Point at = map.getProjection().toPixels(shell.getPosition(), null);
        // The tap lands 5 pixels above the marker's projected point; true means the marker handled
        // it.
        assertTrue(shell.onSingleTapConfirmed(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, at.x, at.y - 5, 0), map));
        // The marker tap starts the detail with a plain start and puts the station under
        // stationObject, unlike the list row and the bubble.
        detail = shadowOf(activity).getNextStartedActivity();
        assertEquals(101, ((GasStation) detail.getParcelableExtra("stationObject")).getStationId());

        loadStations(55.664, 12.51);
        ListView cars = activity.findViewById(R.id.listViewCar);
        int shellRow = 0;
        while (((GasStation) cars.getAdapter().getItem(shellRow)).getStationId() != 101) shellRow++;
        // This row is built while 101 is still a favourite, and it is reused below as the recycled
        // view.
        View row = cars.getAdapter().getView(shellRow, null, cars);
        toggleFavoriteInDetail(R.id.buttonFavoriteRemove);
        // the row of the last favourite, recycled, loses its heart
        row = cars.getAdapter().getView(shellRow, row, cars);
        assertTrue(((ImageView) row.findViewById(R.id.imageViewFavorite)).getDrawable() instanceof ColorDrawable);
        // A final load and the favourites screen show no station and no marker left.
        loadStations(55.396, 10.37);
        show(R.id.navigation_favorites);
        assertEquals(0, ((ListView) activity.findViewById(R.id.listViewFavorite)).getAdapter().getCount());
        assertEquals(0, stationMarkers(activity.findViewById(R.id.favoritemapview)).size());
    }
}

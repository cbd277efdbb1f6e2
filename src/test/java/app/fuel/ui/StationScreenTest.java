/*
 * Drives StationFragment in a bare Robolectric host and checks what its five tabs show as position
 * fixes arrive and prices are loaded over a local socket. Each test first resets the app's
 * singletons. It then either starts StubServer or binds the same port itself through answerOnce,
 * which returns a chosen reply or none, so a load can be cancelled, time out or fail on bad data.
 * Fixes go in through fixAt, straight to LocationTracker's callback. Loads finish on other
 * threads, so waits poll while idling the main looper. fixAt, awaitCarList and forgetStations are
 * static and take the activity as a parameter, so they need no instance of this class.
 */
package app.fuel.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.preference.PreferenceManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.location.LocationResult;
import com.google.android.material.tabs.TabLayout;
import com.jalsalix.fuelfinder.UI.station.CarDetailActivity;
import com.jalsalix.fuelfinder.R;

import app.core.DatabaseHelper;
import app.core.JsonParser;
import app.core.LocationTracker;
import app.fuel.GasStation;
import app.fuel.LocationState;
import app.fuel.StationManager;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import server.StubServer;

@RunWith(RobolectricTestRunner.class)
public class StationScreenTest {

    /**
     * Owns the host's lifecycle. After controller.recreate the activity must be read from the
     * controller again.
     */
    ActivityController<AppCompatActivity> controller;
    AppCompatActivity activity;

    /** Shows StationFragment in a plain host, as MainActivity does in its fragment container. */
    @Before
    public void showStationScreen() {
        // Reset before the host exists, so the fragment's creation sees no StationManager,
        // position or prices left by an earlier test.
        forgetStations();
        controller = Robolectric.buildActivity(AppCompatActivity.class);
        activity = controller.get();
        activity.setTheme(R.style.AppTheme);
        controller.setup();
        // StationFragment.INSTANCE is one shared fragment. commitNow attaches it at once, and
        // idling the looper lets its views and tab pager settle before any lookup.
        activity.getSupportFragmentManager().beginTransaction()
                .replace(android.R.id.content, StationFragment.INSTANCE).commitNow();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @After
    public void close() throws IOException {
        // Tearing the host down detaches the shared fragment before the next test attaches it
        // again. The server and any sockets from answerOnce are closed so the port is free for the
        // next bind.
        controller.pause().stop().destroy();
        StubServer.stop();
        if (client != null) client.close();
        if (fake != null) fake.close();
    }

    /**
     * Bound by answerOnce to StubServer's port in place of the stub; closing it ends the accept
     * thread.
     */
    ServerSocket fake;
    /**
     * Written by the accept thread and read by waitFor on the test thread, hence volatile; it
     * stays null until a request arrives.
     */
    volatile Socket client;

    /** Takes the price server's port and sends the reply to the first request, or never answers. */
    void answerOnce(String reply) throws IOException {
        // Backlog 1, loopback only. The bind is retried while another run still holds the port.
        whenPortFree(() -> fake = new ServerSocket(StubServer.DEFAULT_PORT, 1, InetAddress.getLoopbackAddress()));
        new Thread(() -> {
            try {
                client = fake.accept();
                // With a null reply the connection stays open and unanswered, so the app's request
                // blocks until the test closes it; the cancel and timeout tests need this.
                if (reply != null) {
                    client.getOutputStream().write(reply.getBytes(StandardCharsets.UTF_8));
                    // Closing the connection after the reply ends the stream, which is how an
                    // HTTP/1.0 reply without Content-Length marks its end.
                    client.close();
                }
            } catch (IOException ignored) {
            }
        }).start();
    }

    /**
     * A binding action that may throw IOException, such as opening a ServerSocket or
     * StubServer::start.
     */
    interface Bind {
        Object bind() throws IOException;
    }

    /** Other test runs on this machine may hold the server's port for a while. */
    static void whenPortFree(Bind bind) throws IOException {
        // Tries attempts 0 to 120, 500 ms apart, about a minute, before the last BindException is
        // rethrown. Any other IOException ends the loop at once.
        for (int i = 0; ; i++) {
            try {
                bind.bind();
                return;
            } catch (java.net.BindException e) {
                if (i == 120) throw e;
                try {
                    Thread.sleep(500);
                } catch (InterruptedException ignored) {
                }
            }
        }
    }

    /** As in a new process: no station manager, position, location tracker or downloaded prices yet. */
    public static void forgetStations() {
        // These static fields hold the app's shared state; clearing them drops what an earlier
        // test left behind.
        StationManager.instance = null;
        LocationState.instance = null;
        LocationTracker.instance = null;
        JsonParser.json = null;
    }

    /** A position fix reaches the app as the location service hands it on; the SIM tells the country. */
    public static void fixAt(android.app.Activity activity, String simCountry, double latitude, double longitude) {
        // Set before the fix is delivered, so the load the fix starts already sees this SIM
        // country.
        shadowOf(activity.getSystemService(TelephonyManager.class)).setSimCountryIso(simCountry);
        Location location = new Location("gps");
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        // The fix goes to the tracker's callback directly, in a LocationResult holding only this
        // location; no location service runs.
        LocationTracker.getInstance(activity).callback.onLocationResult(
                LocationResult.create(Collections.singletonList(location)));
    }

    /** Waits until the car tab's list has its adapter, and returns the list. */
    public static ListView awaitCarList(android.app.Activity activity) throws InterruptedException {
        ListView cars = activity.findViewById(R.id.listViewCar);
        // Polls up to 400 times, 25 ms apart, about ten seconds. Each round idles the main looper
        // so results posted from the loader get applied. The list is returned even if no adapter
        // came.
        for (int i = 0; i < 400 && cars.getAdapter() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        shadowOf(Looper.getMainLooper()).idle();
        return cars;
    }

    void fixInCopenhagen() {
        fixAt(activity, "dk", 55.6761, 12.5683);
    }

    /**
     * The same ten-second poll as awaitCarList, but the test fails if the condition still does not
     * hold.
     */
    void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        assertTrue(done.getAsBoolean());
    }

    void swipe(int id) throws Exception {
        // SwipeRefreshLayout keeps its listener in the private mListener field. Calling onRefresh
        // on it runs what a pull-down would, without simulating touches.
        java.lang.reflect.Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(activity.findViewById(id))).onRefresh();
    }

    String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void everyTabOpensWithNoStationsLoaded() throws Exception {
        TabLayout tabs = activity.findViewById(R.id.tabs);
        assertEquals(5, tabs.getTabCount());
        assertEquals("Car", tabs.getTabAt(0).getText());
        ViewPager pager = activity.findViewById(R.id.station_pager);
        // A tab's list exists only after the pager has built that page, so each page is selected
        // and the looper idled before the lookup.
        int[] lists = {R.id.listViewCar, R.id.listViewTruck, R.id.listViewEV, R.id.listViewGasStation, R.id.listCarwash};
        for (int i = 0; i < 5; i++) {
            pager.setCurrentItem(i, false);
            shadowOf(Looper.getMainLooper()).idle();
            assertNotNull(activity.findViewById(lists[i]));
        }
        pager.setCurrentItem(0, false);
        shadowOf(Looper.getMainLooper()).idle();
        // No position yet: no load starts, so no spinner; a swipe shows the "no station" status.
        assertEquals(View.GONE, activity.findViewById(R.id.progressBarStation).getVisibility());
        swipe(R.id.swipe_car);
        // No fix has given a country yet, so the status ends right after "in ".
        assertEquals("No station found in ", text(R.id.textViewStationLoadingStatus));
        // A location result without a fix leaves the app as it was.
        LocationTracker.getInstance(activity).callback.onLocationResult(LocationResult.create(Collections.emptyList()));
        assertEquals(View.GONE, activity.findViewById(R.id.progressBarStation).getVisibility());
    }

    @Test
    public void aFixLoadsTheStationsIntoEveryTab() throws Exception {
        // The server and the prepared database are in place before the fix, because the fix starts
        // the load at once.
        whenPortFree(StubServer::start);
        new DatabaseHelper(activity).prepareDatabase();
        // commit writes synchronously, unlike apply, so the load started two lines down reads the
        // 40 km radius.
        PreferenceManager.getDefaultSharedPreferences(activity).edit()
                .putString(activity.getString(R.string.pref_radius_key), "40").commit();
        fixInCopenhagen();
        // The spinner shows as soon as the fix starts a load, before any reply has come.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.progressBarStation).getVisibility());
        ListView cars = activity.findViewById(R.id.listViewCar);
        waitFor(() -> cars.getAdapter() != null);
        assertEquals(View.GONE, activity.findViewById(R.id.progressBarStation).getVisibility());

        // Fuel stations within 40 km, nearest first; distances in km times 1.3.
        assertEquals(9, cars.getAdapter().getCount());
        View row = cars.getAdapter().getView(0, null, cars);
        assertEquals("Circle K", ((TextView) row.findViewById(R.id.textViewCompany)).getText().toString());
        assertEquals("Vester Farimagsgade 1, 1000 København K",
                ((TextView) row.findViewById(R.id.textViewAddress)).getText().toString());
        assertEquals("0.4 km", ((TextView) row.findViewById(R.id.textViewDistance)).getText().toString());
        assertEquals("13.05", ((TextView) row.findViewById(R.id.textViewBlyfri92)).getText().toString());
        // With the sort preference off, the refresh puts a different station, id 108, at the top
        // of the car list.
        PreferenceManager.getDefaultSharedPreferences(activity).edit()
                .putBoolean(activity.getString(R.string.pref_sort_key), false).commit();
        swipe(R.id.swipe_car);
        View cheapest = cars.getAdapter().getView(0, null, cars);
        assertEquals("ingo Hvidovre", ((TextView) cheapest.findViewById(R.id.textViewStationName)).getText().toString());
        assertEquals("13.19", ((TextView) cheapest.findViewById(R.id.textViewBlyfri95)).getText().toString());
        // A tap on a car row starts CarDetailActivity with the row's GasStation in the parcelable
        // extra stationObject.
        cars.performItemClick(cheapest, 0, 0);
        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertEquals(CarDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(108, ((GasStation) detail.getParcelableExtra("stationObject")).getStationId());

        ViewPager pager = activity.findViewById(R.id.station_pager);
        int[] lists = {R.id.listViewTruck, R.id.listViewEV, R.id.listViewGasStation, R.id.listCarwash};
        String[] first = {"F24 Glostrup", "Clever Vester Voldgade", "OK Roskilde Industrivej", "Wash World Valby"};
        // Pages 1 to 4 each hold one station. The test taps it and checks which activity starts.
        for (int i = 0; i < 4; i++) {
            pager.setCurrentItem(i + 1, false);
            shadowOf(Looper.getMainLooper()).idle();
            ListView list = activity.findViewById(lists[i]);
            assertEquals(1, list.getAdapter().getCount());
            row = list.getAdapter().getView(0, null, list);
            assertEquals(first[i], ((TextView) row.findViewById(R.id.textViewStationName)).getText().toString());
            list.performItemClick(row, 0, 0);
            Intent next = shadowOf(activity).getNextStartedActivity();
            // Only the third of these tabs, the gas list, opens the detail screen. The others
            // start an ACTION_VIEW URL routing from the fix to the station, whose latitude begins
            // with 5.
            if (i == 2) {
                assertEquals(CarDetailActivity.class.getName(), next.getComponent().getClassName());
            } else {
                assertEquals(Intent.ACTION_VIEW, next.getAction());
                assertTrue(next.getDataString(), next.getDataString().contains("saddr=55.6761,12.5683&daddr=5"));
            }
        }
        // A load elsewhere finds no CNG or LPG station: the gas tab's refresh empties its list.
        fixAt(activity, "dk", 57.72, 10.58);
        // The gas tab is refreshed only after the new load has finished, so the refresh sees that
        // load's empty result.
        waitFor(() -> StationManager.getInstance().loader.getStatus() == AsyncTask.Status.FINISHED);
        swipe(R.id.swipe_gas);
        assertEquals(null, ((ListView) activity.findViewById(R.id.listViewGasStation)).getAdapter());
        // The tabs are shared instances: leave the car tab attached for the next host.
        pager.setCurrentItem(0, false);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A geocoder whose address names no country, as at sea. */
    @Implements(Geocoder.class)
    public static class GeocoderAtSea {
        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            return Collections.singletonList(new Address(Locale.US));
        }
    }

    @Test
    public void aLoadReachesTheTabsTheFragmentManagerRestored() throws Exception {
        whenPortFree(StubServer::start);
        new DatabaseHelper(activity).prepareDatabase();
        // recreate destroys the activity and builds a new one, whose fragment manager restores the
        // tabs; the old instance is gone, so activity is read again.
        controller.recreate();
        activity = controller.get();
        shadowOf(Looper.getMainLooper()).idle();
        fixInCopenhagen();
        waitFor(() -> ((ListView) activity.findViewById(R.id.listViewCar)).getAdapter() != null);
    }

    @Test
    @Config(shadows = GeocoderAtSea.class)
    public void cancelStopsTheLoad() throws Exception {
        // The socket never answers, so the load stays in progress until it is cancelled.
        answerOnce(null);
        // The geocoder names no country here, so the SIM's country is taken.
        fixInCopenhagen();
        // Clicked right after the fix, while the request is still blocked on the silent socket.
        activity.findViewById(R.id.buttonStationProgressCancel).performClick();
        assertTrue(StationManager.getInstance().loader.isCancelled());
        assertEquals(View.GONE, activity.findViewById(R.id.progressBarStation).getVisibility());
        // Even after a cancel, the status names the search radius and the country taken from the
        // SIM.
        assertEquals("No station found within 5 km in Denmark", text(R.id.textViewStationLoadingStatus));
    }

    @Test
    public void aLoadTimesOutAfterSixSeconds() throws Exception {
        answerOnce(null);
        fixInCopenhagen();
        // Waiting for the accept makes sure the request has gone out before the clock moves on.
        waitFor(() -> client != null);
        // idleFor moves the main looper's clock six seconds ahead, so a timeout posted there fires
        // without any real waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertTrue(StationManager.getInstance().loader.isCancelled());
        // Closing both ends unblocks the loader's read, so the task can finish and hide the
        // spinner.
        fake.close();
        client.close();
        waitFor(() -> activity.findViewById(R.id.progressBarStation).getVisibility() == View.GONE);
        assertEquals("No station found within 5 km in Denmark", text(R.id.textViewStationLoadingStatus));
    }

    @Test
    public void anAnswerThatIsNoJsonShowsNoStation() throws Exception {
        // A well-formed HTTP reply whose body is HTML, not JSON.
        answerOnce("HTTP/1.0 200 OK\r\nContent-Type: text/html\r\n\r\n<html>Service unavailable</html>");
        fixInCopenhagen();
        waitFor(() -> activity.findViewById(R.id.progressBarStation).getVisibility() == View.GONE);
        // Unlike after a cancel or timeout, this status names no radius, and the car list is
        // hidden rather than emptied.
        assertEquals("No station found in Denmark", text(R.id.textViewStationLoadingStatus));
        assertEquals(View.GONE, activity.findViewById(R.id.listViewCar).getVisibility());
    }

    @Test
    public void priceEntriesWithAnIdAndStationsOfOtherCountriesGetNoPrices() throws Exception {
        // One Danish price entry has no id and one has an id; station 101 has code 208, station
        // 102 code 276.
        String json = "{\"Created\":\"05-03-2024 14:30:00\",\"Denmark\":["
                + "{\"Company\":\"Template\",\"Time\":\"2024-03-05 14:00:00\",\"B95\":13.59},"
                + "{\"id\":5,\"Company\":\"Shell\",\"Time\":\"2024-03-05 14:00:00\",\"B95\":1.0}],"
                + "\"Sweden\":[],\"Norway\":[],\"Stations\":["
                + "{\"id\":101,\"com\":\"Shell\",\"name\":\"Shell Valby\",\"lat\":55.66,\"lon\":12.51,\"code\":208,\"fuel\":15,"
                + "\"B95\":13.49,\"TimeB95\":\"2024-03-05 13:55:00\"},"
                + "{\"id\":102,\"com\":\"Shell\",\"name\":\"Shell Flensburg\",\"lat\":54.78,\"lon\":9.43,\"code\":276,\"fuel\":15,"
                + "\"B95\":1.79}],\"Favorites\":[]}";
        new DatabaseHelper(activity).prepareDatabase();
        answerOnce("HTTP/1.0 200 OK\r\nContent-Type: application/json\r\n\r\n" + json);
        fixInCopenhagen();
        waitFor(() -> activity.findViewById(R.id.progressBarStation).getVisibility() == View.GONE);
        // The entry with an id is left out of the tree, so its company has no bean.
        assertEquals(null, app.fuel.PriceTree.getInstance().findBean(app.fuel.Country.Denmark, "Shell"));
        StationManager manager = StationManager.getInstance();
        // Both stations are kept; only 101 gets its own prices, and 102 gets none.
        assertEquals(2, manager.stations.size());
        assertEquals(13.49, ((app.fuel.PriceBeanDk) ((GasStation) manager.findById(101)).getActualPrice())
                .getBlyfri95Price(), 1e-9);
        assertEquals(null, ((GasStation) manager.findById(102)).getActualPrice());
    }
}

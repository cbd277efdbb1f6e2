/*
 * Checks MainActivity at start and in navigation under Robolectric: the database install and its
 * table upgrade, the banner for one local address range, root screens switched by the bottom
 * navigation and the options menu, and the paths taken when location or camera permission is
 * refused. Each test builds its activity through start, which also clears the activity's
 * open-permission-request flag so the requests made later in the test are recorded. shown idles
 * the main looper so queued fragment transactions commit before the container is read, and find
 * walks a view tree to reach the snackbar. The controller field lets teardown destroy the activity
 * the test built.
 */
package com.jalsalix.fuelfinder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import app.core.DatabaseHelper;
import android.provider.Settings;
import android.view.View;
import app.fuel.LocationState;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;
import android.view.ViewGroup;
import android.widget.TextView;
import androidx.fragment.app.Fragment;
import app.fuel.ui.StationFragment;
import app.search.SearchFragment;
import app.settings.SettingsFragment;
import camera.CameraFragment;
import com.google.android.material.snackbar.Snackbar;
import favorites.ui.FavoritePagerFragment;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Fragment changes are queued, so the looper is idled before the container's current fragment
     * is read.
     */
    static Fragment shown(MainActivity activity) {
        ShadowLooper.idleMainLooper();
        return activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    ActivityController<MainActivity> controller;

    @After
    public void finish() {
        // the screens are single instances: the next test's activity takes them over
        if (controller != null) controller.pause().stop().destroy();
    }

    /**
     * Stores the controller in the field so teardown can destroy this activity.
     */
    MainActivity start() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        // the user answers the start's request for all permissions (refusing them)
        ReflectionHelpers.setField(activity, "mHasCurrentPermissionsRequest", false);
        return activity;
    }

    @Test
    public void startShowsStationsAndInstallsTheDatabase() {
        MainActivity activity = start();
        assertTrue(shown(activity) instanceof StationFragment);
        assertTrue(activity.getDatabasePath("fuelfinder-dk.db").exists());
        // all the manifest's permissions were asked for at once
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // The start asks for every permission in one request with code 9, apart from the codes 1
        // and 0 used by the camera and location requests below.
        assertEquals(9, request.requestCode);
    }

    @Test
    public void anEarlierVersionsDatabaseGetsTheFuelCardTableAtStart() {
        // The database is installed before the activity exists, then fuel_card is dropped to give
        // the earlier layout; closing the helper lets the activity open the file itself.
        DatabaseHelper helper = new DatabaseHelper(RuntimeEnvironment.getApplication());
        helper.prepareDatabase();
        helper.getWritableDatabase().execSQL("drop table fuel_card;");
        helper.close();
        MainActivity activity = start();
        SQLiteDatabase database = SQLiteDatabase.openDatabase(
                activity.getDatabasePath("fuelfinder-dk.db").getPath(), null, SQLiteDatabase.OPEN_READONLY);
        // Exactly one sqlite_master row named fuel_card means the start created the table again.
        assertEquals(1, DatabaseUtils.queryNumEntries(database, "sqlite_master", "name = 'fuel_card'"));
        database.close();
        // The start must leave no working copy file behind.
        assertTrue(!activity.getDatabasePath("fuelfinder_copy.db").exists());
    }

    @Test
    public void aDeviceInAnAdFreeRangeGetsNoBanner() throws Exception {
        // Takes the first non-loopback IPv4 address; the labelled break leaves both loops at the
        // first hit, and address stays null when there is none.
        String address = null;
        interfaces:
        for (NetworkInterface networkInterface : Collections.list(NetworkInterface.getNetworkInterfaces())) {
            for (InetAddress inetAddress : Collections.list(networkInterface.getInetAddresses())) {
                if (!inetAddress.isLoopbackAddress() && inetAddress instanceof Inet4Address) {
                    address = inetAddress.getHostAddress();
                    break interfaces;
                }
            }
        }
        // ads.n10 ships 203.0.113.0/24
        boolean adFree = address != null && address.startsWith("203.0.113.");
        MainActivity activity = start();
        ShadowLooper.idleMainLooper();
        // locationReady and the banner's visibility both follow the address check.
        assertEquals(adFree, LocationState.getInstance().locationReady);
        assertEquals(adFree ? View.GONE : View.VISIBLE, activity.findViewById(R.id.adStationView).getVisibility());
    }

    @Test
    public void bottomNavigationSwitchesRootScreens() {
        MainActivity activity = start();
        // Clicking the navigation items swaps the root screen in the one fragment container.
        activity.findViewById(R.id.navigation_favorites).performClick();
        assertTrue(shown(activity) instanceof FavoritePagerFragment);
        activity.findViewById(R.id.navigation_stations).performClick();
        assertTrue(shown(activity) instanceof StationFragment);
    }

    @Test
    public void optionsMenuOpensSearchSettingsAndCameraOnTheBackStack() {
        MainActivity activity = start();
        shadowOf(activity).clickMenuItem(R.id.action_search);
        assertTrue(shown(activity) instanceof SearchFragment);
        shadowOf(activity).clickMenuItem(R.id.action_settings);
        assertTrue(shown(activity) instanceof SettingsFragment);
        // Opening search and then settings leaves one back-stack entry, so one back press returns
        // to the station list.
        assertEquals(1, activity.getSupportFragmentManager().getBackStackEntryCount());
        activity.onBackPressed();
        assertTrue(shown(activity) instanceof StationFragment);

        shadowOf(activity).clickMenuItem(R.id.action_camera);
        assertTrue(shown(activity) instanceof CameraFragment);
        // no camera permission yet: asked for with request code 1
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // Without camera permission, opening the camera screen asks for CAMERA alone with code 1.
        assertEquals(1, request.requestCode);
        assertEquals(Manifest.permission.CAMERA, request.requestedPermissions[0]);
    }

    @Test
    public void refusedLocationShowsTheRationaleWhichAsksAgain() {
        MainActivity activity = start();
        // Makes the location refusal look like one that should be explained, which leads to the
        // rationale dialog.
        shadowOf(activity.getPackageManager())
                .setShouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION, true);
        // Request code 0 with grant result -1, which is PackageManager.PERMISSION_DENIED, stands
        // for the location answer.
        activity.onRequestPermissionsResult(0, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, new int[]{-1});
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(dialog);
        assertEquals(activity.getString(R.string.message_no_fine_location_permission),
                shadowOf(dialog).getMessage().toString());
        // The dialog's positive button asks for fine location again with the same code 0.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(0, request.requestCode);
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, request.requestedPermissions[0]);
    }

    @Test
    public void refusedCameraForGoodShowsTheSnackbarOpeningAppSettings() {
        MainActivity activity = start();
        // Camera refused while the rationale flag keeps its default false counts as refused for
        // good and shows a snackbar instead of a dialog.
        activity.onRequestPermissionsResult(1, new String[]{Manifest.permission.CAMERA}, new int[]{-1});
        ShadowLooper.idleMainLooper();
        // The snackbar is added under the content view, so the tree is searched for its layout.
        Snackbar.SnackbarLayout bar = find(activity.findViewById(android.R.id.content), Snackbar.SnackbarLayout.class);
        assertNotNull(bar);
        TextView text = bar.findViewById(com.google.android.material.R.id.snackbar_text);
        assertEquals(activity.getString(R.string.message_no_camera_permission_snackbar), text.getText().toString());
        // The snackbar action opens the system details screen for this app's package.
        bar.findViewById(com.google.android.material.R.id.snackbar_action).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, intent.getAction());
        assertEquals("package:" + activity.getPackageName(), intent.getDataString());
    }

    /**
     * Depth-first, checking a view before its children; returns the first view of the type, or
     * null when the tree holds none.
     */
    static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) return type.cast(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }
}

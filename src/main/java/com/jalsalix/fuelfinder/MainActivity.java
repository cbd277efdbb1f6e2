/*
 * Main screen that hosts a fragment container switched by a bottom navigation bar and an options
 * menu. At creation it applies the theme and shows the stations screen, then requests any manifest
 * permission not yet granted. It prepares the database and, when the fuel_card table is missing,
 * runs a migration through a temporary database file. It also matches the device's first IPv4
 * address against a list of address ranges to set LocationState.locationReady, loads the stored
 * subscription expiry and rewrites the radius preference as a whole number. Location updates on
 * the LocationTracker singleton start in onResume and stop in onPause, with its updatesRequested
 * flag guarding both.
 */
package com.jalsalix.fuelfinder;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import ads.n10;

import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.tasks.Task;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.snackbar.Snackbar;

import core.CameraRationaleListener;
import core.CameraSettingsAction;
import app.core.CarDao;
import app.core.DatabaseHelper;
import app.core.IpRange;
import core.LocationRationaleListener;
import core.LocationSettingsAction;
import app.core.LocationSettingsCompleteListener;
import app.core.LocationSettingsFailureListener;
import app.core.LocationSettingsSuccessListener;
import app.core.LocationTracker;
import app.core.PermissionRequester;

import base.BaseActivity;
import camera.CameraFragment;
import app.fuel.LocationState;
import app.search.SearchFragment;
import app.billing.SubscriptionFragment;
import app.logbook.LogFragment;
import app.settings.SettingsFragment;
import app.fuel.ui.StationFragment;
import favorites.ui.FavoritePagerFragment;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.Locale;

public class MainActivity extends BaseActivity {

    /**
     * Created in onCreate, closed after preparation, then reopened for the fuel_card table check
     * and closed again.
     */
    public DatabaseHelper database = null;
    /**
     * Built with this activity while the field is initialized, before onCreate runs; its activity
     * and permissions fields are read by the startup request, onResume and the permission result
     * handler.
     */
    public PermissionRequester permissionHelper = new PermissionRequester(this);

    /**
     * Each bottom navigation item maps to a shared singleton screen; returning false for any other
     * id leaves that item unselected.
     */
    public final BottomNavigationView.OnNavigationItemSelectedListener navigationListener =
        new BottomNavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(@NonNull MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.navigation_stations:
                        return showFragment(StationFragment.INSTANCE);
                    case R.id.navigation_favorites:
                        return showFragment(FavoritePagerFragment.INSTANCE);
                    case R.id.navigation_log:
                        return showFragment(LogFragment.INSTANCE);
                    case R.id.navigation_subscription:
                        return showFragment(SubscriptionFragment.INSTANCE);
                    default:
                        return false;
                }
            }
        };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The theme has to be set before super.onCreate and setContentView so that the inflated
        // views pick it up.
        setTheme(R.style.AppTheme);
        // The screens look their views up through the activity in onViewCreated, which needs a
        // fragment's view in its container by then, as the earlier state manager does it.
        FragmentManager.enableNewStateManager(false);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);

        // The stations screen is not one of the three back-stack screens, so it replaces the
        // container without a back stack entry.
        showFragment(StationFragment.INSTANCE);

        BottomNavigationView navView = findViewById(R.id.nav_view);
        navView.setOnNavigationItemSelectedListener(navigationListener);

        // request the permissions declared in the manifest that are not granted yet
        int sdkVersion = Build.VERSION.SDK_INT;
        // LOLLIPOP_MR1 is API 22, so this test is the same as API 23 (M) or newer, the level where
        // runtime permissions begin.
        if (sdkVersion > Build.VERSION_CODES.LOLLIPOP_MR1) {
            try {
                Context context = permissionHelper.activity;
                // GET_PERMISSIONS fills requestedPermissions with every permission the manifest
                // declares; when it is null the loop is skipped, granted stays true and nothing is
                // requested.
                String[] requestedPermissions = context.getPackageManager()
                        .getPackageInfo(context.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions;
                Activity activity = permissionHelper.activity;
                boolean granted = true;
                if (sdkVersion >= Build.VERSION_CODES.M && activity != null && requestedPermissions != null) {
                    for (String permission : requestedPermissions) {
                        // The first missing permission is enough to request the whole list.
                        if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                            granted = false;
                            break;
                        }
                    }
                }
                if (!granted) {
                    // Request code 9 is only logged in onRequestPermissionsResult, so a denial
                    // here shows no dialog or snackbar.
                    ActivityCompat.requestPermissions(permissionHelper.activity, requestedPermissions, 9);
                }
            } catch (Exception e) {
                // Any failure, such as a package lookup error, is printed and startup goes on
                // without a request.
                e.printStackTrace();
            }
        }

        // database initialization
        database = new DatabaseHelper(this);
        try {
            // A failure to prepare the main database is fatal: it is rethrown as an Error, which
            // ends onCreate.
            database.prepareDatabase();
        } catch (SQLException e) {
            throw new Error("Unable to create database: fuelfinder-dk.db");
        }
        database.close();

        // Database upgrades
        CarDao carDao = CarDao.getInstance();

        if (database==null)
            database = new DatabaseHelper(this);

        try {
            database.openDatabase();

            SQLiteDatabase check = database.getReadableDatabase();
            int count = 0;
            // sqlite_master has one row per schema object, so count is 1 when a fuel_card table
            // exists and 0 when it does not.
            String query = "SELECT count(*) FROM sqlite_master WHERE type='table' AND name='fuel_card';";

            Cursor cursor = check.rawQuery(query, null);

            // moveToFirst returns false on an empty result, which leaves count at 0.
            if (cursor.moveToFirst())
                count = cursor.getInt(0);

            cursor.close();

            boolean exists = (count==1);

            // With no fuel_card table, a second database is prepared under a temporary file name,
            // and both open databases are handed to migrateFuelCards before the temporary file is
            // deleted.
            if (!exists) {
                // create a temporary copy of the database
                DatabaseHelper databaseTemp = new DatabaseHelper(this, "fuelfinder_copy.db");

                try {
                    databaseTemp.prepareDatabase();
                } catch (SQLException e) {
                    throw new Error("Unable to create a copy of database: fuelfinder_copy.db");
                }
                databaseTemp.close();

                try {
                    database.openDatabase();
                    databaseTemp.openDatabase();

                    SQLiteDatabase db = database.getReadableDatabase();
                    SQLiteDatabase temp = databaseTemp.getReadableDatabase();

                    carDao.migrateFuelCards(db, temp);

                    temp.close();
                    db.close();
                } catch (SQLException sqlException) {
                    // SQL errors during the migration are rethrown as an Error, so they escape the
                    // outer SQLException catch and the temporary file is not deleted.
                    throw new Error("Unable to query: createUpdatedTables. Database: fuelfinder-dk.db");
                }
                databaseTemp.close();

                // deleteDatabase removes the temporary file together with its companion journal
                // files.
                deleteDatabase("fuelfinder_copy.db");
            }

        } catch (SQLException sqlException) {
            // Only SQL errors from opening the database or checking for the table get here; they
            // are printed and startup goes on without migrating.
            sqlException.printStackTrace();
        }
        database.close();

        // address ranges to match the device address against
        n10 base = new n10();

        LocationState locationEnabled = LocationState.getInstance();

        InetAddress inetAddress = null;
        String defaultIP = null;
        // Stays false when no IPv4 address is found or when no range contains the address.
        boolean enabled = false;

        // first non-loopback IPv4 address of the device
        try {
            // The label lets the inner break leave both loops at the first match, so only one
            // address is used.
            interfaces:
            for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements();) {
                NetworkInterface networkInterface = en.nextElement();
                for (Enumeration<InetAddress> enumIpAddr = networkInterface.getInetAddresses(); enumIpAddr.hasMoreElements();) {
                    inetAddress = enumIpAddr.nextElement();
                    if (!inetAddress.isLoopbackAddress() && inetAddress instanceof Inet4Address) {
                        defaultIP = inetAddress.getHostAddress();
                        break interfaces;
                    }
                }
            }
        } catch (SocketException e) {
            e.printStackTrace();
        }

        if(defaultIP!=null){
            // The unchecked cast treats base.c as a list of IpRange entries; the first matching
            // range ends the loop.
            for(IpRange range : (ArrayList<IpRange>)base.c){

                String[] parts = defaultIP.split("\\.");
                long addressValue = 0L;
                for (String part : parts) {
                    addressValue = (addressValue << 8) + Integer.parseInt(part);
                }

                if(addressValue>=range.addressValue) {
                    // number of addresses covered by the range's prefix
                    int hostBits = 32 - range.prefixLength;
                    int size;
                    if (hostBits != 0) {
                        size = range.power(2, hostBits - 1) * 2;
                    } else {
                        size = 1;
                    }
                    // Together with the check above, this tests the half-open interval from the
                    // range start up to, but not including, start plus size.
                    if (addressValue < range.addressValue + size) {
                        enabled = true;
                        break;
                    }
                }
            }
        }

        // Stored on the shared LocationState singleton, so the result outlives this activity
        // instance.
        locationEnabled.locationReady = enabled;

        // load the stored subscription
        SharedPreferences sharedPref = getSharedPreferences(getString(R.string.pref_business_filename), Context.MODE_PRIVATE);

        // Defaults to 0 when no subscription expiry has been stored.
        locationEnabled.expiryTime = sharedPref.getLong(getString(R.string.pref_subscription_key),0L);

        // update settings from string -> integer
        try{
            // The default "5" applies when the key is unset; getString throws ClassCastException
            // when the key holds a non-string value, and the catch below absorbs that.
            float radius = Float.parseFloat(sharedPref.getString(getString(R.string.pref_radius_key),"5"));

            SharedPreferences.Editor editor = sharedPref.edit();
            // Values below 1 are scaled by 133.3333, so 0.75 becomes 99.99998 and is stored as
            // "100"; other values are rounded, so "5.4" becomes "5". A value that is already
            // whole, such as "10", is rewritten unchanged on every launch.
            if(radius < 1)
                editor.putString(getString(R.string.pref_radius_key), String.format(Locale.US, "%d", Math.round((double)radius * 133.3333)));
            else
                editor.putString(getString(R.string.pref_radius_key), String.format(Locale.US, "%d", Math.round(radius)));
            // apply writes to disk asynchronously, so this does not block onCreate.
            editor.apply();

        }catch (ClassCastException e){
            e.printStackTrace();
        }

        // set fuelcard enabled defaults
        if(!sharedPref.getBoolean(getString(R.string.pref_fuelcard_key),false)){
            // This runs when the stored value is false or absent, so the key exists afterwards; a
            // stored true is left untouched.
            SharedPreferences.Editor editor = sharedPref.edit();
            editor.putBoolean(getString(R.string.pref_fuelcard_key), false);
            editor.apply();
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        // stop updating position information
        LocationTracker tracker = LocationTracker.getInstance(this);
        // Cleared on every pause, even when no updates were requested.
        tracker.activeFragment = null;
        // updatesRequested is set only in onResume, so a pause before any successful start logs
        // and does nothing.
        if (!tracker.updatesRequested) {
            Log.d(LocationTracker.class.getSimpleName(), "stopLocationUpdates: updates never requested, no-op.");
        } else {
            Task<Void> task = tracker.fusedClient.removeLocationUpdates(tracker.callback);
            // The listener is tied to the activity's lifecycle so it is dropped when the
            // activity stops.
            task.addOnCompleteListener(tracker.activity, new LocationSettingsCompleteListener(tracker));
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Updates start only when the first tracked permission is granted; otherwise onResume
        // does nothing.
        if(ContextCompat.checkSelfPermission(permissionHelper.activity, permissionHelper.permissions[0]) == PackageManager.PERMISSION_GRANTED){
            // start updating position information
            LocationTracker tracker = LocationTracker.getInstance(this);
            // The flag is set before the asynchronous settings check, so a second resume while the
            // check is pending logs and skips instead of starting another one.
            if (tracker.updatesRequested) {
                Log.d(LocationTracker.class.getSimpleName(), "requestingLocationUpdates: updates already requested.");
            } else {
                tracker.updatesRequested = Boolean.TRUE;
                // The location settings are checked first; the listeners bound to the tracker's
                // activity handle the success and failure outcomes.
                Task<LocationSettingsResponse> task = tracker.settingsClient.checkLocationSettings(tracker.settingsRequest);
                task.addOnSuccessListener(tracker.activity, new LocationSettingsSuccessListener(tracker));
                task.addOnFailureListener(tracker.activity, new LocationSettingsFailureListener(tracker));
            }
        }

    }

    /**
     * Handles the results of the permission requests.
     */
    @Override
    public void onRequestPermissionsResult(final int requestCode,
                                           final String[] permissions,
                                           final int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        DialogInterface.OnClickListener dialogListener;
        AlertDialog.Builder builder;
        int messageId;
        Snackbar snackbar;
        String actionText;
        View.OnClickListener actionListener;

        // Request codes 0 (location) and 1 (camera) share one flow: a grant returns at once; when
        // the platform says a rationale should be shown, a dialog with an OK listener appears;
        // otherwise a long snackbar with a settings action is shown.
        if (requestCode == 0) {
            // location permission denied
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                return;
            }
            Activity activity = permissionHelper.activity;
            String permission = permissions[0];
            // shouldShowRequestPermissionRationale is false when the user has chosen not to be
            // asked again, so that case falls through to the snackbar that points to the settings.
            if (ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
                dialogListener = new LocationRationaleListener(permissionHelper);
                builder = new AlertDialog.Builder(permissionHelper.activity).setTitle(R.string.title_missing_permission);
                messageId = R.string.message_no_fine_location_permission;
                builder.setMessage(messageId).setPositiveButton(android.R.string.ok, dialogListener).show();
                return;
            }
            snackbar = Snackbar.make(permissionHelper.activity.findViewById(android.R.id.content),
                    permissionHelper.activity.getResources().getString(R.string.message_no_fine_location_permission_snackbar), Snackbar.LENGTH_LONG);
            actionText = permissionHelper.activity.getResources().getString(R.string.settings);
            actionListener = new LocationSettingsAction(permissionHelper);
        } else if (requestCode == 1) {
            // camera permission denied
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                return;
            }
            Activity activity = permissionHelper.activity;
            String permission = permissions[0];
            if (ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
                dialogListener = new CameraRationaleListener(permissionHelper);
                builder = new AlertDialog.Builder(permissionHelper.activity).setTitle(R.string.title_missing_permission);
                messageId = R.string.message_no_camera_permission;
                builder.setMessage(messageId).setPositiveButton(android.R.string.ok, dialogListener).show();
                return;
            }
            snackbar = Snackbar.make(permissionHelper.activity.findViewById(android.R.id.content),
                    permissionHelper.activity.getResources().getString(R.string.message_no_camera_permission_snackbar), Snackbar.LENGTH_LONG);
            actionText = permissionHelper.activity.getResources().getString(R.string.settings);
            actionListener = new CameraSettingsAction(permissionHelper);
        } else {
            if (requestCode == 9) {
                // Code 9 comes from the startup request in onCreate; here its results are only
                // logged, and every unknown code returns.
                Log.i("t", String.format("%d %s %s", requestCode, Arrays.toString(permissions), Arrays.toString(grantResults)));
            }
            return;
        }

        // Only the code 0 and code 1 denial paths reach this point, and both have assigned the
        // snackbar, its text and its listener.
        snackbar.setAction(actionText, actionListener);
        snackbar.show();
    }

    /**
     * Replaces the shown fragment; settings, camera and search screens are added to the back stack.
     */
    public final boolean showFragment(Fragment fragment){

        FragmentManager fragmentManager = getSupportFragmentManager();

        // clear 'back stack' every time fragment is fired
        if(fragmentManager.getBackStackEntryCount() > 0){
            // popBackStack is asynchronous and removes only the top entry, which is queued ahead
            // of the transaction below.
            fragmentManager.popBackStack();
        }

        FragmentTransaction transaction;

        // Only the settings, camera and search screens are pushed, so Back from them returns to
        // the navigation screen underneath, under an entry named after the fragment's class.
        if(fragment instanceof SettingsFragment || fragment instanceof CameraFragment || fragment instanceof SearchFragment) {
            transaction = fragmentManager.beginTransaction();
            transaction.replace(R.id.fragment_container, fragment);
            String name = fragment.getClass().getSimpleName();
            transaction.addToBackStack(name);
        }else{
            transaction = fragmentManager.beginTransaction();
            transaction.replace(R.id.fragment_container, fragment);
        }

        // commit schedules the transaction on the main thread rather than running it immediately.
        transaction.commit();

        // Always true, so the bottom navigation marks the tapped item as selected.
        return true;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.main_menu, menu);
        // Returning true makes the inflated menu visible.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection

        Fragment fragment;

        // The menu screens are new instances on each selection, unlike the navigation singletons;
        // unknown ids fall through to the superclass.
        switch (item.getItemId()) {
            case R.id.action_camera:
                fragment = new CameraFragment();
                break;
            case R.id.action_search:
                fragment = new SearchFragment();
                break;
            case R.id.action_settings:
                fragment = new SettingsFragment();
                break;
            default:
                return super.onOptionsItemSelected(item);
        }

        return showFragment(fragment);
    }

    public static final int defaultValue = 0;
}

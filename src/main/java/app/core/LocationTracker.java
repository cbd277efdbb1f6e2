/*
 * Process-wide holder of the location machinery. The first activity passed to getInstance builds
 * the fused client, the settings client, a high-accuracy request and a LocationCallbackImpl, and
 * later calls return that same object. Other classes work through its public fields: the success
 * listener starts updates with fusedClient, locationRequest and callback. The callback stores
 * lastLocation and countryCode and notifies activeFragment, and the settings listeners clear
 * updatesRequested.
 */
package app.core;

import android.app.Activity;
import android.location.Location;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.Priority;
import com.google.android.gms.location.SettingsClient;

import java.util.ArrayList;

public class LocationTracker {
    public static LocationTracker instance;

    public Activity activity;

    public Location lastLocation;
    public FusedLocationProviderClient fusedClient;
    public SettingsClient settingsClient;
    public LocationRequest locationRequest;
    public LocationSettingsRequest settingsRequest;
    public String countryCode;
    public LocationCallback callback;
    public Boolean updatesRequested;
    public StationLoadListener activeFragment = null;

    public LocationTracker(Activity activity) {
        this.activity = activity;
        fusedClient = LocationServices.getFusedLocationProviderClient(activity);
        settingsClient = LocationServices.getSettingsClient(activity);
        updatesRequested = Boolean.FALSE;
        callback = new LocationCallbackImpl(this);
        // update interval 10 s, fastest interval 5 s, smallest displacement 50 m, high accuracy
        locationRequest = new LocationRequest.Builder(Priority.PRIORITY_HIGH_ACCURACY, 10000L)
                .setMinUpdateIntervalMillis(5000L)
                .setMinUpdateDistanceMeters(50.0f)
                .build();
        ArrayList<LocationRequest> locationRequests = new ArrayList<>();
        // The settings request covers only this one request, so a settings check tests exactly
        // these interval, distance and accuracy values.
        if (locationRequest != null) {
            locationRequests.add(locationRequest);
        }
        settingsRequest = new LocationSettingsRequest.Builder().addAllLocationRequests(locationRequests).build();
        countryCode = null;
        lastLocation = null;
    }

    public static LocationTracker getInstance(Activity activity) {
        // Not synchronized, and once an instance exists the activity argument is ignored, so the
        // tracker keeps the first activity it was given.
        if (instance == null) {
            instance = new LocationTracker(activity);
        }
        return instance;
    }

    /** The fragment told of each location fix. */
    public void setActiveFragment(StationLoadListener fragment) {
        // Passing null detaches the fragment; the callback checks for null before notifying.
        activeFragment = fragment;
    }

}

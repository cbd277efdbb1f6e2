package app.core;

import android.app.Activity;
import android.location.Location;

import com.google.android.gms.location.LocationRequest;

import java.util.ArrayList;

public class LocationTracker {
    public static LocationTracker instance;

    public Activity activity;

    public Location lastLocation;
    public k3.a_2 settingsClient;
    public k3.h_2 fusedClient;
    public LocationRequest locationRequest;
    public k3.d_2 settingsRequest;
    public String countryCode;
    public k3.b_2 callback;
    public Boolean settingsUpdated;
    public AdLifecycleListener tracker = null;

    public LocationTracker(Activity activity) {
        this.activity = activity;
        settingsClient = new k3.a_2(activity);
        fusedClient = new k3.h_2(activity);
        settingsUpdated = Boolean.FALSE;
        callback = new LocationCallbackImpl(this);
        locationRequest = new LocationRequest();
        // update interval
        LocationRequest.b(10000L);
        // The fastest interval defaults to a sixth of the interval unless it was set explicitly.
        locationRequest.c = 10000L;
        if (!locationRequest.e) {
            locationRequest.d = (long) (10000L / 6.0);
        }
        // fastest interval
        LocationRequest.b(5000L);
        // Setting the flag keeps the explicit 5000 ms fastest interval from being replaced by the
        // default.
        locationRequest.e = true;
        locationRequest.d = 5000L;
        // smallest displacement
        locationRequest.h = 50.0f;
        // priority
        locationRequest.b = 100;
        ArrayList<LocationRequest> locationRequests = new ArrayList<>();
        if (locationRequest != null) {
            locationRequests.add(locationRequest);
        }
        settingsRequest = new k3.d_2(locationRequests, false, false, null);
        countryCode = null;
        lastLocation = null;
    }

    /**
     * The first activity passed is kept for the life of the process; later callers get the same
     * instance and activity.
     */
    public static LocationTracker getInstance(Activity activity) {
        if (instance == null) {
            instance = new LocationTracker(activity);
        }
        return instance;
    }


}

package app.core;

import android.os.Looper;
import android.util.Log;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.tasks.OnSuccessListener;

public class LocationSettingsSuccessListener implements OnSuccessListener<LocationSettingsResponse> {
    public final LocationTracker owner;

    public LocationSettingsSuccessListener(LocationTracker owner) {
        this.owner = owner;
    }

    @Override
    public void onSuccess(LocationSettingsResponse locationSettingsResponse) {
        Log.i(LocationSettingsSuccessListener.class.getSimpleName(), "All location settings are satisfied.");

        FusedLocationProviderClient client = owner.fusedClient;
        LocationRequest request = owner.locationRequest;
        LocationCallback callback = owner.callback;
        Looper looper = Looper.myLooper();

        // register the callback for location updates on the current looper
        client.requestLocationUpdates(request, callback, looper);

        Log.i(LocationTracker.class.getSimpleName(), "updateUI()");
    }
}

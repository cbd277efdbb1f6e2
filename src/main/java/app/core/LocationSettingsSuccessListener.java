/*
 * Starts location updates once the settings check succeeds, wiring the tracker's fused client,
 * request and callback together so that each fix reaches LocationCallbackImpl.
 */
package app.core;

import android.os.Looper;
import android.util.Log;

import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.tasks.OnSuccessListener;

public class LocationSettingsSuccessListener implements OnSuccessListener<LocationSettingsResponse> {
    public final LocationTracker owner;

    public LocationSettingsSuccessListener(LocationTracker owner) {
        this.owner = owner;
    }

    /**
     * Looper.myLooper() ties delivery of fixes to the looper of the thread this listener runs on.
     */
    @Override
    public void onSuccess(LocationSettingsResponse locationSettingsResponse) {
        Log.i(LocationSettingsSuccessListener.class.getSimpleName(), "All location settings are satisfied.");

        // register the callback for location updates on the current looper
        owner.fusedClient.requestLocationUpdates(owner.locationRequest, owner.callback, Looper.myLooper());

        Log.i(LocationTracker.class.getSimpleName(), "updateUI()");
    }
}

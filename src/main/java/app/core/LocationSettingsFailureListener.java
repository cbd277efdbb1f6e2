/*
 * Reacts to a failed location settings check according to the ApiException status code. When the
 * settings can be resolved, the system resolution dialog is started against the tracker's
 * activity. When they cannot, a toast tells the user to fix them in Settings and updatesRequested
 * is cleared. Any other status code is only logged.
 */
package app.core;

import android.content.IntentSender;
import android.util.Log;
import android.widget.Toast;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.google.android.gms.tasks.OnFailureListener;

public class LocationSettingsFailureListener implements OnFailureListener {
    public final LocationTracker owner;

    public LocationSettingsFailureListener(LocationTracker owner) {
        this.owner = owner;
    }

    @Override
    public void onFailure(Exception e) {
        int statusCode = ((ApiException) e).getStatusCode();
        switch (statusCode) {
            // updatesRequested is left unchanged in this case while the user answers the dialog.
            case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                Log.i(LocationSettingsFailureListener.class.getSimpleName(), "Location settings are not satisfied. Attempting to upgrade location settings ");
                try {
                    // Show the resolution dialog if the status carries one
                    ResolvableApiException rae = (ResolvableApiException) e;
                    // Request code 1 identifies the resolution's result in the activity.
                    rae.startResolutionForResult(owner.activity, 1);
                } catch (IntentSender.SendIntentException sie) {
                    Log.i(LocationSettingsFailureListener.class.getSimpleName(), "PendingIntent unable to execute request.");
                }
                break;
            case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:
                String errorMessage = "Location settings are inadequate, and cannot be " +
                        "fixed here. Fix in Settings.";
                Log.e(LocationSettingsFailureListener.class.getSimpleName(), errorMessage);
                Toast.makeText(owner.activity, errorMessage, Toast.LENGTH_LONG).show();
                // Only this case clears the flag here, because no dialog can fix these settings.
                owner.updatesRequested = Boolean.FALSE;
                break;
        }
        Log.i(LocationTracker.class.getSimpleName(), "updateUI()");
    }
}

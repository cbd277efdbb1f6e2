package app.core;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.IntentSender;
import android.util.Log;
import android.widget.Toast;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationSettingsStatusCodes;

public class LocationSettingsFailureListener implements n3.d_2 {
    public final LocationTracker owner;

    public LocationSettingsFailureListener(LocationTracker owner) {
        this.owner = owner;
    }

    @Override
    public void O(Exception e) {
        // The exception is cast without a check, so an exception of another type throws
        // ClassCastException here.
        int statusCode = ((s2.b_2) e).b.c;
        switch (statusCode) {
            case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                Log.i(LocationSettingsFailureListener.class.getSimpleName(), "Location settings are not satisfied. Attempting to upgrade location settings ");
                try {
                    // Show the resolution dialog if the status carries one
                    s2.g_2 rae = (s2.g_2) e;
                    Activity activity = owner.activity;
                    Status status = rae.b;
                    // The resolution dialog is started only when the status carries a resolution;
                    // request code 1 identifies its result in the activity.
                    if (status.b()) {
                        PendingIntent resolution = status.e_4;
                        com.google.android.gms.common.internal.f_2.g(resolution);
                        activity.startIntentSenderForResult(resolution.getIntentSender(), 1, null, 0, 0, 0);
                    }
                } catch (IntentSender.SendIntentException sie) {
                    Log.i(LocationSettingsFailureListener.class.getSimpleName(), "PendingIntent unable to execute request.");
                }
                break;
            case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:
                String errorMessage = "Location settings are inadequate, and cannot be " +
                        "fixed here. Fix in Settings.";
                Log.e(LocationSettingsFailureListener.class.getSimpleName(), errorMessage);
                Toast.makeText(owner.activity, errorMessage, Toast.LENGTH_LONG).show();
                // Other status codes fall through with no action besides the log line.
                owner.settingsUpdated = Boolean.FALSE;
                break;
        }
        Log.i(LocationTracker.class.getSimpleName(), "updateUI()");
    }
}

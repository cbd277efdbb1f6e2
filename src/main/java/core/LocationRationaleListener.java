package core;

import android.Manifest;
import android.content.DialogInterface;

import androidx.core.app.ActivityCompat;

import app.core.PermissionRequester;

/** OK on the rationale dialog: asks for the ACCESS_FINE_LOCATION permission again, with request code 0. */
public class LocationRationaleListener implements DialogInterface.OnClickListener {

    public final PermissionRequester requester;

    public LocationRationaleListener(PermissionRequester requester) {
        this.requester = requester;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Request code 0 keeps the location answers apart from the camera's code 1.
        ActivityCompat.requestPermissions(requester.activity, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 0);
    }
}

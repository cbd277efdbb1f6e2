package core;

import android.Manifest;
import android.content.DialogInterface;

import androidx.core.app.ActivityCompat;

import app.core.PermissionRequester;

/** OK on the rationale dialog: asks for the CAMERA permission again, with request code 1. */
public class CameraRationaleListener implements DialogInterface.OnClickListener {

    public final PermissionRequester requester;

    public CameraRationaleListener(PermissionRequester requester) {
        this.requester = requester;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Request code 1 matches CameraFragment's own request, so both requests share one result
        // code.
        ActivityCompat.requestPermissions(requester.activity, new String[]{Manifest.permission.CAMERA}, 1);
    }
}

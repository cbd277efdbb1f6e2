/*
 * Holds an activity together with a fixed array of two permissions: fine location and camera.
 */
package app.core;

import android.Manifest;
import android.app.Activity;

public class PermissionRequester {
    public String[] permissions = {
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.CAMERA
    };

    public Activity activity;

    public PermissionRequester(Activity activity) {
        this.activity = activity;
    }
}

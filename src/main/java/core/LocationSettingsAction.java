/*
 * A single click handler that leaves the app for the system's details page of its own package,
 * found through the activity held by the requester.
 */
package core;

import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.view.View;

import app.core.PermissionRequester;

/** The snackbar's settings action: opens the app's system settings, where the permission can be granted. */
public class LocationSettingsAction implements View.OnClickListener {

    public final PermissionRequester requester;

    public LocationSettingsAction(PermissionRequester requester) {
        this.requester = requester;
    }

    @Override
    public void onClick(View view) {
        // The package URI selects this app's own page in the system settings.
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", requester.activity.getPackageName(), null));
        // The settings screen starts in a task of its own instead of being stacked into the app's
        // task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        requester.activity.startActivity(intent);
    }
}

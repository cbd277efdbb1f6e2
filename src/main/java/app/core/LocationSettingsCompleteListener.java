/*
 * Clears the tracker's updatesRequested flag when the settings task finishes; onComplete fires on
 * both success and failure.
 */
package app.core;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

public class LocationSettingsCompleteListener implements OnCompleteListener<Void> {
    public final LocationTracker owner;

    public LocationSettingsCompleteListener(LocationTracker owner) {
        this.owner = owner;
    }

    @Override
    public void onComplete(@NonNull Task<Void> task) {
        owner.updatesRequested = Boolean.FALSE;
    }
}

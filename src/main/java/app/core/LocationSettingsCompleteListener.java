package app.core;

import ads.sn0;

public class LocationSettingsCompleteListener implements n3.c_2<Void> {
    public final LocationTracker owner;

    public LocationSettingsCompleteListener(LocationTracker owner) {
        this.owner = owner;
    }

    @Override
    public void c(sn0 task) {
        // The flag is cleared whether the settings task succeeded or failed.
        owner.settingsUpdated = Boolean.FALSE;
    }
}

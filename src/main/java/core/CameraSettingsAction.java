package core;

import app.core.PermissionRequester;

/** The camera snackbar's settings action: opens the app's system settings like the location one. */
public class CameraSettingsAction extends LocationSettingsAction {

    /**
     * Behaves exactly like LocationSettingsAction, with nothing overridden.
     */
    public CameraSettingsAction(PermissionRequester requester) {
        super(requester);
    }
}

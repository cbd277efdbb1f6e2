package app.state;

import android.app.Activity;

import app.fuel.LocationState;

/**
 * Base of the loading status views: holds the current State, which the views and their fragments
 * drive through init (attach, reset), search (load starts), show (results shown) and abort
 * (status shown).
 */
public class LoadingIndicator {

    /** Starts in Showing, the only state that accepts the first init. */
    public State state = ShowingState.INSTANCE;

    /** The status sent with a station request: 1 with a valid subscription, else 0. */
    public int getStatusCode(final Activity activity) {
        // The shared LocationState is asked on each call, so a replaced or updated instance is
        // seen at once.
        return LocationState.getInstance().isCacheValid() ? 1 : 0;
    }
}

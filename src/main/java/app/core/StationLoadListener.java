/*
 * Callbacks for a station load: start it, then report success or failure.
 */
package app.core;

public interface StationLoadListener {

    void onStationsLoaded();
    void loadStations();
    void onLoadFailed();
}

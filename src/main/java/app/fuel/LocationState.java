/*
 * Keeps one lazily created instance holding coordinates, a country code, loading flags and a cache
 * expiry time. Callers mostly write the public fields directly and read them through getters.
 * getLatitude and getLongitude return the current coordinates, not the latitude and longitude
 * fields.
 */
package app.fuel;

import java.util.Arrays;
import java.util.Date;

/**
 * Holds the last known location state of the user, shared between activities.
 */

public class LocationState {

    public static LocationState instance;

    /**
     * Synchronized so that two threads making the first call at the same time cannot create
     * separate instances.
     */
    public static synchronized LocationState getInstance(){
        if(instance == null){
            instance = new LocationState();
        }
        return instance;
    }

    /**
     * Holds lowercase full names; isSupportedCountry compares countryCode to them with exact
     * equals, so a value such as DK or Denmark does not match.
     */
    public static final String[] countryNames = {"Denmark".toLowerCase(), "Sweden".toLowerCase(), "Norway".toLowerCase()};

    public double latitude = 0.0;
    public double longitude = 0.0;
    public double lastLatitude = 0.0;
    public double lastLongitude = 0.0;
    public double currentLatitude = 0.0;
    public double currentLongitude = 0.0;
    public String countryCode = null;
    public boolean locationKnown = false;
    public boolean loading = false;
    /**
     * Milliseconds since the epoch, compared with Date.getTime; 0 means no expiry has been set.
     */
    public long expiryTime = 0;
    public boolean locationReady = false;

    /**
     * The radius of the last station load. Starts at 5.
     */
    public int searchRadius = 5;

    public String getCountryCode() {
        return countryCode == null? null:countryCode;
    }

    public double getCurrentLatitude() {
        return currentLatitude;
    }

    public double getCurrentLongitude() {
        return currentLongitude;
    }

    /**
     * With expiryTime set to now plus 60000, this is true for the next minute and false
     * afterwards; a value of 0 is always false.
     */
    public boolean isCacheValid() {
        if(expiryTime == 0){
            return false;
        }

        Date now = new Date();
        if(now.getTime() < expiryTime){
            return true;
        }else {
            return false;
        }
    }

    /** The current position. */
    public double getLatitude() {
        return currentLatitude;
    }

    public double getLongitude() {
        return currentLongitude;
    }

    /** The previous accepted position. */
    public double getLastLatitude() {
        return lastLatitude;
    }

    public double getLastLongitude() {
        return lastLongitude;
    }

    public boolean isLocationKnown() {
        return locationKnown;
    }

    public boolean isLoading() {
        return loading;
    }

    public void setLoading(boolean loading) {
        this.loading = loading;
    }

    public int getSearchRadius() {
        return searchRadius;
    }

    public void setSearchRadius(int searchRadius) {
        this.searchRadius = searchRadius;
    }

    /**
     * Gives the same answer as isCacheValid.
     */
    public boolean isActive() {
        return isCacheValid();
    }

    public boolean isLocationReady() {
        return locationReady;
    }

    public boolean isSupportedCountry(){
        return (countryCode != null && Arrays.asList(countryNames).contains(countryCode));
    }
}

/*
 * Handles each fused location update. It takes the newest fix and resolves a lowercase English
 * country name for it, first from the Geocoder and, if that gives nothing, from the SIM or network
 * country ISO code. Both values are stored in the shared LocationTracker and the LocationState
 * singleton. The state then decides whether the device has moved and whether the station search
 * centre must move, and finally the tracker's active fragment is asked to reload stations.
 */
package app.core;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationResult;

import app.ui.attrs.GeneralUtils;
import app.fuel.LocationState;

import java.io.IOException;
import java.text.DateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class LocationCallbackImpl extends LocationCallback {

    public final LocationTracker owner;

    public LocationCallbackImpl(LocationTracker owner) {
        this.owner = owner;
    }

    @Override
    public void onLocationResult(LocationResult locationResult) {
        Location location = locationResult.getLastLocation();
        String time = DateFormat.getTimeInstance(DateFormat.LONG, Locale.getDefault()).format(new Date());
        String countryCode = null;
        if (location != null) {
            // get country
            Geocoder geocoder = new Geocoder(owner.activity, Locale.US);
            try {
                List<Address> addresses = geocoder.getFromLocation(location.getLatitude(), location.getLongitude(), 1);
                if (addresses != null && !addresses.isEmpty() && addresses.get(0).getCountryName() != null) {
                    Address address = addresses.get(0);
                    countryCode = address.getCountryName().toLowerCase(Locale.US);
                }
            } catch (IOException e) {
                Log.i(LocationTracker.class.getSimpleName(), Thread.currentThread().getStackTrace()[2].getClassName()+"."+Thread.currentThread().getStackTrace()[2].getMethodName()+": service not available - "+e);
                e.printStackTrace();
            } catch (IllegalArgumentException e) {
                Log.i(LocationTracker.class.getSimpleName(), Thread.currentThread().getStackTrace()[2].getClassName()+"."+Thread.currentThread().getStackTrace()[2].getMethodName()+": invalid lat long used - "+e);
                e.printStackTrace();
            }
            // fallback using telephony manager, yes this may not be accurate
        }
        // Also reached when the fix is null, so the country can still come from telephony without
        // a location.
        if (countryCode == null) {
            try {
                TelephonyManager telephony = (TelephonyManager) owner.activity.getSystemService(Context.TELEPHONY_SERVICE);
                String simCountryIso = telephony.getSimCountryIso();
                if (simCountryIso != null && simCountryIso.length() == 2) // SIM country code is available
                {
                    // Turns a two-letter ISO code into its English display name, e.g. "dk" becomes
                    // "denmark", the same form the Geocoder branch stores.
                    countryCode =  new Locale("", simCountryIso).getDisplayCountry(Locale.US).toLowerCase(Locale.US);
                }
                else if (telephony.getPhoneType() != TelephonyManager.PHONE_TYPE_CDMA)
                {
                    String networkCountryIso = telephony.getNetworkCountryIso();
                    if (networkCountryIso != null && networkCountryIso.length() == 2) // network country code is available
                    {
                        countryCode =  new Locale("", networkCountryIso).getDisplayCountry(Locale.US).toLowerCase(Locale.US);
                    }
                }
            }
            catch (Exception e) { e.printStackTrace(); }
        }

        // Written even when null, so a failed lookup clears the previously stored country.
        owner.countryCode = countryCode;
        // Without a fix, nothing else changes and no fragment is notified.
        if (location == null) {
            return;
        }
        // The first fix has no previous location to measure from, so only the new coordinates are
        // logged.
        if (owner.lastLocation == null) {
            Log.i(LocationTracker.class.getSimpleName(), "updateLocationUI() - "+time+": "+location.getLatitude()+"-"+location.getLongitude()+" "+owner.countryCode);
        } else {
            Log.i(LocationTracker.class.getSimpleName(), "updateLocationUI() - "+time+": "+location.getLatitude()+"-"+location.getLongitude()+" "+owner.lastLocation.getLatitude()+"-"+owner.lastLocation.getLongitude()+" "+GeneralUtils.computeGreatCircleDistance(owner.lastLocation.getLatitude(), owner.lastLocation.getLongitude(), location.getLatitude(), location.getLongitude())+" "+owner.countryCode);
        }
        owner.lastLocation = location;

        LocationState st = LocationState.getInstance();
        st.currentLatitude = location.getLatitude();
        st.currentLongitude = location.getLongitude();
        st.countryCode = owner.countryCode;
        st.loading = false;

        // Reset on every fix, so it ends true only on updates where the device moved past the
        // threshold below.
        st.locationKnown = false;

        double distanceFromLast = GeneralUtils.computeGreatCircleDistance(st.currentLatitude, st.currentLongitude, st.lastLatitude, st.lastLongitude);
        // The distance is scaled by 1.3 before being compared with 0.3, so the threshold is about
        // 0.23 in the units computeGreatCircleDistance returns. For example, 0.25 gives 0.325 and
        // counts as movement, while 0.2 gives 0.26 and does not.
        if ((distanceFromLast * 1.3 > 0.3) ) {
            st.lastLatitude = st.currentLatitude;
            st.lastLongitude = st.currentLongitude;
            st.locationKnown = true;
        }

        double distanceFromSearch = GeneralUtils.computeGreatCircleDistance(st.currentLatitude, st.currentLongitude, st.latitude, st.longitude);
        // The search centre moves to the fix when the scaled distance exceeds searchRadius or when
        // the stored longitude is exactly 0.0. loading was cleared above, so it ends true only
        // when the centre moved.
        if ((distanceFromSearch * 1.3 > st.searchRadius) || st.longitude == 0.0) {
            st.latitude = st.currentLatitude;
            st.longitude = st.currentLongitude;
            st.loading = true;
        }


        // Called on every non-null fix, whether or not the search centre moved.
        if (owner.activeFragment != null) {
            owner.activeFragment.loadStations();
        }
    }
}

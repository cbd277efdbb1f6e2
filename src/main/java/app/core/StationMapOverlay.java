/*
 * Map marker for one station that opens the station's detail screen when tapped. A confirmed
 * single tap that hits the marker looks up the station by the marker's id through StationManager.
 * It then starts CarDetailActivity with that station as an extra. A long press defers to the base
 * marker and closes the info window when the press misses.
 */
package app.core;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.MotionEvent;

import com.jalsalix.fuelfinder.UI.station.CarDetailActivity;

import app.fuel.GasStation;
import app.fuel.StationManager;
import favorites.ui.FavoritePagerFragment;

import org.osmdroid.views.MapView;

import org.osmdroid.views.overlay.Marker;

public class StationMapOverlay extends Marker {

    public Context context;
    public String stationKey;


    public StationMapOverlay(MapView mapView, Context context, String stationKey) {
        super(mapView);
        this.context = context;
        this.stationKey = stationKey;
    }

    @Override
    public boolean onSingleTapConfirmed(final MotionEvent event, final MapView mapView) {
        hitTest(event, mapView);
        final boolean result = hitTest(event, mapView);
        if (result) {
            Log.i(StationMapOverlay.class.getSimpleName(), Thread.currentThread().getStackTrace()[2].getClassName() + "." + Thread.currentThread().getStackTrace()[2].getMethodName());
            Log.i(StationMapOverlay.class.getSimpleName(), event.toString());

            StationManager sm = StationManager.getInstance();

            // getId() must hold a decimal integer string, or parseInt throws NumberFormatException
            // inside the tap handler.
            final GasStation station = (GasStation) sm.findByIdIn(Integer.parseInt(getId()), FavoritePagerFragment.INSTANCE);

            final Intent intent = new Intent(context, CarDetailActivity.class);
            intent.putExtra("stationObject", station);

            context.startActivity(intent);
        }
        // Returning the hit result consumes taps on this marker and lets misses pass on to other
        // overlays.
        return result;
    }

    @Override
    public boolean onLongPress(final MotionEvent event, final MapView mapView) {
        super.onLongPress(event, mapView);
        final boolean result = hitTest(event, mapView);
        if (!result) {
            closeInfoWindow();
        }
        return result;
    }

}

package app.core;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.MotionEvent;

import com.jalsalix.fuelfinder.UI.station.CarDetailActivity;

import app.fuel.GasStation;
import app.fuel.StationManager;

import org.osmdroid.views.MapView;

import p5.d_2;

public class StationMapOverlay extends d_2 {

    public Context context;
    public String stationKey;


    public StationMapOverlay(MapView mapView, Context context, String stationKey) {
        super(mapView);
        this.context = context;
        this.stationKey = stationKey;
    }

    @Override
    public boolean e(final MotionEvent event, final MapView mapView) {
        // The hit test runs twice; only the second result is used.
        i(event);
        final boolean result = i(event);
        if (result) {
            Log.i(StationMapOverlay.class.getSimpleName(), Thread.currentThread().getStackTrace()[2].getClassName() + "." + Thread.currentThread().getStackTrace()[2].getMethodName());
            Log.i(StationMapOverlay.class.getSimpleName(), event.toString());

            StationManager sm = StationManager.getInstance();

            // The station key is parsed as an integer id; a non-numeric key throws
            // NumberFormatException.
            final GasStation station = (GasStation) sm.findById(Integer.parseInt(e));

            final Intent intent = new Intent(context, CarDetailActivity.class);
            intent.putExtra("stationObject", station);

            // Starting the activity from a non-activity context needs FLAG_ACTIVITY_NEW_TASK,
            // which is not set here.
            context.startActivity(intent);
        }
        return result;
    }

    @Override
    public boolean f(final MotionEvent event, final MapView mapView) {
        super.f(event, mapView);
        final boolean result = i(event);
        if (!result) {
            // A tap outside the marker closes its info window.
            d.a();
        }
        return result;
    }

}

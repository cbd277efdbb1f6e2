package app.core;

import java.util.ArrayList;

import org.osmdroid.views.MapView;

import app.fuel.GasStation;
import app.fuel.Station;

public class BoundingBox {
    public double minLatitude;
    public double maxLatitude;
    public double minLongitude;
    public double maxLongitude;

    public BoundingBox(ArrayList<GasStation> stations) {
        // Each bound starts at the opposite extreme of the tile system, so the first station sets
        // every bound.
        minLatitude = MapView.getTileSystem().getMaxLatitude();
        maxLatitude = MapView.getTileSystem().getMinLatitude();
        minLongitude = MapView.getTileSystem().getMaxLongitude();
        maxLongitude = MapView.getTileSystem().getMinLongitude();

        // With no stations the box stays inverted, min above max.
        if (!stations.isEmpty()) {

            for (Station station : stations) {
                // Latitude bounds are compared against station longitude and longitude bounds
                // against station latitude.
                if (minLatitude > station.longitude) {
                    minLatitude = station.longitude;
                }
                if (maxLatitude < station.longitude) {
                    maxLatitude = station.longitude;
                }
                if (minLongitude > station.latitude) {
                    minLongitude = station.latitude;
                }
                if (maxLongitude < station.latitude) {
                    maxLongitude = station.latitude;
                }
            }

        }

    }

}

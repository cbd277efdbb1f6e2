/*
 * Finds the smallest latitude and longitude box that holds every given station, as public fields a
 * map can use to frame them. Each bound starts at the opposite end of the tile system's range, so
 * the first station moves all four at once and later stations only widen the box. For stations at
 * (55.6, 12.5) and (56.1, 10.2) the box is south 55.6, north 56.1, west 10.2, east 12.5. An empty
 * list leaves the starting values, with south above north and west east of east.
 */
package app.core;

import java.util.ArrayList;

import org.osmdroid.views.MapView;

import app.fuel.GasStation;
import app.fuel.Station;

public class StationBounds {
    public double latSouth;
    public double latNorth;
    public double lonWest;
    public double lonEast;

    public StationBounds(ArrayList<GasStation> stations) {
        latSouth = MapView.getTileSystem().getMaxLatitude();
        latNorth = MapView.getTileSystem().getMinLatitude();
        lonWest = MapView.getTileSystem().getMaxLongitude();
        lonEast = MapView.getTileSystem().getMinLongitude();

        if (!stations.isEmpty()) {

            for (Station station : stations) {
                if (latSouth > station.latitude) {
                    latSouth = station.latitude;
                }
                if (latNorth < station.latitude) {
                    latNorth = station.latitude;
                }
                if (lonWest > station.longitude) {
                    lonWest = station.longitude;
                }
                if (lonEast < station.longitude) {
                    lonEast = station.longitude;
                }
            }

        }

    }

}

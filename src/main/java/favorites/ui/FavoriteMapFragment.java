/*
 * Shows the user's favorite gas stations on an osmdroid map and opens a station's detail screen
 * from its marker bubble. onCreateView loads the map configuration and inflates the layout, and
 * onResume finds the map in the host activity, rebuilds all of its overlays and zooms it to fit
 * the favorites once the view has been laid out. The public mapView field is set in onResume and
 * used again in onPause. When the detail screen returns OK, onActivityResult refreshes the
 * favorites list adapter and the favorite list's status.
 */
package favorites.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ListView;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.fragment.app.Fragment;
import androidx.preference.PreferenceManager;

import app.core.StationBounds;
import app.core.StationMapOverlay;

import app.fuel.GasStation;
import app.fuel.LocationState;
import app.fuel.StationManager;

import app.fuel.ui.CarListAdapter;
import app.fuel.ui.StationFragment;

import com.jalsalix.fuelfinder.R;
import com.jalsalix.fuelfinder.UI.station.CarDetailActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.Map;

import org.osmdroid.config.Configuration;
import org.osmdroid.tileprovider.tilesource.TileSourceFactory;
import org.osmdroid.util.BoundingBox;
import org.osmdroid.util.GeoPoint;
import org.osmdroid.views.CustomZoomButtonsController;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.CopyrightOverlay;
import org.osmdroid.views.overlay.Marker;
import org.osmdroid.views.overlay.infowindow.MarkerInfoWindow;

public class FavoriteMapFragment extends Fragment {
    /**
     * One shared instance, created eagerly when the class loads.
     */
    public static final FavoriteMapFragment INSTANCE = new FavoriteMapFragment();

    /**
     * Stays null until onResume finds the view, and onPause calls into it, so onPause relies on
     * onResume having run first.
     */
    public MapView mapView=null;

    public FavoriteMapFragment(){
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Acts only on the detail screen's request code with an OK result; any other result is
        // ignored.
        if(requestCode== 999){
            if (resultCode == Activity.RESULT_OK) {
                // The list is redrawn only for a supported country while attached to an activity,
                // but refreshStatus below runs on every OK result.
                if(LocationState.getInstance().isSupportedCountry()){
                    Activity activity=getActivity();
                    if(activity!=null){

                        // The list is looked up in the host activity, not in this fragment's own
                        // view.
                        ListView listView= activity.findViewById(R.id.listViewFavorite);
                        listView.invalidate();
                        CarListAdapter adapter=(CarListAdapter) (listView.getAdapter());
                        // A list with no adapter set is left as is after the invalidate.
                        if(adapter!=null){
                            adapter.notifyDataSetChanged();
                        }
                    }
                }
                FavoriteListFragment.INSTANCE.refreshStatus();
            }
        }
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
            Context context=getContext();
            if(context==null){
                // With no context, no view is created for this fragment.
                return  null;
            }
            // load the map configuration from the preferences
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            // The configuration is loaded before the layout is inflated, so the MapView the layout
            // creates uses it.
            Configuration.getInstance().load(context, prefs);

        // user agent is the package name
            Configuration.getInstance().setUserAgentValue(context.getPackageName());


        // Inflate the layout for this fragment
        View view= inflater.inflate(R.layout.fragment_favorite_map, container, false);
            // Android 9 (API 28) and later draw this view in software.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                // force software rendering
                view.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
            }

        return view;

    }

    @Override
    public void onPause() {
        super.onPause();
        mapView.onPause();

    }

    @Override
    public void onResume() {
        super.onResume();
        Activity activity=getActivity();
        if(activity==null)return;

        // The map is looked up through the activity rather than the fragment's view, and each
        // resume replaces the field.
        mapView=activity.findViewById(R.id.favoritemapview);

        mapView.setTileSource(TileSourceFactory.MAPNIK);

        // All overlays are cleared first, so repeated resumes rebuild the markers instead of
        // stacking duplicates.
        mapView.getOverlays().clear();

        mapView.getZoomController().setVisibility(CustomZoomButtonsController.Visibility.SHOW_AND_FADEOUT);


        mapView.setMultiTouchControls(true);

        // The attribution text comes from the MAPNIK source set just above.
        String sourceName = mapView.getTileProvider().getTileSource().getCopyrightNotice();
        CopyrightOverlay attribution = new CopyrightOverlay(activity);
        attribution.setCopyrightNotice(sourceName);
        mapView.getOverlays().add(attribution);
        ArrayList<GasStation> favorites= StationManager.getInstance().favorites;
        // The favorites' bounds are computed now, and the layout callback below reads and changes
        // them.
        StationBounds newBb=new StationBounds(favorites);

        // The zoom is deferred until the map has been laid out, and the listener removes itself at
        // the end, so it runs once per registration.
        mapView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {

                if(favorites.isEmpty()){
                    // This local box shadows the outer bounds and is the fallback when the country
                    // code is null or matches none of the cases below.
                    BoundingBox newBb =new BoundingBox(71.24,31.1,54.28,4.54);
                    String country=LocationState.getInstance().getCountryCode();
                    if(country!=null){
                        switch (country){
                            case "sweden":
                                newBb =new BoundingBox(68.44,24.2,55.3,11.1);

                                break;
                            case "norway":
                                newBb =new BoundingBox(71.1,31.1,58.0,4.8);
                                break;
                            case "denmark":
                                newBb =new BoundingBox(57.8,15.2,54.5,8.1);
                                break;
                            default:
                                //do nothing
                                break;
                        }
                    }
                    mapView.zoomToBoundingBox(newBb,false);

                }else {
                    // Both spans are taken before the single-point fix below, so they stay zero
                    // for one station.
                    double currentAlat=newBb.latNorth;
                    double currentBlat=newBb.latSouth;
                    double currentSpanLat=currentAlat-currentBlat;
                    double currentAlon=newBb.lonEast;
                    double currentBlon=newBb.lonWest;
                    double currentSpanLon=currentAlon-currentBlon;
                    //north,est,south,west
                    if(currentAlat==currentBlat){
                        newBb.latNorth=currentAlat+0.001;
                        newBb.latSouth=currentBlat-0.001;
                    }
                    if(currentAlon==currentBlon){
                        newBb.lonEast=currentAlon+0.001;
                        newBb.lonWest=currentBlon-0.001;
                    }
                    // Only the wider axis is padded, by a fifth of its span on each side. For
                    // longitudes from 16 to 18 against latitudes from 59 to 60, the span of 2
                    // exceeds 1, so west becomes 15.6 and east 18.4.
                    if(currentSpanLon>currentSpanLat){
                        newBb.lonWest-=currentSpanLon/5;
                        newBb.lonEast+=currentSpanLon/5;
                    }else{
                        newBb.latSouth-=currentSpanLat/5;
                        newBb.latNorth+=currentSpanLat/5;
                    }

                    // The arguments are given in north, east, south, west order.
                    BoundingBox paddedBox =new BoundingBox(newBb.latNorth,newBb.lonEast,newBb.latSouth,newBb.lonWest);
                    mapView.zoomToBoundingBox(paddedBox,false);
                }
                mapView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });


        // One bubble is shared by all station markers, so its marker reference is whichever marker
        // opened it last.
        MarkerInfoWindow bubble = new MarkerInfoWindow(R.layout.bonuspack_bubble, mapView);
        bubble.getView().setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // The click is performed so the view's click handling and accessibility events
                // still fire from this touch handler.
                v.performClick();
                // The marker's id holds the station id as text, so it is parsed back here.
                // The 999 request code is the one onActivityResult checks to refresh the list.
                GasStation item=(GasStation)StationManager.getInstance().findByIdIn(Integer.parseInt(bubble.getMarkerReference().getId()),FavoritePagerFragment.INSTANCE);
                Intent intent = new Intent(getContext(), CarDetailActivity.class);
                intent.putExtra("favoriteObject", item);
                startActivityForResult(intent,999);
                bubble.close();
                // Returning false leaves the touch event unconsumed.
                return false;
            }
        });

        //StationInfo
        for( GasStation item:favorites){
            // Each favorite gets its own marker, added after the attribution overlay.
            StationMapOverlay stationMarker = new StationMapOverlay(mapView, getContext(), "Station");
            double latitude=item.latitude;
            double longitude=item.longitude;
            stationMarker.setPosition(new GeoPoint(latitude,longitude, 0.0));
            // The marker is anchored at its bottom center, so the icon's lower edge sits on the
            // station's coordinates.
            stationMarker.setAnchor(Marker.ANCHOR_CENTER, Marker.ANCHOR_BOTTOM);
            stationMarker.setId(String.valueOf(item.stationId));//store the stationID to get the object when click detected
            stationMarker.setTitle(item.address);
            stationMarker.setSnippet(item.city+" "+item.zipCode+", "+ item.region);
            // When the brand icon can't be resolved, the default marker icon is used.
            Drawable icon= ContextCompat.getDrawable(activity,StationFragment.INSTANCE.getBrandIcon(item.name));
            if(icon!=null){
                stationMarker.setIcon(icon);
            } else{
                stationMarker.setIcon(null);
            }
            stationMarker.setInfoWindow(bubble);
            mapView.getOverlays().add(stationMarker);
        }
        //CurrentLocation

        Marker locationOverlay = new Marker(mapView);
        // The current location comes from the shared location state, not from a location overlay.
        double latitude=LocationState.getInstance().getLatitude();
        double longitude=LocationState.getInstance().getLongitude();
        locationOverlay.setPosition(new GeoPoint(latitude, longitude, 0.0));
        locationOverlay.setAnchor(Marker.ANCHOR_CENTER, Marker.ANCHOR_BOTTOM);
        // The car icon is tinted black before it is set.
        Drawable icon= ContextCompat.getDrawable(activity,R.drawable.ic_baseline_directions_car_24);
        if(icon!=null){
            DrawableCompat.setTint(icon, ContextCompat.getColor(activity,android.R.color.black));
            locationOverlay.setIcon(icon);
            // A null info window means tapping the car marker opens no bubble.
            locationOverlay.setInfoWindow((MarkerInfoWindow) null);
            // The location marker is added only when its icon resolves.
            mapView.getOverlays().add(locationOverlay);

        }
        // The map is redrawn with the rebuilt overlays, and then the map view's own resume runs.
        mapView.invalidate();
        mapView.onResume();

    }
}

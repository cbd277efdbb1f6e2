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

import androidx.fragment.app.Fragment;
import androidx.preference.PreferenceManager;

import app.core.DrawableTint;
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

import org.osmdroid.views.MapView;

public class FavoriteMapFragment extends Fragment {
    public static final FavoriteMapFragment INSTANCE = new FavoriteMapFragment();

    public MapView mapView=null;

    public FavoriteMapFragment(){
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 999 matches the request code used when the detail screen is opened from a map bubble.
        if(requestCode== 999){
            if (resultCode == Activity.RESULT_OK) {
                if(LocationState.getInstance().isSupportedCountry()){
                    Activity activity=getActivity();
                    if(activity!=null){

                        ListView listView= activity.findViewById(R.id.listViewFavorite);
                        listView.invalidate();
                        CarListAdapter adapter=(CarListAdapter) (listView.getAdapter());
                        if(adapter!=null){
                            adapter.notifyDataSetChanged();
                        }
                    }
                }
                // This runs on every RESULT_OK, even when the country is unsupported or the
                // activity is gone.
                FavoriteListFragment.INSTANCE.refreshStatus();
            }
        }
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
            Context context=getContext();
            // Without a context, no view is created.
            if(context==null){
                return  null;
            }
            // load the map configuration from the preferences
            h5.c_2 configProvider = h5.a_2.a();
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            h5.b_2 configuration = (h5.b_2) configProvider;
            // user agent in the form package/versionCode
            String userAgent = context.getPackageName();
            try {
                // If the package lookup fails, the user agent stays as the bare package name.
                userAgent = userAgent + "/" + context.getPackageManager().getPackageInfo(userAgent, PackageManager.GET_META_DATA).versionCode;
            } catch (PackageManager.NameNotFoundException e) {
            }
            configuration.C = userAgent;

            // On first run, nothing is stored yet, so the current values are written out. Later
            // runs read them back in the else branch.
            if (!prefs.contains("osmdroid.basePath")) {
                File basePath = configuration.c(context);
                File cachePath = configuration.e(context);
                // The fallback folder is used when the base path is missing or fails the m5.d_2.d
                // check. Only in that case is the tiles folder created here.
                if (!basePath.exists() || !m5.d_2.d(basePath)) {
                    // fall back to the app's files folder
                    basePath = new File(context.getFilesDir(), "osmdroid");
                    cachePath = new File(basePath, "tiles");
                    cachePath.mkdirs();
                }
                SharedPreferences.Editor edit = prefs.edit();
                edit.putString("osmdroid.basePath", basePath.getAbsolutePath());
                edit.putString("osmdroid.cachePath", cachePath.getAbsolutePath());
                edit.apply();
                configuration.q = basePath;
                configuration.r = cachePath;

                // g is set to the package name on every path, because it is overwritten again
                // before the layout is inflated.
                configuration.g = context.getPackageName();
                // update the config to reflect what we found
                SharedPreferences.Editor prefsedit = prefs.edit();
                prefsedit.putString("osmdroid.basePath", configuration.c(null).getAbsolutePath());
                prefsedit.putString("osmdroid.cachePath", configuration.d().getAbsolutePath());
                prefsedit.putBoolean("osmdroid.DebugMode", configuration.b);
                prefsedit.putBoolean("osmdroid.DebugDownloading", configuration.e);
                prefsedit.putBoolean("osmdroid.DebugMapView", configuration.c);
                prefsedit.putBoolean("osmdroid.DebugTileProvider", configuration.d);
                prefsedit.putBoolean("osmdroid.HardwareAcceleration", configuration.f);
                prefsedit.putBoolean("osmdroid.TileDownloaderFollowRedirects", configuration.B);
                prefsedit.putString("osmdroid.userAgentValue", configuration.g);

                Map<String, String> headers = configuration.h;
                // remove the old ones
                for (String key : prefs.getAll().keySet()) {
                    if (key.startsWith("osmdroid.additionalHttpRequestProperty.")) {
                        prefsedit.remove(key);
                    }
                }
                // write the new ones out
                for (Map.Entry<String, String> entry : headers.entrySet()) {
                    prefsedit.putString("osmdroid.additionalHttpRequestProperty." + entry.getKey(), entry.getValue());
                }

                prefsedit.putLong("osmdroid.gpsWaitTime", configuration.a);
                prefsedit.putInt("osmdroid.cacheMapTileCount", configuration.i);
                prefsedit.putInt("osmdroid.tileDownloadMaxQueueSize", configuration.l);
                prefsedit.putInt("osmdroid.tileFileSystemMaxQueueSize", configuration.m);
                prefsedit.putInt("osmdroid.tileDownloadThreads", configuration.j);
                prefsedit.putInt("osmdroid.tileFileSystemThreads", configuration.k);
                prefsedit.putLong("osmdroid.ExpirationExtendedDuration", configuration.s);
                Long expirationOverride = configuration.t;
                // The override is written only when it is set, so a null override leaves no key
                // and the read path keeps t as it is.
                if (expirationOverride != null) {
                    prefsedit.putLong("osmdroid.ExpirationOverride", expirationOverride);
                }
                prefsedit.putInt("osmdroid.ZoomSpeedDefault", configuration.u);
                prefsedit.putInt("osmdroid.animationSpeedShort", configuration.v);
                prefsedit.putBoolean("osmdroid.mapViewRecycler", configuration.w);
                prefsedit.putInt("osmdroid.cacheTileOvershoot", configuration.x);
                prefsedit.apply();
            } else {
                File basePath = new File(prefs.getString("osmdroid.basePath",
                        configuration.c(context).getAbsolutePath()));
                File cachePath = new File(prefs.getString("osmdroid.cachePath",
                        configuration.e(context).getAbsolutePath()));
                configuration.q = basePath;
                configuration.r = cachePath;

                configuration.b = prefs.getBoolean("osmdroid.DebugMode", configuration.b);
                configuration.e = prefs.getBoolean("osmdroid.DebugDownloading", configuration.e);
                configuration.c = prefs.getBoolean("osmdroid.DebugMapView", configuration.c);
                configuration.d = prefs.getBoolean("osmdroid.DebugTileProvider", configuration.d);
                configuration.f = prefs.getBoolean("osmdroid.HardwareAcceleration", configuration.f);

                configuration.g = prefs.getString("osmdroid.userAgentValue", context.getPackageName());

                Map<String, String> headers = configuration.h;
                if (headers != null) {
                    // clear the old ones
                    headers.clear();
                    // read the new ones
                    for (String key : prefs.getAll().keySet()) {
                        // The prefix is stripped, so
                        // "osmdroid.additionalHttpRequestProperty.Accept" becomes the header
                        // "Accept".
                        if (key != null && key.startsWith("osmdroid.additionalHttpRequestProperty.")) {
                            headers.put(key.substring("osmdroid.additionalHttpRequestProperty.".length()), prefs.getString(key, null));
                        }
                    }
                }

                configuration.a = prefs.getLong("osmdroid.gpsWaitTime", configuration.a);

                // Stored ints are narrowed to short, so a value outside its range wraps, for
                // example 40000 becomes -25536.
                configuration.j = (short) prefs.getInt("osmdroid.tileDownloadThreads", configuration.j);
                configuration.k = (short) prefs.getInt("osmdroid.tileFileSystemThreads", configuration.k);
                configuration.l = (short) prefs.getInt("osmdroid.tileDownloadMaxQueueSize", configuration.l);
                configuration.m = (short) prefs.getInt("osmdroid.tileFileSystemMaxQueueSize", configuration.m);

                long expirationExtended = prefs.getLong("osmdroid.ExpirationExtendedDuration", configuration.s);
                // A negative stored duration is clamped to 0.
                if (expirationExtended < 0) {
                    configuration.s = 0L;
                } else {
                    configuration.s = expirationExtended;
                }

                configuration.w = prefs.getBoolean("osmdroid.mapViewRecycler", configuration.w);

                configuration.u = prefs.getInt("osmdroid.ZoomSpeedDefault", configuration.u);
                configuration.v = prefs.getInt("osmdroid.animationSpeedShort", configuration.v);

                configuration.x = (short) prefs.getInt("osmdroid.cacheTileOvershoot", configuration.x);
                configuration.B = prefs.getBoolean("osmdroid.TileDownloaderFollowRedirects", configuration.B);

                if (prefs.contains("osmdroid.ExpirationOverride")) {
                    Long expirationOverride = prefs.getLong("osmdroid.ExpirationOverride", -1L);
                    configuration.t = expirationOverride;
                    // -1 marks "no override" and turns back into null. If the key is absent, t
                    // keeps its current value.
                    if (expirationOverride != null && expirationOverride == -1L) {
                        configuration.t = null;
                    }
                }
            }

            // shrink the tile cache limits when there is not enough free space
            long cacheSize=0;
            // The existing cache.db is counted as usable space, because its bytes are already part
            // of the cache. Example: 1000 MB free plus a 200 MB cache.db gives 1200 MB. If n
            // exceeds that, n becomes 1140 MB and o becomes 1080 MB.
            File tmp=new File(configuration.d().getAbsolutePath()+File.separator+"cache.db");
            if(tmp.exists())cacheSize=tmp.length();
            long availableSpace= configuration.d().getFreeSpace()+cacheSize;

            if(configuration.n>availableSpace){
                configuration.n = (long) (availableSpace*0.95);
                configuration.o = (long) (availableSpace*0.9);
            }

        // user agent is the package name
            h5.c_2 currentConfig = h5.a_2.a();
            ((h5.b_2) currentConfig).g = context.getPackageName();


        // Inflate the layout for this fragment
        View view= inflater.inflate(R.layout.fragment_favorite_map, container, false);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                // force software rendering
                view.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
            }

        return view;

    }

    @Override
    public void onPause() {
        super.onPause();
        p5.c_2 overlayManager = (p5.c_2) mapView.getOverlayManager();
        for (p5.e_2 overlay : new p5.b_2(overlayManager)) {
            // the overlays have nothing to pause
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        Activity activity=getActivity();
        if(activity==null)return;

        mapView=activity.findViewById(R.id.favoritemapview);

        mapView.setTileSource(l5.f_2.a);

        // Overlays are rebuilt on every resume, so clearing them first keeps markers from piling
        // up.
        mapView.getOverlays().clear();

        mapView.getZoomController().d(3);


        mapView.setMultiTouchControls(true);

        String sourceName = mapView.getTileProvider().e.h();
        p5.a_2 attribution = new p5.a_2(activity);
        attribution.f=sourceName;
        mapView.getOverlays().add(attribution);
        ArrayList<GasStation> favorites= StationManager.getInstance().favorites;
        StationBounds newBb=new StationBounds(favorites);

        // Fitting the map to a box needs the view to be laid out. The listener removes itself
        // after the first pass, so later layouts don't reset the user's panning.
        mapView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {

                // With no favorites, a default box is shown. A known country code swaps in its own
                // box, and any other code keeps the default.
                if(favorites.isEmpty()){
                    n5.a_2 newBb =new n5.a_2(71.24,31.1,54.28,4.54);
                    String country=LocationState.getInstance().getCountryCode();
                    if(country!=null){
                        switch (country){
                            case "sweden":
                                newBb =new n5.a_2(68.44,24.2,55.3,11.1);

                                break;
                            case "norway":
                                newBb =new n5.a_2(71.1,31.1,58.0,4.8);
                                break;
                            case "denmark":
                                newBb =new n5.a_2(57.8,15.2,54.5,8.1);
                                break;
                            default:
                                //do nothing
                                break;
                        }
                    }
                    mapView.h(newBb,false);

                }else {
                    // The spans are taken before any padding. A single favorite therefore has zero
                    // spans and only gets the ±0.001 padding, which gives a box 0.002 degrees
                    // wide.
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
                    // Only the wider axis gets a fifth of its span added on each side, and ties go
                    // to latitude. Example: latitude 55–60 and longitude 10–12 give latitude
                    // 54–61, with longitude unchanged.
                    if(currentSpanLon>currentSpanLat){
                        newBb.lonWest-=currentSpanLon/5;
                        newBb.lonEast+=currentSpanLon/5;
                    }else{
                        newBb.latSouth-=currentSpanLat/5;
                        newBb.latNorth+=currentSpanLat/5;
                    }

                    // This uses the padded edges of the mutated StationBounds.
                    n5.a_2 newBb2 =new n5.a_2(newBb.latNorth,newBb.lonEast,newBb.latSouth,newBb.lonWest);
                    mapView.h(newBb2,false);
                }
                mapView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });


        q5.c_2 bubble = new q5.c_2(R.layout.bonuspack_bubble, mapView);
        bubble.a.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                v.performClick();
                // The marker's e field holds the station id as text, so it is parsed back here.
                // The 999 request code is the one onActivityResult checks to refresh the list.
                GasStation item=(GasStation)StationManager.getInstance().findByIdIn(Integer.parseInt(bubble.l.e),FavoritePagerFragment.INSTANCE);
                Intent intent = new Intent(getContext(), CarDetailActivity.class);
                intent.putExtra("favoriteObject", item);
                startActivityForResult(intent,999);
                bubble.a();
                // Returning false leaves the touch unconsumed after the detail screen has been
                // started and the bubble has been closed.
                return false;
            }
        });

        //StationInfo
        for( GasStation item:favorites){
            StationMapOverlay stationMarker = new StationMapOverlay(mapView, getContext(), "Station");
            double latitude=item.latitude;
            double longitude=item.longitude;
            stationMarker.g=new n5.e_2(latitude,longitude, 0.0);
            if(stationMarker.j()){
                stationMarker.h();
                stationMarker.l();
            }

            new n5.a_2(latitude,longitude,latitude,longitude);
            stationMarker.h=0.5f;

            stationMarker.i=1f;
            // The id is kept as text so the bubble touch handler can find the station again.
            stationMarker.e=String.valueOf(item.stationId);//store the stationID to get the object when click detected
            stationMarker.b= item.address;
            stationMarker.c= item.city+" "+item.rank+", "+ item.region;
            // When the brand icon can't be resolved, k() is called instead of setting f.
            Drawable icon= c0.a_2.c(activity,StationFragment.INSTANCE.getBrandIcon(item.name));
            if(icon!=null){
                stationMarker.f=icon;
            } else{
                stationMarker.k();
            }
            // All markers share one bubble, so the touch handler reads the id from whichever
            // marker opened it.
            stationMarker.d=bubble;
            mapView.getOverlays().add(stationMarker);
        }
        //CurrentLocation

        p5.d_2 locationOverlay = new p5.d_2(mapView);
        double latitude=LocationState.getInstance().latitude;
        double longitude=LocationState.getInstance().longitude;
        locationOverlay.g=new n5.e_2(latitude, longitude, 0.0);
        // This runs the same marker setup as the station markers.
        if(locationOverlay.j()){
            locationOverlay.h();
            locationOverlay.l();
        }

        new n5.a_2(latitude,longitude,latitude,longitude);
        locationOverlay.h=0.5f;

        locationOverlay.i=1f;
        Drawable icon= c0.a_2.c(activity,R.drawable.ic_baseline_directions_car_24);
        // The location overlay is added only when the car icon resolves. Its bubble is set to
        // null, so tapping it opens nothing.
        if(icon!=null){
            DrawableTint.tint(icon, c0.a_2.b(activity,android.R.color.black));
            locationOverlay.f= icon;
            locationOverlay.d=null;
            mapView.getOverlays().add(locationOverlay);

        }
        mapView.invalidate();
        p5.c_2 overlayManager = (p5.c_2) mapView.getOverlayManager();
        for (p5.e_2 overlay : new p5.b_2(overlayManager)) {
            // the overlays have nothing to resume
        }

    }
}

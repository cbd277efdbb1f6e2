package favorites.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import app.fuel.LocationState;
import app.fuel.StationManager;

import com.google.android.material.tabs.TabLayout;
import com.jalsalix.fuelfinder.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.osmdroid.views.MapView;
import org.osmdroid.views.overlay.CopyrightOverlay;
import org.osmdroid.views.overlay.Marker;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class FavoritesTest {

    /** A plain host: the fragment shown in the activity's content view. */
    static AppCompatActivity show(Fragment fragment) {
        ActivityController<AppCompatActivity> controller = Robolectric.buildActivity(AppCompatActivity.class);
        controller.get().setTheme(R.style.AppTheme);
        AppCompatActivity activity = controller.setup().get();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        ShadowLooper.idleMainLooper();
        return activity;
    }

    @Before
    public void reset() {
        StationManager.instance = null;
        LocationState.instance = null;
    }

    @Test
    public void favouritesScreenOpensWithBothTabsAndNoStations() {
        AppCompatActivity activity = show(new FavoritePagerFragment());

        TabLayout tabs = activity.findViewById(R.id.favorite_tabs);
        assertEquals(2, tabs.getTabCount());
        assertEquals(activity.getString(R.string.title_favorite_list), tabs.getTabAt(0).getText().toString());
        assertEquals(activity.getString(R.string.title_favorite_map), tabs.getTabAt(1).getText().toString());

        ListView list = activity.findViewById(R.id.listViewFavorite);
        assertEquals(0, list.getAdapter().getCount());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.textViewFavoriteStatus).getVisibility());
        TextView unpaid = activity.findViewById(R.id.textViewFavoriteUnsubscription);
        assertEquals(View.VISIBLE, unpaid.getVisibility());
        assertEquals(activity.getString(R.string.txt_favorite_unsubscription, 0, 3), unpaid.getText().toString());

        MapView map = activity.findViewById(R.id.favoritemapview);
        assertNotNull(map);
        assertTrue(map.getOverlays().get(0) instanceof CopyrightOverlay);
        assertTrue(map.getOverlays().get(1) instanceof Marker);
    }
}

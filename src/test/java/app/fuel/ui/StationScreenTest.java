package app.fuel.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.jalsalix.fuelfinder.R;

import app.core.LocationTracker;
import app.fuel.LocationState;
import app.fuel.StationManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class StationScreenTest {

    ActivityController<AppCompatActivity> controller;
    AppCompatActivity activity;

    /** Shows StationFragment in a plain host, as MainActivity does in its fragment container. */
    @Before
    public void showStationScreen() {
        StationManager.instance = null;
        LocationState.instance = null;
        LocationTracker.instance = null;
        controller = Robolectric.buildActivity(AppCompatActivity.class);
        activity = controller.get();
        activity.setTheme(R.style.AppTheme);
        controller.setup();
        activity.getSupportFragmentManager().beginTransaction()
                .replace(android.R.id.content, StationFragment.INSTANCE).commitNow();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @After
    public void close() {
        controller.pause().stop().destroy();
    }

    @Test
    public void everyTabOpensWithNoStationsLoaded() {
        TabLayout tabs = activity.findViewById(R.id.tabs);
        assertEquals(5, tabs.getTabCount());
        assertEquals("Car", tabs.getTabAt(0).getText());
        ViewPager pager = activity.findViewById(R.id.station_pager);
        int[] lists = {R.id.listViewCar, R.id.listViewTruck, R.id.listViewEV, R.id.listViewGasStation, R.id.listCarwash};
        for (int i = 0; i < 5; i++) {
            pager.setCurrentItem(i, false);
            shadowOf(Looper.getMainLooper()).idle();
            assertNotNull(activity.findViewById(lists[i]));
        }
        pager.setCurrentItem(0, false);
        shadowOf(Looper.getMainLooper()).idle();
        // No position yet: no load starts, so no spinner; a swipe shows the "no station" status.
        assertEquals(View.GONE, activity.findViewById(R.id.progressBarStation).getVisibility());
    }
}

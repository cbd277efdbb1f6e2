package com.jalsalix.fuelfinder;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import androidx.viewpager.widget.ViewPager;
import app.fuel.ui.StationScreenTest;
import com.google.android.material.tabs.TabLayout;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import server.StubServer;

/**
 * Starts the app in its host here, Robolectric: MainActivity is created, started and resumed
 * against the stand-in price server, a position fix arrives (-Dlat, -Dlon, -Dcountry as a SIM
 * country code; Copenhagen by default) and each station tab is printed as the screen shows it.
 * Not a test: run it with mvn -B -q test -Dtest=AppStart (see README).
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        try {
            StubServer.start();
        } catch (java.net.BindException e) {
            // the stand-in runs already (started by hand)
        }
        // setup() creates, starts and resumes the activity.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        shadowOf(Looper.getMainLooper()).idle();
        // The defaults "dk", 55.6761 and 12.5683 apply unless -Dcountry, -Dlat or -Dlon are given.
        StationScreenTest.fixAt(activity, System.getProperty("country", "dk"),
                Double.parseDouble(System.getProperty("lat", "55.6761")),
                Double.parseDouble(System.getProperty("lon", "12.5683")));
        StationScreenTest.awaitCarList(activity);
        StringBuilder out = new StringBuilder("\n== " + activity.getTitle() + "\n");
        TabLayout tabs = activity.findViewById(R.id.tabs);
        ViewPager pager = activity.findViewById(R.id.station_pager);
        // This order must match the pager's tab order, because t indexes both the tab and the
        // list.
        int[] lists = {R.id.listViewCar, R.id.listViewTruck, R.id.listViewEV, R.id.listViewGasStation, R.id.listCarwash};
        for (int t = 0; t < lists.length; t++) {
            // Without smooth scrolling the page is in place after a single idle.
            pager.setCurrentItem(t, false);
            shadowOf(Looper.getMainLooper()).idle();
            out.append("-- tab: ").append(tabs.getTabAt(t).getText()).append('\n');
            ListView list = activity.findViewById(lists[t]);
            if (list.getAdapter() == null || list.getAdapter().isEmpty()) {
                // Only tabs 0 and 3 have a status text; the other tabs print just their name when
                // empty.
                int id = t == 0 ? R.id.textViewStationLoadingStatus : R.id.textViewGasStationStatus;
                View status = activity.findViewById(id);
                if ((t == 0 || t == 3) && status instanceof TextView && status.isShown()) {
                    out.append("   ").append(((TextView) status).getText()).append('\n');
                }
                continue;
            }
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                out.append("   ").append(text(list.getAdapter().getView(i, null, list))).append('\n');
            }
        }
        pager.setCurrentItem(0, false);
        System.out.println(out);
        controller.pause().stop().destroy();
        StubServer.stop();
    }

    /** The visible texts of a row, left to right. */
    static String text(View view) {
        if (view instanceof TextView) {
            // Hidden texts count as empty, and newlines are flattened so each row prints on one
            // line.
            return view.getVisibility() == View.VISIBLE ? ((TextView) view).getText().toString().replace('\n', ' ') : "";
        }
        StringBuilder sb = new StringBuilder();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                String s = text(((ViewGroup) view).getChildAt(i));
                // Empty children are skipped, so no separator is doubled or leads the row.
                if (!s.isEmpty()) sb.append(sb.length() == 0 ? "" : " | ").append(s);
            }
        }
        return sb.toString();
    }
}

/*
 * Sets up the log screen: a swipeable pager with a consumption tab and a driver log tab, each
 * backed by a shared static fragment instance, and a tab bar linked to the pager with an icon per
 * tab. A banner ad is created only while the location state is neither ready nor holding a valid
 * cache.
 */
package app.logbook;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.google.android.material.tabs.TabLayout;
import com.jalsalix.fuelfinder.R;
import com.jalsalix.fuelfinder.Util.LockableViewPager;

import app.core.BannerAdController;
import app.core.TabPagerAdapter;
import app.fuel.LocationState;

public class LogFragment extends Fragment {

    public static final LogFragment INSTANCE = new LogFragment();

    public LogFragment() {
         // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        //fill in the layout
        return inflater.inflate(R.layout.fragment_log, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        // toggle banner ad based on location module initialisation
        LocationState locState = LocationState.getInstance();
        if ((!locState.locationReady) && (!locState.isCacheValid())) {
            try {
                // A NullPointerException while creating the ad is only logged, so the pager setup
                // below still runs.
                new BannerAdController(getActivity(), R.id.adLogView);
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
        }

        Activity activity = getActivity();
        if (activity != null) {
            LockableViewPager mViewPager = getActivity().findViewById(R.id.log_pager);
            mViewPager.setSwipeable(true);
            // The child fragment manager makes both tabs children of this fragment;
            // DriverLogFragment relies on that when it finds the ConsumptionFragment through
            // getParentFragment.
            TabPagerAdapter tabsAdapter = new TabPagerAdapter(getChildFragmentManager(), 0);
            tabsAdapter.addFragment(ConsumptionFragment.instance, getString(R.string.title_consumption));
            // Adding order fixes the tab indexes: consumption is tab 0 and driver log is tab 1,
            // matching the icons set below.
            tabsAdapter.addFragment(DriverLogFragment.INSTANCE, getString(R.string.title_driverlog));
            mViewPager.setAdapter(tabsAdapter);
            TabLayout tabLayout = activity.findViewById(R.id.log_tabs);
            // Tabs are created here from the adapter's titles, so icons can only be set after this
            // call.
            tabLayout.setupWithViewPager(mViewPager);
            // set the tab icons
            TabLayout.Tab tab = tabLayout.getTabAt(0);
            if (tab!=null) tab.setIcon(R.drawable.ic_baseline_list_24);
            tab = tabLayout.getTabAt(1);
            if (tab!=null) tab.setIcon(R.drawable.ic_baseline_menu_book_24);
        }
    }

}

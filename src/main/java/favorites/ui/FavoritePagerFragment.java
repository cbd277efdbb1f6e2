/*
 * Hosts the favorites screen as a two-tab pager that cannot be swiped, holding the shared
 * FavoriteListFragment and FavoriteMapFragment instances. The tab strip is wired to the pager and
 * given list and map icons. A banner ad controller is created only when location is not ready and
 * the cached location is invalid.
 */
package favorites.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import app.core.BannerAdController;
import app.core.TabPagerAdapter;
import app.fuel.LocationState;

import com.google.android.material.tabs.TabLayout;
import com.jalsalix.fuelfinder.R;
import com.jalsalix.fuelfinder.Util.LockableViewPager;

public class FavoritePagerFragment extends Fragment {
    /**
     * Shared instance returned by getInstance; the public constructor remains for framework
     * re-creation.
     */
    public static final FavoritePagerFragment INSTANCE = new FavoritePagerFragment();
    public FavoritePagerFragment(){

    }
    public static FavoritePagerFragment getInstance() {
        return INSTANCE;
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Declares that this fragment contributes items to the options menu.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_favorite, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        LocationState locationState = LocationState.getInstance();

        if(!locationState.locationReady && !locationState.isCacheValid()) {
            // The controller is stored in no field, so constructing it is its only effect here.
            BannerAdController banner = new BannerAdController(getActivity(), R.id.adFavoriteView);
        }

        Activity activity = getActivity();
        if (activity == null)
            return;

        LockableViewPager pager = (LockableViewPager) activity.findViewById(R.id.favorite_pager);
        pager.setSwipeable(false);
        // The adapter is built on the child fragment manager, with 0 as the second argument.
        TabPagerAdapter adapter = new TabPagerAdapter(getChildFragmentManager(), 0);
        // The order in which tabs are added fixes their indices: the list is tab 0 and the map is
        // tab 1.
        adapter.addFragment(FavoriteListFragment.INSTANCE, getString(R.string.title_favorite_list));
        adapter.addFragment(FavoriteMapFragment.INSTANCE, getString(R.string.title_favorite_map));
        pager.setAdapter(adapter);

        TabLayout tabLayout = activity.findViewById(R.id.favorite_tabs);
        tabLayout.setupWithViewPager(pager);
        // setupWithViewPager must run first so that both tabs exist before getTabAt reads them.
        tabLayout.getTabAt(0).setIcon(R.drawable.ic_baseline_list_24);
        tabLayout.getTabAt(1).setIcon(R.drawable.ic_baseline_map_24);

    }


}

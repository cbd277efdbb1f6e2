/*
 * Hosts a tabbed pager of five station-list fragments and is used through one shared INSTANCE.
 * When its view is created, it may attach a banner ad if location is neither ready nor cached. It
 * then fills a pager adapter with the child fragments in a fixed order, binds the tab bar to the
 * pager and sets icons by tab index, so the icon order depends on the page order. The screen is
 * kept on from resume to pause. It also maps brand names to logo drawables for StationAdapter
 * rows.
 */
package app.fuel.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import androidx.fragment.app.Fragment;

import app.core.BannerAdController;
import app.core.TabPagerAdapter;
import app.fuel.LocationState;

import com.google.android.material.tabs.TabLayout;
import com.jalsalix.fuelfinder.R;
import com.jalsalix.fuelfinder.Util.LockableViewPager;

public class StationFragment extends Fragment {
    /**
     * Created eagerly and shared. getBrandIcon reads no fields, so it works on this instance even
     * when it is not attached.
     */
    public static final StationFragment INSTANCE = new StationFragment();
    public StationFragment() {}

    public static StationFragment getInstance()
    {
        // Returns the same object on every call.
        return INSTANCE;
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Not attached here because the fragment manager adds the returned view to the container.
        return inflater.inflate(R.layout.fragment_station, container, false);
    }

    @Override
    public void onPause() {
        // The lifecycle call is passed on first, before anything else.
        super.onPause();
        Activity activity = getActivity();

        if (activity != null) {
            // Releases the keep-screen-on flag added in onResume, so the screen can sleep again once
            // this view is left.
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Activity activity = getActivity();

        if (activity != null) {
            // Keeps the screen on while this fragment is showing; onPause clears the flag again, so the
            // two must stay paired.
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        Activity activity = getActivity();

        if (activity != null) {
            LocationState locState = LocationState.getInstance();

            // The ad is set up only when there is neither a live location nor a valid cache. A
            // NullPointerException from its constructor is only printed, so the tab setup below
            // still runs.
            if (!locState.locationReady && !locState.isCacheValid()) {
                try {
                    new BannerAdController(activity, R.id.adStationView);
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }
            }

            // Looked up in the activity's view hierarchy rather than this fragment's view.
            LockableViewPager viewPager = activity.findViewById(R.id.station_pager);
            viewPager.setSwipeable(true);

            // The child fragment manager makes the pages children of this fragment, so their
            // lifecycle follows it.
            TabPagerAdapter   adapter  = new TabPagerAdapter(getChildFragmentManager(), 0);
            // The order of addFragment calls fixes the tab indexes used below: private car 0,
            // truck 1, electric 2, gas 3, car wash 4.
            adapter.addFragment(CarStationFragment.INSTANCE,  getString(R.string.title_private_car));
            adapter.addFragment(TruckFragment.INSTANCE,       getString(R.string.title_truck));
            adapter.addFragment(EvStationFragment.instance,   getString(R.string.title_electric_car));
            adapter.addFragment(GasStationFragment.instance,  getString(R.string.title_gas_car));
            adapter.addFragment(CarWashFragment.INSTANCE,     getString(R.string.title_carwash));
            viewPager.setAdapter(adapter);

            TabLayout tabLayout = activity.findViewById(R.id.tabs);
            // Tabs are created from the adapter pages, so they must be bound before getTabAt(index) is
            // queried.
            tabLayout.setupWithViewPager(viewPager);

            // getTabAt returns null for an index past the last tab, so each icon is set only if
            // that page exists. The icon follows the index, whatever the local variable is called.
            TabLayout.Tab gas = tabLayout.getTabAt(0);
            if (gas != null) gas.setIcon(R.drawable.ic_baseline_directions_car_24);

            TabLayout.Tab diesel = tabLayout.getTabAt(1);
            if (diesel != null) diesel.setIcon(R.drawable.ic_baseline_directions_bus_24);

            TabLayout.Tab ev = tabLayout.getTabAt(2);
            if (ev != null) ev.setIcon(R.drawable.ic_baseline_ev_station_24);

            TabLayout.Tab hydrogen = tabLayout.getTabAt(3);
            if (hydrogen != null) hydrogen.setIcon(R.drawable.ic_baseline_local_fire_department_24);

            TabLayout.Tab carWash = tabLayout.getTabAt(4);
            if (carWash != null) carWash.setIcon(R.drawable.ic_baseline_local_car_wash_24);

        }
    }

    /**
     * Matches the brand exactly and case-sensitively. Several spellings share one drawable, and
     * any unknown brand gets the default icon at the end. A null brand throws a
     * NullPointerException, because switching on a String calls hashCode.
     */
    public int getBrandIcon(final String brand) {
        switch (brand) {
            case "Best Oil Erhverv":
            case "Best Oil":
                return R.drawable.ic_bestoil;
            case "Runes":
                return R.drawable.ic_runes;
            case "OIL! tank & go":
                return R.drawable.ic_oil_tank_go;
            case "OK Erhverv":
            case "OK":
                return R.drawable.ic_ok;
            case "Circle K":
            case "Statoil Erhverv":
            case "Truckanlæg":
            case "Circle K automatstasjoner":
            case "Circle K automatstationer":
                return R.drawable.ic_circlek;
            case "Ole's Olie":
                return R.drawable.ic_olesolie;
            case "ingo":
                return R.drawable.ic_ingo;
            case "Uno-X":
                return R.drawable.ic_uno_x;
            case "pump":
                return R.drawable.ic_pump;
            case "HK Benzin":
                return R.drawable.ic_hk;
            case "Bilisten":
                return R.drawable.ic_bilisten;
            case "1-2-3":
                return R.drawable.ic_123;
            case "Go'on":
                return R.drawable.ic_goon;
            case "Bonus":
                return R.drawable.ic_bonus;
            case "OKQ8":
                return R.drawable.ic_okq8;
            case "st1":
                return R.drawable.ic_st1;
            case "Shell":
            case "Shell TruckDiesel (STD)":
                return R.drawable.ic_shell;
            case "F24":
                return R.drawable.ic_f24;
            case "Q8":
                return R.drawable.ic_q8;
            case "Ionity":
                return R.drawable.ic_ionity;
            case "Best":
                return R.drawable.ic_best;
            case "Gulf":
                return R.drawable.ic_gulf;
            case "Green Petroleum":
                return R.drawable.ic_greenpetroleum;
            case "Oljeshejkerna":
                return R.drawable.ic_johnson;
            case "Qstar":
                return R.drawable.ic_qstar;
            case "Smart Energy":
                return R.drawable.ic_smartenergy;
            case "E.ON":
                return R.drawable.ic_eon;
            case "IDS":
                return R.drawable.ic_ids;
            case "Dalviks Kvarn":
                return R.drawable.ic_dalvikskvarn;
            case "Tankvärt":
                return R.drawable.ic_tankvart;
            case "Paroy":
                return R.drawable.ic_paroy;
            case "Automat 1":
                return R.drawable.ic_automat1;
            case "TANk kai dige bach":
                return R.drawable.ic_kaidigebach;
            case "Fortum":
                return R.drawable.ic_fortum;
            case "Tesla":
                return R.drawable.ic_tesla;
            case "Mattssons Olje":
                return R.drawable.ic_mattssons;
            case "Skoogs Bränsle":
                return R.drawable.ic_skoogsbransle;
            case "Bunker Oil":
                return R.drawable.ic_bunker;
            case "IMO Bilvask":
                return R.drawable.ic_imobilvask;
            case "Wash World":
                return R.drawable.ic_washworld;
            case "DieselService":
            case "YX":
            case "YX Truck":
                return R.drawable.ic_yx;
            // Escaped characters must match the same code points in the station name; a
            // differently composed spelling falls through to the default icon.
            case "Tr\u00f8nder Oil":
                return R.drawable.ic_tronder_oil;
            case "Tanka":
                return R.drawable.ic_tanka;
            case "Clever":
                return R.drawable.ic_clever;
            case "preem":
                return R.drawable.ic_preem;
            case "Esso":
                return R.drawable.ic_esso;
            case "S\u00e5ifa":
                return R.drawable.ic_saaifa;
            case "din-X":
                return R.drawable.ic_din_x;
            case "B\u00f6rjes":
                return R.drawable.ic_borjestan;
        }
        // Used for every brand not listed above.
        return R.drawable.ic_prefs_fuelfinder;
    }
}

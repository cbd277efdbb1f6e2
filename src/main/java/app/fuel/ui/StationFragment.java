package app.fuel.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import androidx.fragment.app.n_2;

import app.core.BannerAdController;
import app.core.TabPagerAdapter;
import app.fuel.LocationState;

import com.google.android.material.tabs.TabLayout;
import com.jalsalix.fuelfinder.R;
import com.jalsalix.fuelfinder.Util.LockableViewPager;

/**
 * Single shared instance; getBrandIcon is also called through INSTANCE from StationAdapter, so
 * that method must not depend on this fragment being attached.
 */
public class StationFragment extends n_2 {
    public static final StationFragment INSTANCE = new StationFragment();
    public StationFragment() {}

    public static StationFragment getInstance()
    {
        return INSTANCE;
    }

    @Override
    public View Z(
            LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        return inflater.inflate(R.layout.fragment_station, container, false);
    }

    @Override
    public void g0() {
        // The overridden lifecycle method sets F itself instead of calling super, so F must be set
        // here before anything else.
        F = true;
        Activity activity = r();

        if (activity != null) {
            // Releases the keep-screen-on flag added in i0, so the screen can sleep again once
            // this view is left.
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    @Override
    public void i0() {
        F = true;
        Activity activity = r();

        if (activity != null) {
            // Keeps the screen on while this fragment is showing; g0 clears the flag again, so the
            // two must stay paired.
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    @Override
    public void m0(View view, Bundle savedInstanceState) {
        Activity activity = r();

        if (activity != null) {
            LocationState locState = LocationState.getInstance();

            // The banner is only built when there is neither a live location nor a valid cached
            // one.
            if (!locState.locationReady && !locState.isCacheValid()) {
                try {
                    // Constructed only for its side effects; no reference is kept.
                    new BannerAdController(activity, R.id.adStationView);
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }
            }

            LockableViewPager viewPager = activity.findViewById(R.id.station_pager);
            // Swiping between tabs is enabled explicitly here.
            viewPager.setSwipeable(true);

            // The order of addFragment calls fixes the tab positions 0 to 4 that the icon lookups
            // below rely on.
            TabPagerAdapter   adapter  = new TabPagerAdapter(t(), 0);
            adapter.addFragment(CarStationFragment.INSTANCE,  L(R.string.title_private_car));
            adapter.addFragment(TruckFragment.INSTANCE,       L(R.string.title_truck));
            adapter.addFragment(EvStationFragment.INSTANCE,   L(R.string.title_electric_car));
            adapter.addFragment(GasStationFragment.INSTANCE,  L(R.string.title_gas_car));
            adapter.addFragment(CarWashFragment.INSTANCE,     L(R.string.title_carwash));
            viewPager.setAdapter(adapter);

            TabLayout tabLayout = activity.findViewById(R.id.tabs);
            // Tabs are created from the adapter pages, so they must be bound before g(index) is
            // queried.
            tabLayout.setupWithViewPager(viewPager);

            // Variable names do not match the pages: position 0 is the private car page, 1 the
            // truck page, 2 EV, 3 the gas car page and 4 car wash.
            TabLayout.g_2 gas = tabLayout.g(0);
            if (gas != null) gas.a(R.drawable.ic_baseline_directions_car_24);

            TabLayout.g_2 diesel = tabLayout.g(1);
            if (diesel != null) diesel.a(R.drawable.ic_baseline_directions_bus_24);

            TabLayout.g_2 ev = tabLayout.g(2);
            if (ev != null) ev.a(R.drawable.ic_baseline_ev_station_24);

            TabLayout.g_2 hydrogen = tabLayout.g(3);
            if (hydrogen != null) hydrogen.a(R.drawable.ic_baseline_local_fire_department_24);

            TabLayout.g_2 carWash = tabLayout.g(4);
            if (carWash != null) carWash.a(R.drawable.ic_baseline_local_car_wash_24);

        }
    }

    /**
     * Maps a brand name to its logo drawable by exact, case-sensitive match, for example "Shell
     * TruckDiesel (STD)" and "Shell" both give ic_shell. Any unlisted name falls back to the app
     * icon, but a null brand throws NullPointerException from the switch.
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
        return R.drawable.ic_prefs_fuelfinder;
    }
}

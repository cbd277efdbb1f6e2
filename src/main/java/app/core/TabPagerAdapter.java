package app.core;

import androidx.fragment.app.c0_2;
import androidx.fragment.app.h0_2;
import androidx.fragment.app.n_2;

import java.util.ArrayList;
import java.util.List;

public class TabPagerAdapter extends h0_2 {
    public final List<n_2> fragments = new ArrayList<>();
    public final List<String> titles = new ArrayList<>();

    public TabPagerAdapter(c0_2 fm, int behavior) {
        super(fm, behavior);
    }

    /**
     * Fragments and titles are appended together so the same index matches in both lists.
     */
    public void addFragment(n_2 fragment, String title) {
        fragments.add(fragment);
        titles.add(title);
    }

    /**
     * Return the number of views available.
     */
    @Override
    public int c() {
        // The count comes from the titles, which equal the fragments only while every addition
        // goes through addFragment.
        return titles.size();
    }

}

/*
 * Keeps two parallel lists, pages and titles, that addFrag fills in page order, so position n
 * gives the n-th fragment and the n-th title. HomeActivity adds every page before it sets the
 * adapter on its ViewPager, and getCount is simply the list size.
 */
package com.zenneno.app;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * The pages of a ViewPager and their titles, in the order they are added.
 */
public class HomeViewPagerAdapter extends FragmentPagerAdapter {

    private final List<Fragment> fragments = new ArrayList<>();
    private final List<String> titles = new ArrayList<>();

    public HomeViewPagerAdapter(FragmentManager manager) {
        super(manager);
    }

    public void addFrag(Fragment fragment, String title) {
        // Both lists grow together, so one index always pairs a page with its title.
        fragments.add(fragment);
        titles.add(title);
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles.get(position);
    }
}

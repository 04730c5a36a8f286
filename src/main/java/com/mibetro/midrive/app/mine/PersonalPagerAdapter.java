/*
 * Supplies a ViewPager with a fixed fragment list and a parallel titles array, both given to the
 * constructor. The page count follows the fragment list, or zero when it is null. getPageTitle
 * indexes titles by the same position, so titles needs at least as many entries as there are
 * fragments.
 */
package com.mibetro.midrive.app.mine;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.List;

public class PersonalPagerAdapter extends FragmentPagerAdapter {
    private String[] titles;
    List<Fragment> fragments;
    public PersonalPagerAdapter(@NonNull FragmentManager fm, List<Fragment> fragments, String... titles) {
        // 1: only the current fragment is resumed
        super(fm, 1);
        this.titles = titles;
        this.fragments = fragments;
    }

    @NonNull
    @Override
    public Fragment getItem(int i) {
        return fragments.get(i);
    }

    @Override
    public int getCount() {
        return null != fragments ? fragments.size() : 0;
    }

    @Nullable
    @Override
    public CharSequence getPageTitle(int position) {
        return titles[position];
    }
}

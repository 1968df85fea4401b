/*
 * Backs a ViewPager2 with the caller's fragment list, reporting its size as the page count and
 * handing out its elements as the pages.
 */
package com.calrimex.studyapp.new_comp.adapter;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import java.util.List;

/**
 * Pages over a fixed list of fragments: page n shows list.get(n), so the list order is the tab
 * order. The list is kept, not copied.
 */
public class ViewPagerAdapter extends FragmentStateAdapter {
    List<Fragment> list;

    public ViewPagerAdapter(@NonNull FragmentActivity fragmentActivity, List<Fragment> list) {
        super(fragmentActivity);
        this.list = list;
    }

    @NonNull
    @Override
    public Fragment createFragment(int position) {
        // Returns the list's own instance, not a new fragment on each call; a position outside 0
        // to size-1 throws IndexOutOfBoundsException.
        return list.get(position);
    }

    @Override
    public int getItemCount() {
        return list.size();
    }
}

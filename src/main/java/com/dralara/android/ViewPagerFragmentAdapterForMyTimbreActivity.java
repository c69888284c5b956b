/*
 * Supplies ViewPager2 with five fragment pages, indexed 0 to 4, through FragmentStateAdapter,
 * which also keeps and restores their state.
 */
package com.dralara.android;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.Lifecycle;
import androidx.viewpager2.adapter.FragmentStateAdapter;

/**
 * The pages of MyTimbreActivity, in the order of its tabs: index history, comments, followings,
 * followers, messages.
 */
public class ViewPagerFragmentAdapterForMyTimbreActivity extends FragmentStateAdapter {

    public ViewPagerFragmentAdapterForMyTimbreActivity(@NonNull FragmentManager fragmentManager, @NonNull Lifecycle lifecycle) {
        super(fragmentManager, lifecycle);
    }

    @NonNull
    @Override
    public Fragment createFragment(int position) {
        // Each call returns a new fragment instance, as FragmentStateAdapter expects; the position
        // maps straight to a page, and anything past 3 falls to messages.
        switch (position) {
            case 0:
                return new MyTimbreIndexHistoryFragment();
            case 1:
                return new MyTimbreCommentsFragment();
            case 2:
                return new MyTimbreFollowingFragment();
            case 3:
                return new MyTimbreFollowersFragment();
            default:
                return new MyTimbreMessagesFragment();
        }
    }

    /**
     * Adding or removing a page means changing this count, the cases above and the tab order
     * together, or tabs and pages drift apart.
     */
    @Override
    public int getItemCount() {
        return 5;
    }
}

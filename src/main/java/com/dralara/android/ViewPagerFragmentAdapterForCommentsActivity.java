/*
 * Supplies ViewPager2 with two pages, comments at position 0 and replies at position 1, through
 * FragmentStateAdapter, which also keeps and restores their state.
 */
package com.dralara.android;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.Lifecycle;
import androidx.viewpager2.adapter.FragmentStateAdapter;

/**
 * The pages of CommentsActivityonMainPosts, in the order of its tabs: comments, replies.
 */
public class ViewPagerFragmentAdapterForCommentsActivity extends FragmentStateAdapter {

    public ViewPagerFragmentAdapterForCommentsActivity(@NonNull FragmentManager fragmentManager, @NonNull Lifecycle lifecycle) {
        super(fragmentManager, lifecycle);
    }

    @NonNull
    @Override
    public Fragment createFragment(int position) {
        // Each call returns a new fragment instance, as FragmentStateAdapter expects, and any
        // position other than 0 falls to replies.
        switch (position) {
            case 0:
                return new MainCommentsFragment();
            default:
                return new MainRepliesFragment();
        }
    }

    /**
     * Must stay equal to the number of cases above and to the tabs that use this pager.
     */
    @Override
    public int getItemCount() {
        return 2;
    }
}

/*
 * Supplies ViewPager2 with two pages, the private comments fragment at position 0 and the private
 * replies fragment at position 1, through FragmentStateAdapter, which also keeps their state.
 */
package com.dralara.android;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.Lifecycle;
import androidx.viewpager2.adapter.FragmentStateAdapter;

/**
 * The pages of CommentsActivityonPrivatePosts, in the order of its tabs: comments, replies.
 */
public class ViewPagerFragmentAdapterForCommentsPrivateActivity extends FragmentStateAdapter {

    public ViewPagerFragmentAdapterForCommentsPrivateActivity(@NonNull FragmentManager fragmentManager, @NonNull Lifecycle lifecycle) {
        super(fragmentManager, lifecycle);
    }

    @NonNull
    @Override
    public Fragment createFragment(int position) {
        // Each call returns a new fragment instance, as FragmentStateAdapter expects; every
        // position except 0 gives the replies page.
        switch (position) {
            case 0:
                return new PrivateCommentsFragment();
            default:
                return new PrivateRepliesFragment();
        }
    }

    /**
     * Kept in step with the two pages built above and the two tabs shown.
     */
    @Override
    public int getItemCount() {
        return 2;
    }
}

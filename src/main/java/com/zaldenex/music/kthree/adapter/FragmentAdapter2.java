/*
 * Feeds a ViewPager2 from a fixed list of BaseFragment instances and can link it to a TabLayout.
 * The constructors take either an activity or a parent fragment as host, and titles are optional.
 * Unlike FragmentAdapter, the fragment list is stored as given, so it must not be null because
 * getItemCount reads its size directly. setupWithViewPager builds and attaches a
 * TabLayoutMediator, which names the tabs.
 */
package com.zaldenex.music.kthree.adapter;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import com.zaldenex.music.kthree.base.BaseFragment;
import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;

import java.util.ArrayList;

public class FragmentAdapter2 extends FragmentStateAdapter {

    private final ArrayList<BaseFragment> fragments;
    private ArrayList<String> titles;

    public FragmentAdapter2(@NonNull FragmentActivity fragmentActivity, ArrayList<BaseFragment> fragments) {
        super(fragmentActivity);
        this.fragments = fragments;
    }

    public FragmentAdapter2(@NonNull FragmentActivity fragmentActivity, ArrayList<BaseFragment> fragments, ArrayList<String> titles) {
        super(fragmentActivity);
        this.fragments = fragments;
        this.titles = titles;
    }

    public FragmentAdapter2(@NonNull Fragment fragment, ArrayList<BaseFragment> fragments) {
        super(fragment);
        this.fragments = fragments;
    }

    public FragmentAdapter2(@NonNull Fragment fragment, ArrayList<BaseFragment> fragments, ArrayList<String> titles) {
        super(fragment);
        this.fragments = fragments;
        this.titles = titles;
    }

    @NonNull
    @Override
    public Fragment createFragment(int position) {
        // Returns the stored instance for the page instead of building a new fragment.
        return fragments.get(position);
    }

    @Override
    public int getItemCount() {
        return fragments.size();
    }

    public void setupWithViewPager(TabLayout tabLayout, ViewPager2 viewpager2) {
        // The true argument turns on the mediator's auto-refresh, so tabs are rebuilt when the
        // adapter reports data changes.
        TabLayoutMediator mediator = new TabLayoutMediator(tabLayout, viewpager2, true, (tab, position) -> {
            // If titles are missing or their count differs from the fragment count, the tabs are
            // left without text.
            if (titles != null && titles.size() == fragments.size()) {
                tab.setText(titles.get(position));
            }
        });
        // attach() needs viewpager2 to already have its adapter set, so call this after assigning
        // this adapter.
        mediator.attach();
    }
}

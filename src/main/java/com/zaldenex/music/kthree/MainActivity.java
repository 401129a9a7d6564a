/*
 * Builds the home screen: four pages (tools, effects, files, mine) in a ViewPager2, linked to a
 * tab bar through FragmentAdapter2. init runs from BaseActivity.onCreate after the layout is set,
 * so findViewById finds the pager and the tab views.
 */
package com.zaldenex.music.kthree;

import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;
import com.zaldenex.music.kthree.adapter.FragmentAdapter2;
import com.zaldenex.music.kthree.base.BaseActivity;
import com.zaldenex.music.kthree.base.BaseFragment;
import com.zaldenex.music.kthree.fragment.HomeFragment;
import com.zaldenex.music.kthree.fragment.SettingFragment;
import com.zaldenex.music.kthree.fragment.TabFrament;
import com.zaldenex.music.kthree.fragment.WorkFragment;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * 主页：工具、音效、文件、我的 四个标签页
 */
public class MainActivity extends BaseActivity {

    @Override
    protected int getContentViewId() {
        return R.layout.activity_main;
    }

    @Override
    protected void init() {
        ArrayList<BaseFragment> pages = new ArrayList<>(Arrays.asList(
                new HomeFragment(), new TabFrament(), new WorkFragment(), new SettingFragment()));
        // Titles pair with pages by index, so both lists must keep the same order and length.
        ArrayList<String> titles = new ArrayList<>(Arrays.asList("工具", "音效", "文件", "我的"));
        ViewPager2 viewPager = findViewById(R.id.viewPager);
        // All four pages stay alive, so each page is created once and keeps its state.
        viewPager.setOffscreenPageLimit(pages.size() - 1);
        FragmentAdapter2 adapter = new FragmentAdapter2(this, pages, titles);
        viewPager.setAdapter(adapter);
        adapter.setupWithViewPager((TabLayout) findViewById(R.id.tabLayout), viewPager);
    }
}

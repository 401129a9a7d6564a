/*
 * Home screen fragment: it gives its ad base class the fragment_home_ui layout, sets the top bar
 * title in init, and takes no action when an ad closes. init reads the bound top bar, so view
 * binding must already have run.
 */
package com.zaldenex.music.kthree.fragment;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.zaldenex.music.kthree.R;
import com.zaldenex.music.kthree.ad.AdFragment;
import com.qmuiteam.qmui.widget.QMUITopBarLayout;

/**
 * 首页
 */

public class HomeFrament extends AdFragment {


    @BindView(R.id.topbar)
    QMUITopBarLayout topbar;
    @BindView(R.id.list)
    RecyclerView list;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_home_ui;
    }

    @Override
    protected void init() {
        topbar.setTitle("首页");
    }

    @Override
    protected void fragmentAdClose() {

    }
}

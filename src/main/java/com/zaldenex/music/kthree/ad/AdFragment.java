package com.zaldenex.music.kthree.ad;

import com.zaldenex.music.kthree.base.BaseFragment;

/**
 * Pages whose action waits for a reward video: showVideoAd() then fragmentAdClose().
 */
public abstract class AdFragment extends BaseFragment {

    public void showVideoAd() {
        // requireActivity throws when the page is not attached, so this may be called only while
        // the page is on screen.
        AdActivity.showVideo(requireActivity(), this::fragmentAdClose);
    }

    protected void fragmentAdClose() {
    }
}

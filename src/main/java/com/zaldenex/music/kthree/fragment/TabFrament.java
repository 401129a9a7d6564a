/*
 * Hosts five category pages in a non-swipeable pager tied to a tab segment, with each page
 * reporting item clicks back through click. A click is not acted on at once. It stores the item
 * and an action type, shows a video ad, and fragmentAdClose runs the stored action on the UI
 * thread. Action 0 toggles playback of the item's url through a single MediaPlayer. Action 1 asks
 * for storage permission and opens a video picker, whose result opens DubActivity with the saved
 * item.
 */
package com.zaldenex.music.kthree.fragment;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.util.Log;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import butterknife.BindView;

import com.zaldenex.music.kthree.R;
import com.zaldenex.music.kthree.activity.DubActivity;
import com.zaldenex.music.kthree.ad.AdFragment;
import com.zaldenex.music.kthree.base.BaseFragment;
import com.zaldenex.music.kthree.entity.AudioModel;
import com.zaldenex.music.kthree.entity.PickerMediaParameter;
import com.zaldenex.music.kthree.util.MyPermissionsUtils;
import com.zaldenex.music.kthree.util.TabClickListener;
import com.zaldenex.music.kthree.view.PickerMediaContract;
import com.qmuiteam.qmui.util.QMUIDisplayHelper;
import com.qmuiteam.qmui.widget.QMUIViewPager;
import com.qmuiteam.qmui.widget.tab.QMUITab;
import com.qmuiteam.qmui.widget.tab.QMUITabBuilder;
import com.qmuiteam.qmui.widget.tab.QMUITabSegment;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class TabFrament extends AdFragment implements TabClickListener {
    @BindView(R.id.tabs)
    QMUITabSegment tabSegment;
    @BindView(R.id.pager)
    QMUIViewPager pager;

    /**
     * Holds five TypeFragment pages in the same order as the five tabs, so page i matches tab i.
     */
    private ArrayList<BaseFragment> mPages;
    /**
     * Holds the item last passed to click. It is read after the ad closes and again when a picked
     * video comes back.
     */
    private AudioModel model;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        //在使用最新版 activity 调用的时候 就必须先 提前注册
        pickerMedia = registerForActivityResult(new PickerMediaContract(), result -> {
            if (result.isPicker()) {
                Log.d("89757", "onAttach: " + model.title);
                DubActivity.Companion.show(mContext, result.getResultData().get(0).getPath(), model);
            }
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_tab;
    }

    @Override
    protected void init() {
        initPages();
        initTabs();
    }

    private void initTabs() {
        // One builder is reused for all five tabs: the style set here carries over to every tab,
        // and each build only changes the text.
        QMUITabBuilder tabBuilder = tabSegment.tabBuilder();
        tabBuilder.setTypeface(null, Typeface.DEFAULT_BOLD);

        tabBuilder
                .setSelectedIconScale(1.0f)
                .setColor(
                        Color.parseColor("#875806"),
                        Color.parseColor("#644001")
                )
                .setTextSize(QMUIDisplayHelper.sp2px(getContext(), 14),
                        QMUIDisplayHelper.sp2px(getContext(), 14))
                .setDynamicChangeIconColor(false);

        QMUITab tab1 = tabBuilder.setText("搞怪")
                .setDynamicChangeIconColor(false)
                .skinChangeWithTintColor(false)
                .build(getContext());

        QMUITab tab2 = tabBuilder.setText("笑声")
                .setDynamicChangeIconColor(false)
                .skinChangeWithTintColor(false)
                .build(getContext());
        QMUITab tab3 = tabBuilder.setText("哭声")
                .setDynamicChangeIconColor(false)
                .skinChangeWithTintColor(false)
                .build(getContext());
        QMUITab tab4 = tabBuilder.setText("尴尬")
                .setDynamicChangeIconColor(false)
                .skinChangeWithTintColor(false)
                .build(getContext());
        QMUITab tab5 = tabBuilder.setText("动物")
                .setDynamicChangeIconColor(false)
                .skinChangeWithTintColor(false)
                .build(getContext());

        tabSegment.addTab(tab1);
        tabSegment.addTab(tab2);
        tabSegment.addTab(tab3);
        tabSegment.addTab(tab4);
        tabSegment.addTab(tab5);

        // Makes the segment render the tabs just added.
        tabSegment.notifyDataChanged();
    }

    private void initPages() {
        mPages = new ArrayList<>();
        // Each page gets its type number (1 to 5) and this fragment as its click listener;
        // TypeFragment maps the number to an audio list.
        mPages.add(TypeFragment.getInstance(1, this));
        mPages.add(TypeFragment.getInstance(2, this));
        mPages.add(TypeFragment.getInstance(3, this));
        mPages.add(TypeFragment.getInstance(4, this));
        mPages.add(TypeFragment.getInstance(5, this));

        PagerAdapter mAdapter = new PagerAdapter(getChildFragmentManager(), mPages);

        // QMUIViewPager和TabSegment通过QMUITabSegment.setupWithViewPager()关联起来时
        // 本身已经处理了QMUIViewPager的监听，因此这里请使用QMUITabSegment.addOnTabSelectedListener()来添加监听
        pager.setAdapter(mAdapter);
        // With swiping off, pages change only through the tabs.
        pager.setSwipeable(false);
        // Passing false stops the segment from building tabs from adapter titles, so it shows the
        // five tabs that initTabs adds afterward.
        tabSegment.setupWithViewPager(pager, false);
    }

    private MediaPlayer mediaPlayer;
    private ActivityResultLauncher<PickerMediaParameter> pickerMedia;

    /**
     * -1 means no pending action. click stores 0 (play) or 1 (dub), and fragmentAdClose consumes
     * the value and resets it.
     */
    private int mType = -1;

    @Override
    public void click(AudioModel model, int type) {
        mType = type;
        this.model = model;
        showVideoAd();
    }

    @Override
    protected void fragmentAdClose() {
        // Posting to the pager runs the action on the UI thread, which the toasts and the activity
        // launcher need.
        pager.post(new Runnable() {
            @Override
            public void run() {
                if (mType != -1) {
                    switch (mType) {
                        case 0:
                            // Type 0 toggles playback. If playing, it stops; otherwise it first
                            // releases any earlier player before starting model.url, so at most
                            // one MediaPlayer is live.
                            if (isPlaying) {
                                stopAudio();
                                Toast.makeText(getContext(), "暂停播放", Toast.LENGTH_SHORT).show();
                                isPlaying = false;
                            } else {
                                stopAudio();
                                playAudio(model.url);
                                Toast.makeText(getContext(), "开始播放", Toast.LENGTH_SHORT).show();
                                isPlaying = true;
                            }
                            break;
                        case 1:
                            // Type 1 opens the video picker only once the permission helper
                            // reports the permission is held. The result arrives in the callback
                            // registered in onAttach.
                            MyPermissionsUtils.requestPermissionsTurn(requireActivity(), new MyPermissionsUtils.HavePermissionListener() {
                                @Override
                                public void havePermission() {
                                    pickerMedia.launch(new PickerMediaParameter().video());
                                }
                            }, "android.permission.MANAGE_EXTERNAL_STORAGE");
                            break;
                    }
                }
                // Reset after every run, so a later ad close without a new click does nothing.
                mType = -1;
            }
        });
    }

    /**
     * Playback toggle for action 0. It is set in fragmentAdClose and cleared on completion and in
     * onPause.
     */
    private boolean isPlaying;

    /**
     * The url is prepared asynchronously and plays once ready, so a remote one does not block the
     * calling thread. A failed load reaches the completion listener, which clears isPlaying.
     */
    private void playAudio(String url) {
        // A new player is made on each call. The only caller runs stopAudio first, so the previous
        // player has already been released.
        mediaPlayer = new MediaPlayer();
        try {
            requireActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    hideLoading();
                }
            });
            mediaPlayer.reset();
            mediaPlayer.setDataSource(url);
            // start runs from the prepared callback, so playback begins only once the source is
            // ready.
            mediaPlayer.setOnPreparedListener(MediaPlayer::start);
            mediaPlayer.prepareAsync();
        } catch (IOException e) {
            hideLoading();
            e.printStackTrace();
        }

        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                Toast.makeText(getContext(), "播放结束", Toast.LENGTH_SHORT).show();
                isPlaying = false;
            }
        });
    }

    private void stopAudio() {
        // With no player this only hides loading. Otherwise it stops and releases the player and
        // nulls the field, so a repeat call does nothing more.
        hideLoading();
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Leaving the screen stops playback and clears isPlaying, so the next play tap starts
        // fresh rather than stopping.
        stopAudio();
        isPlaying = false;
    }

    /**
     * Serves pages straight from the list. FragmentPagerAdapter uses the position as the item id
     * by default, so the list order must stay fixed once set.
     */
    private class PagerAdapter extends FragmentPagerAdapter {

        private List<BaseFragment> fragmentList;

        public PagerAdapter(FragmentManager fm, List<BaseFragment> fragmentList) {
            super(fm);
            this.fragmentList = fragmentList;
        }

        @Override
        public Fragment getItem(int pos) {
            return fragmentList.get(pos);
        }

        @Override
        public int getCount() {
            return fragmentList.size();
        }
    }
}

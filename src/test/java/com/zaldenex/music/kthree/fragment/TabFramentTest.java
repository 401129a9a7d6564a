package com.zaldenex.music.kthree.fragment;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.zaldenex.music.kthree.MainActivity;
import com.zaldenex.music.kthree.R;
import com.zaldenex.music.kthree.ad.AdConfig;
import com.zaldenex.music.kthree.entity.AudioModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

/** J10: the effects tab of the main screen plays an effect from the server and stops it. */
@RunWith(RobolectricTestRunner.class)
public class TabFramentTest {

    @Test
    public void rowTapPlaysEffectSecondTapStopsLeavingTabStops() {
        AdConfig.adDisable = true;
        AudioModel laugh = AudioModel.getAudio2().get(1);
        // the stand-in server's sound; Robolectric's player needs its media info
        assertEquals("http://localhost:8765/sounds/xiaosheng2.mp3", laugh.url);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(laugh.url), new ShadowMediaPlayer.MediaInfo(2000, 0));

        ShadowEnvironment.addExternalDir("sdcard"); // the Files tab's storage-grant check reads it
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ViewPager2 tabs = main.findViewById(R.id.viewPager);
        tabs.setCurrentItem(1, false);
        shadowOf(getMainLooper()).idle();
        TabFrament tab = null;
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof TabFrament) tab = (TabFrament) f;
        }
        tab.tabSegment.selectTab(1);
        shadowOf(getMainLooper()).idle();
        TypeFragment page = (TypeFragment) tab.getChildFragmentManager().getFragments().stream()
                .filter(f -> f.requireArguments().getInt("type") == 2).findFirst().get();
        RecyclerView list = page.list1;
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        assertEquals(3, list.getAdapter().getItemCount());

        tap(list);
        assertEquals("开始播放", ShadowToast.getTextOfLatestToast());
        MediaPlayer player = ReflectionHelpers.getField(tab, "mediaPlayer");
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(player).getState());
        assertEquals(DataSource.toDataSource(laugh.url), shadowOf(player).getDataSource());

        tap(list);
        assertEquals("暂停播放", ShadowToast.getTextOfLatestToast());
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
        assertNull(ReflectionHelpers.getField(tab, "mediaPlayer"));

        tap(list);
        player = ReflectionHelpers.getField(tab, "mediaPlayer");
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(player).getState());
        tabs.setCurrentItem(0, false);
        shadowOf(getMainLooper()).idle();
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
    }

    private static void tap(RecyclerView list) {
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        shadowOf(getMainLooper()).idle();
    }
}

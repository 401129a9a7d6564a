/*
 * Walks one user path through MainActivity's second tab. It opens the inner page whose type
 * argument is 2, taps a row to start, stop and restart the MediaPlayer held in TabFrament's
 * mediaPlayer field, and checks that leaving the tab releases it. It then taps the row's user icon
 * to run the video pick through to DubActivity. ShadowMediaPlayer needs media info registered for
 * the row's URL and finishes preparing on the main looper clock, so the looper is advanced 300 ms
 * after each start. The list is measured and laid out by hand so its view holders exist.
 */
package com.zaldenex.music.kthree.fragment;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AppOpsManager;
import android.app.Application;
import android.content.Intent;
import android.media.MediaPlayer;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.zaldenex.music.kthree.MainActivity;
import com.zaldenex.music.kthree.R;
import com.zaldenex.music.kthree.activity.DubActivity;
import com.zaldenex.music.kthree.activity.PickerMediaActivity;
import com.zaldenex.music.kthree.ad.AdConfig;
import com.zaldenex.music.kthree.adapter.TypeAdapter;
import com.zaldenex.music.kthree.entity.AudioModel;
import com.zaldenex.music.kthree.entity.MediaModel;
import com.zaldenex.music.kthree.view.PickerMediaContract;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;

/** The effects tab plays an effect from the server and stops it; its user icon leads to dubbing. */
@RunWith(RobolectricTestRunner.class)
public class TabFramentTest {

    @Test
    public void rowTapPlaysEffectSecondTapStopsLeavingTabStops() {
        AdConfig.adDisable = true;
        // Index 1 of getAudio2(); the row at adapter position 1 is expected to play this same URL.
        AudioModel laugh = AudioModel.getAudio2().get(1);
        // the stand-in server's sound; Robolectric's player needs its media info (300 ms to load)
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(laugh.url), new ShadowMediaPlayer.MediaInfo(2000, 300));

        ShadowEnvironment.addExternalDir("sdcard"); // the Files tab's storage-grant check reads it
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ViewPager2 tabs = main.findViewById(R.id.viewPager);
        // false switches the page without animation, so one idle settles it.
        tabs.setCurrentItem(1, false);
        shadowOf(getMainLooper()).idle();
        TabFrament tab = null;
        // If no TabFrament is present, tab stays null and the next line throws.
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof TabFrament) tab = (TabFrament) f;
        }
        tab.tabSegment.selectTab(1);
        shadowOf(getMainLooper()).idle();
        // The page is found by its type argument, not by its position among the child fragments.
        TypeFragment page = (TypeFragment) tab.getChildFragmentManager().getFragments().stream()
                .filter(f -> f.requireArguments().getInt("type") == 2).findFirst().get();
        RecyclerView list = page.list1;
        // A fixed 480x800 size makes the RecyclerView create its rows; without layout,
        // findViewHolderForAdapterPosition returns null.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        assertEquals(3, list.getAdapter().getItemCount());

        // the sound loads off the UI thread, then plays
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        shadowOf(getMainLooper()).idle();
        // The player is private to the tab, so it is read by reflection.
        MediaPlayer player = ReflectionHelpers.getField(tab, "mediaPlayer");
        // PREPARING until 300 ms of looper time have passed, as registered above.
        assertEquals(ShadowMediaPlayer.State.PREPARING, shadowOf(player).getState());
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(300));
        assertEquals("开始播放", ShadowToast.getTextOfLatestToast());
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(player).getState());
        assertEquals(DataSource.toDataSource(laugh.url), shadowOf(player).getDataSource());

        // A second tap while playing stops it: the player reaches END and the field is set to
        // null.
        tap(list);
        assertEquals("暂停播放", ShadowToast.getTextOfLatestToast());
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
        assertNull(ReflectionHelpers.getField(tab, "mediaPlayer"));

        // A third tap makes a new player; tap advances 300 ms, so it is already STARTED.
        tap(list);
        player = ReflectionHelpers.getField(tab, "mediaPlayer");
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(player).getState());
        // Leaving the tab releases the player that was playing.
        tabs.setCurrentItem(0, false);
        shadowOf(getMainLooper()).idle();
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());

        // back on the tab, the next tap plays again
        tabs.setCurrentItem(1, false);
        shadowOf(getMainLooper()).idle();
        tap(list);
        assertEquals("开始播放", ShadowToast.getTextOfLatestToast());

        // The row's user icon marks it, picks a video, and the pick opens the dub screen
        Application app = RuntimeEnvironment.getApplication();
        // Grants all-files access in the AppOps shadow, so the icon's storage check passes and the
        // picker opens.
        shadowOf(app.getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE,
                app.getApplicationInfo().uid, app.getPackageName(), AppOpsManager.MODE_ALLOWED);
        list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.user).performClick();
        shadowOf(getMainLooper()).idle();
        // The tapped row's state becomes 1 before the picker starts.
        assertEquals(1, ((TypeAdapter) list.getAdapter()).getData().get(1).state);
        Intent pick = shadowOf(main).getNextStartedActivity();
        assertEquals(PickerMediaActivity.class.getName(), pick.getComponent().getClassName());
        // Its path is what must reach DubActivity as the Video extra.
        MediaModel video = new MediaModel("/sdcard/v.mp4", "v.mp4", 2, "00:04");
        // Delivers the pick as if PickerMediaActivity returned RESULT_OK with a one-item list
        // under RESULT_DATA.
        shadowOf(main).receiveResult(pick, Activity.RESULT_OK, new Intent().putParcelableArrayListExtra(
                PickerMediaContract.RESULT_DATA, new ArrayList<>(Collections.singletonList(video))));
        shadowOf(getMainLooper()).idle();
        Intent dub = shadowOf(main).getNextStartedActivity();
        assertEquals(DubActivity.class.getName(), dub.getComponent().getClassName());
        assertEquals("/sdcard/v.mp4", dub.getStringExtra("Video"));
        // The model extra carries the same audio as the tapped row.
        assertEquals(laugh.url, ((AudioModel) dub.getSerializableExtra("model")).url);
    }

    /**
     * Clicks row 1 and advances 300 ms, enough for a new player to finish preparing and start.
     */
    private static void tap(RecyclerView list) {
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(300));
    }
}

package com.zaldenex.music.kthree.ad;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.zaldenex.music.kthree.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * showVideoAd() reaches adCloseCallBack() / fragmentAdClose() exactly once in every outcome the
 * stand-in ad SDK allows: ads off, too soon after the last video, load error.
 */
@RunWith(RobolectricTestRunner.class)
public class AdVideoTest {

    /**
     * Counts how often the close callback is reached.
     */
    public static class ToolActivity extends AdActivity {
        int closed;

        @Override
        protected int getContentViewId() {
            return R.layout.activity_launcher;
        }

        @Override
        protected void init() {
        }

        @Override
        protected void adCloseCallBack() {
            closed++;
        }
    }

    public static class ToolFragment extends AdFragment {
        int closed;

        @Override
        protected int getLayoutId() {
            return R.layout.activity_launcher;
        }

        @Override
        protected void fragmentAdClose() {
            closed++;
        }
    }

    private ToolActivity activity;
    private ToolFragment fragment;

    /**
     * Counts add up over calls, so expected goes 1, 2, 3.
     */
    private void show(int expected) {
        activity.showVideoAd();
        fragment.showVideoAd();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(expected, activity.closed);
        assertEquals(expected, fragment.closed);
    }

    @Test
    public void everyOutcomeReachesCallbackOnce() {
        activity = Robolectric.buildActivity(ToolActivity.class).setup().get();
        fragment = new ToolFragment();
        // commitNow attaches the fragment at once, before showVideoAd is called.
        activity.getSupportFragmentManager().beginTransaction().add(R.id.splash_container, fragment).commitNow();

        AdConfig.adDisable = true;
        // Last video at 0 counts as long past the 60000 ms delay.
        AdActivity.lastWatchVideo = 0;
        AdActivity.AdDelay = 60000;
        show(1);

        // Ads on and the delay passed: the stand-in's load error still leads to the callback.
        AdConfig.adDisable = false;
        show(2);
        // A failed load leaves the last-watch time unset.
        assertEquals(0, AdActivity.lastWatchVideo);

        // Too soon after the last video: no load, callback at once.
        AdActivity.lastWatchVideo = System.currentTimeMillis();
        show(3);
    }
}

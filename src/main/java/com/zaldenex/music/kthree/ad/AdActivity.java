package com.zaldenex.music.kthree.ad;

import android.app.Activity;
import android.util.Log;
import android.view.ViewGroup;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;
import com.bytedance.sdk.openadsdk.TTRewardVideoAd;
import com.zaldenex.music.kthree.base.BaseActivity;

import java.util.List;

/**
 * Screens whose action waits for a reward video: showVideoAd() then adCloseCallBack().
 */
public abstract class AdActivity extends BaseActivity {

    /**
     * Time the last reward video was closed; lastShowDialog and onlyOneVideo are reset at launch.
     */
    public static long lastWatchVideo, lastShowDialog;
    public static boolean onlyOneVideo;
    /**
     * Milliseconds that must pass after a reward video before the next one (config "baidu" minutes).
     */
    public static int AdDelay;

    /**
     * The subclass action goes in adCloseCallBack. It runs once per call, whether or not an ad was
     * shown.
     */
    public void showVideoAd() {
        showVideo(this, this::adCloseCallBack);
    }

    protected void adCloseCallBack() {
    }

    /**
     * Loads a banner into each container when ads are on; otherwise both stay empty.
     */
    public void showSecondPageAd_TwoBanner(ViewGroup a, ViewGroup b) {
        if (AdConfig.adDisable) {
            return;
        }
        loadBanner(a, AdConfig.getBannerCodeId());
        loadBanner(b, AdConfig.getBannerCodeId_600x150());
    }

    private void loadBanner(ViewGroup container, String codeId) {
        if (container == null) {
            return;
        }
        // The slot is the screen width in dp at 4:1, so a 360 dp wide screen asks for 360 × 90.
        float width = UIUtils.getScreenWidthDp(this);
        AdSlot adSlot = new AdSlot.Builder().setCodeId(codeId).setExpressViewAcceptedSize(width, width / 4).build();
        TTAdManagerHolder.get().createAdNative(this).loadBannerExpressAd(adSlot, new TTAdNative.NativeExpressAdListener() {
            @Override
            public void onError(int code, String message) {
                Log.d("广告TAG", String.valueOf(message));
            }

            @Override
            public void onNativeExpressAdLoad(List<TTNativeExpressAd> ads) {
                // A finishing screen gets no banner, and only the first ad of the list is used.
                if (ads == null || ads.isEmpty() || isFinishing()) {
                    return;
                }
                // Old views are removed first, so each container holds one banner.
                container.removeAllViews();
                container.addView(ads.get(0).getExpressAdView());
                ads.get(0).render();
            }
        });
    }

    /**
     * Runs close exactly once: at once when ads are off or AdDelay has not passed since the last
     * video, else when the reward video fails to load, fails to play or is closed.
     */
    static void showVideo(Activity activity, Runnable close) {
        // AdDelay is in ms: with 300000, a call within 5 minutes of the last closed video skips
        // the ad. lastWatchVideo starts at 0, so the first call shows a video unless ads are off.
        if (AdConfig.adDisable || System.currentTimeMillis() - lastWatchVideo < AdDelay) {
            close.run();
            return;
        }
        // A one-slot array lets the lambda change the flag, so close runs only once even when more
        // than one callback fires.
        boolean[] done = {false};
        Runnable once = () -> {
            if (!done[0]) {
                done[0] = true;
                close.run();
            }
        };
        AdSlot adSlot = new AdSlot.Builder().setCodeId(AdConfig.getVideoCodeId()).build();
        TTAdManagerHolder.get().createAdNative(activity).loadRewardVideoAd(adSlot, new TTAdNative.RewardVideoAdListener() {
            @Override
            public void onError(int code, String message) {
                Log.d("广告TAG", String.valueOf(message));
                once.run();
            }

            @Override
            public void onRewardVideoAdLoad(TTRewardVideoAd ad) {
                ad.setRewardAdInteractionListener(new TTRewardVideoAd.RewardAdInteractionListener() {
                    @Override
                    public void onAdClose() {
                        // Only a closed video restarts the AdDelay wait; a failed load or play
                        // does not.
                        lastWatchVideo = System.currentTimeMillis();
                        once.run();
                    }

                    @Override
                    public void onVideoError() {
                        once.run();
                    }
                });
                ad.showRewardVideoAd(activity);
            }
        });
    }
}

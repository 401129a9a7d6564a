/*
 * Splash entry screen: it fetches remote ad settings with RxHttp and stores them in the static
 * AdConfig and AdActivity fields. After a short delay it either shows a full-screen TTAdSdk splash
 * ad in mSplashContainer or goes straight to MainActivity. Control runs init, then queryAdMethod
 * or initAdConfig, then showMain, loadSplashAd and finally goToMainActivity. goToMainActivity
 * starts MainActivity and closes this screen without a transition. Each settings request is tried
 * up to three times before showMain runs with whatever AdConfig already holds.
 */
package com.zaldenex.music.kthree.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import butterknife.BindView;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdConstant;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTAppDownloadListener;
import com.bytedance.sdk.openadsdk.TTSplashAd;
import com.zaldenex.music.kthree.MainActivity;
import com.zaldenex.music.kthree.R;
import com.zaldenex.music.kthree.ad.AdActivity;
import com.zaldenex.music.kthree.ad.AdConfig;
import com.zaldenex.music.kthree.ad.TTAdManagerHolder;
import com.zaldenex.music.kthree.ad.UIUtils;
import com.zaldenex.music.kthree.base.BaseActivity;
import com.zaldenex.music.kthree.entity.AdConfigModel;
import com.rxjava.rxlife.RxLife;
import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;

import io.reactivex.rxjava3.observers.ResourceObserver;

import java.util.Map;

import rxhttp.wrapper.param.RxHttp;

public class LauncherActivity extends BaseActivity {

    /**
     * Holds the splash ad view once it loads. It is bound by LauncherActivity_ViewBinding and
     * emptied in onDestroy.
     */
    @BindView(R.id.splash_container)
    FrameLayout mSplashContainer;
    private TTAdNative mTTAdNative;
    /**
     * Milliseconds the splash request may take before the SDK calls onTimeout and the app moves on
     * to MainActivity.
     */
    private static final int AD_TIME_OUT = 3000;
    /**
     * Attempt counter shared by both settings requests. It starts at 1; the first and second
     * failures raise it to 2 and 3 and retry. The third failure sees 3 > 2 and falls through to
     * showMain, so at most three requests are sent.
     */
    private int loadCount = 1;
    /**
     * Requests a splash sized to four fifths of the screen height. Nothing in this class sets it,
     * so full-screen sizes are requested.
     */
    private boolean mIsHalfSize = false;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // 全屏且无标题
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The window flags are set before super.onCreate because requestWindowFeature must run
        // before any content is added to the window.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void init() {
        // When an existing task is only brought to the front, this screen closes at once instead
        // of replaying the splash over the running app.
        if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
            finish();
            return;
        }

        //重置广告补全时间
        AdActivity.lastWatchVideo = 0;
        AdActivity.lastShowDialog = 0;
        AdActivity.onlyOneVideo = true;

        // When the app id is "1" or no splash code id is stored, queryAdMethod queries with the
        // fixed package key and copies the ad ids into AdConfig. Otherwise initAdConfig queries
        // with the stored app id and updates only adDisable, vacation and AdDelay.
        if ("1".equals(AdConfig.getAdAppId()) || TextUtils.isEmpty(AdConfig.getSplashCodeId())) {
            queryAdMethod();
        } else {
            initAdConfig();
        }
    }

    private void initUmeng() {
        // Umeng is set up only from showMain's ads-on branch, using the channel string resource,
        // with automatic page collection.
        UMConfigure.init(this, AdConfig.UmengId, getString(R.string.channel), UMConfigure.DEVICE_TYPE_PHONE, "");
        MobclickAgent.setPageCollectionMode(MobclickAgent.PageMode.AUTO);
    }

    @Override
    public void finish() {
        // Passing 0, 0 turns off the exit animation, so the hand-over to MainActivity shows no
        // transition.
        super.finish();
        overridePendingTransition(0, 0);
    }

    private void showMain() {
        // Without a splash code id no ad can be requested, so ads are switched off before the
        // delayed check below reads adDisable.
        if(TextUtils.isEmpty(AdConfig.getSplashCodeId())){
            AdConfig.adDisable = true;
        }
        //延迟500ms
        new Handler().postDelayed(() -> {
            // With ads on, Umeng is set up, the ad SDK is initialized if it is not ready yet, and
            // a splash is loaded. A failed SDK init also switches ads off and opens MainActivity.
            if (!AdConfig.adDisable) {
                initUmeng();
                Log.i("广告TAG", "开始初始化");
                if (TTAdSdk.isInitSuccess()) {
                    Log.i("广告TAG", "初始化成功1");
                    loadSplashAd();
                } else {
                    TTAdManagerHolder.init(new TTAdSdk.InitCallback() {
                        @Override
                        public void success() {
                            Log.i("广告TAG", "初始化成功");
                            loadSplashAd();
                        }

                        @Override
                        public void fail(int code, String msg) {
                            Log.i("广告TAG", "初始化失败");
                            AdConfig.adDisable = true;
                            goToMainActivity();
                        }
                    });
                }
            } else {
                goToMainActivity();
            }
        }, 500);
    }

    private void queryAdMethod() {
        String key = "com.zaldenex.music.kthree";
        // Posts the fixed package name as the key. onNext copies the response into static settings
        // and always ends in showMain.
        RxHttp.postForm("api/queryConfigByKey")
                .add("key", key)
                .asClass(AdConfigModel.class)
                .to(RxLife.toMain(this))
                //感知生命周期，并在Activity/Fragment/ViewModel onDestroy时断开上游
                .subscribe(new ResourceObserver<AdConfigModel>() {

                    @Override
                    public void onNext(@NonNull AdConfigModel bean) {
                        int code = bean.getCode();
                        if (code == 200) {
                            Map<String, String> obj = bean.getObj();
                            if (obj != null) {
                                // The ad ids come from map entries keyed by platform names. With
                                // code 200 and a non-null obj, all six ids are overwritten; a
                                // missing key passes null to the setter.
                                AdConfig.setAdAppId(obj.get("appName"));
                                AdConfig.setSplashCodeId(obj.get("huawei"));
                                AdConfig.setVideoCodeId(obj.get("vivo"));
                                AdConfig.setDialogCodeId(obj.get("xiaomi"));
                                AdConfig.setBannerCodeId(obj.get("oppo"));
                                AdConfig.setBannerCodeId_600x150(obj.get("three"));

                                //判断是否启用模式
                                String channel = getString(R.string.channel);
                                // A closeAd of -1, or any channel other than huawei or vivo,
                                // disables ads when obj's entry for the channel resource equals
                                // "1.1", ignoring case. For huawei and vivo, a closeAd of 1
                                // decides instead. Example: channel vivo with closeAd 0 keeps ads
                                // on even if obj holds "1.1" for vivo.
                                if (bean.getCloseAd() == -1) {
                                    AdConfig.adDisable = "1.1".equalsIgnoreCase(obj.get(getString(R.string.channel)));
                                } else if ("huawei".equals(channel) || "vivo".equals(channel)) {
                                    AdConfig.adDisable = bean.getCloseAd() == 1;
                                } else {
                                    AdConfig.adDisable = "1.1".equalsIgnoreCase(obj.get(getString(R.string.channel)));
                                }

                                // vacation starts from the response and is forced to 0 when status
                                // is "0". The meizu entry is applied last, so status "0" with
                                // meizu "2" yields 2; other meizu values leave it unchanged.
                                AdConfig.vacation = bean.getVacation();
                                if("0".equals(obj.get("status"))){
                                    AdConfig.vacation = 0;
                                }

                                String meizu = obj.get("meizu");
                                if ("1".equals(meizu)) {
                                    AdConfig.vacation = 1;
                                } else if ("2".equals(meizu)) {
                                    AdConfig.vacation = 2;
                                }
                                //更新广告间隔时间
                                String baidu = obj.get("baidu");
                                if (!TextUtils.isEmpty(baidu)) {
                                    int time;
                                    try {
                                        // The baidu value is read as whole minutes, so "5" becomes
                                        // 300000 ms. A non-numeric value is only logged, and the
                                        // previous AdDelay stays.
                                        time = Integer.parseInt(baidu);
                                        // 分钟转换为毫秒
                                        AdActivity.AdDelay = time * 60 * 1000;
                                    } catch (NumberFormatException e) {
                                        e.printStackTrace();
                                    }
                                }
                            } else {
                                // Without obj, or without a 200 code, only closeAd is read and the
                                // stored ids stay as they were. If the splash id is still empty,
                                // showMain then disables ads anyway.
                                AdConfig.adDisable = bean.getCloseAd() == 1;
                            }
                        } else {
                            AdConfig.adDisable = bean.getCloseAd() == 1;
                        }

                        showMain();
                    }

                    @Override
                    public void onError(@NonNull Throwable e) {
                        if (loadCount > 2) {
                            showMain();
                        } else {
                            loadCount++;
                            // A retry builds a new request and a new observer. loadCount is not
                            // reset between attempts.
                            queryAdMethod();
                        }
                    }

                    @Override
                    public void onComplete() {
                    }

                });
    }

    private void initAdConfig() {
        // Same flow as queryAdMethod, but keyed by the stored app id. The ad ids are not touched
        // here.
        RxHttp.postForm("api/queryConfigByKey")
                .add("key", AdConfig.getAdAppId())
                .asClass(AdConfigModel.class)
                .to(RxLife.toMain(this))
                //感知生命周期，并在Activity/Fragment/ViewModel onDestroy时断开上游
                .subscribe(new ResourceObserver<AdConfigModel>() {

                    @Override
                    public void onNext(@NonNull AdConfigModel bean) {
                        int code = bean.getCode();
                        if (code == 200) {
                            Map<String, String> obj = bean.getObj();
                            if (obj != null) {
                                String pStatus = obj.get("status");
                                // Status "0" together with "1.1" for the channel disables ads
                                // whatever closeAd says. This differs from the branch below only
                                // for huawei and vivo, where closeAd would otherwise decide.
                                if ("0".equals(pStatus) && "1.1".equalsIgnoreCase(obj.get(getString(R.string.channel)))) {
                                    AdConfig.adDisable = true;
                                } else {
                                    //判断是否启用模式
                                    String channel = getString(R.string.channel);
                                    if (bean.getCloseAd() == -1) {
                                        AdConfig.adDisable = "1.1".equalsIgnoreCase(obj.get(getString(R.string.channel)));
                                    } else if ("huawei".equals(channel) || "vivo".equals(channel)) {
                                        AdConfig.adDisable = bean.getCloseAd() == 1;
                                    } else {
                                        AdConfig.adDisable = "1.1".equalsIgnoreCase(obj.get(getString(R.string.channel)));
                                    }
                                }

                                AdConfig.vacation = bean.getVacation();
                                // pStatus is reused, so vacation follows the same order as in
                                // queryAdMethod: status first, then meizu.
                                if ("0".equals(pStatus)) {
                                    AdConfig.vacation = 0;
                                }

                                String meizu = obj.get("meizu");
                                if ("1".equals(meizu)) {
                                    AdConfig.vacation = 1;
                                } else if ("2".equals(meizu)) {
                                    AdConfig.vacation = 2;
                                }
                                //更新广告间隔时间
                                String baidu = obj.get("baidu");
                                if (!TextUtils.isEmpty(baidu)) {
                                    int time;
                                    try {
                                        time = Integer.parseInt(baidu);
                                        // 分钟转换为毫秒
                                        AdActivity.AdDelay = time * 60 * 1000;
                                    } catch (NumberFormatException e) {
                                        e.printStackTrace();
                                    }
                                }
                            } else {
                                AdConfig.adDisable = bean.getCloseAd() == 1;
                            }
                        } else {
                            AdConfig.adDisable = bean.getCloseAd() == 1;
                        }

                        showMain();

                    }

                    @Override
                    public void onError(@NonNull Throwable e) {
                        // Shares loadCount with queryAdMethod, so the third failed attempt opens
                        // the main flow with the settings AdConfig already had.
                        if (loadCount > 2) {
                            showMain();
                        } else {
                            loadCount++;
                            initAdConfig();
                        }
                    }

                    @Override
                    public void onComplete() {
                    }

                });
    }


    /**
     * 加载开屏请求
     */
    final void loadSplashAd() {
        // 1.获取实际屏幕宽高
        DisplayMetrics dm = new DisplayMetrics();
        // The defaults are 0 dp for the express view and 1080 by 1920 px for images. Both are
        // replaced by the real screen measurements below.
        float expressViewWidth = 0;
        float expressViewHeight = 0;
        int imageWidth = 1080;
        int imageHeight = 1920;

        getWindowManager().getDefaultDisplay().getRealMetrics(dm);
        if (dm != null) {
            float deviceWidth = UIUtils.getScreenWidthDp(this);
            imageWidth = UIUtils.getScreenWidthInPx(this);

            int screenHeight = UIUtils.getScreenHeight(this);
            float deviceHeight = UIUtils.px2dip(this, screenHeight);

            if (mIsHalfSize) {
                expressViewWidth = deviceWidth;
                // Half size keeps the full width and four fifths of the height. For example, a
                // 2000 px tall screen gives an image height of 1600 px. expressViewHeight is in
                // dp, imageHeight in px.
                expressViewHeight = deviceHeight * 4 / 5.f;
                imageHeight = (int) (screenHeight * 4 / 5.f);
            } else {
                expressViewWidth = deviceWidth;
                expressViewHeight = deviceHeight;
                imageHeight = screenHeight;
            }
        }

        //2.创建TTAdNative对象,用于调用广告请求接口
        mTTAdNative = TTAdManagerHolder.get().createAdNative(this);

        //3.创建开屏广告请求参数AdSlot
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(AdConfig.getSplashCodeId())// 广告位ID
                .setExpressViewAcceptedSize(expressViewWidth, expressViewHeight)// 模板广告期望大小，单位dp
                .setImageAcceptedSize(imageWidth, imageHeight) // 图片采图面积，单位px
                .build();

        // 4.请求广告，调用开屏广告异步请求接口，对请求回调的广告作渲染处理
        mTTAdNative.loadSplashAd(adSlot, new TTAdNative.SplashAdListener() {

            @Override
            public void onError(int code, String message) {
                // Load errors and the AD_TIME_OUT timeout both skip the ad and open MainActivity.
                Log.d("广告TAG", String.valueOf(message));
                goToMainActivity();
            }

            @Override
            public void onTimeout() {
                goToMainActivity();
            }

            @Override
            public void onSplashAdLoad(TTSplashAd ad) {
                Log.d("广告TAG", "开屏广告请求成功");
                if (ad == null) {
                    return;
                }
                View view = ad.getSplashView();
                // The view is added only while the container is bound and the activity is not
                // finishing. Otherwise the user goes straight to MainActivity, and the listeners
                // below are still registered on the ad.
                if (view != null && mSplashContainer != null && !LauncherActivity.this.isFinishing()) {
                    // Emptying the container first keeps at most one splash view in it.
                    mSplashContainer.removeAllViews();
                    //把SplashView 添加到ViewGroup中
                    mSplashContainer.addView(view);
                    mSplashContainer.setVisibility(View.VISIBLE);
                    // 广告关闭时禁止点击
                    if (AdConfig.adDisable) {
                        mSplashContainer.setClickable(false);
                        mSplashContainer.setEnabled(false);
                        view.setClickable(false);
                        view.setEnabled(false);
                    }
                } else {
                    goToMainActivity();
                }

                ad.setSplashInteractionListener(new TTSplashAd.AdInteractionListener() {
                    @Override
                    public void onAdClicked(View view, int type) {
                        Log.d("广告TAG", "onAdClicked");
                    }

                    @Override
                    public void onAdShow(View view, int type) {
                        Log.d("广告TAG", "onAdShow");
                    }

                    @Override
                    public void onAdSkip() {
                        Log.d("广告TAG", "onAdSkip");
                        goToMainActivity();
                    }

                    @Override
                    public void onAdTimeOver() {
                        Log.d("广告TAG", "onAdTimeOver");
                        goToMainActivity();
                    }
                });
                // Only download-type ads get a download listener. None of its callbacks changes
                // the screen or navigates.
                if (ad.getInteractionType() == TTAdConstant.INTERACTION_TYPE_DOWNLOAD) {
                    ad.setDownloadListener(new TTAppDownloadListener() {
                        boolean hasShow = false;

                        @Override
                        public void onIdle() {
                        }

                        @Override
                        public void onDownloadActive(long totalBytes, long currBytes, String fileName, String appName) {
                            if (!hasShow) {
                                hasShow = true;
                            }
                        }

                        @Override
                        public void onDownloadPaused(long totalBytes, long currBytes, String fileName, String appName) {
                        }

                        @Override
                        public void onDownloadFailed(long totalBytes, long currBytes, String fileName, String appName) {
                        }

                        @Override
                        public void onDownloadFinished(long totalBytes, String fileName, String appName) {
                        }

                        @Override
                        public void onInstalled(String fileName, String appName) {
                        }
                    });
                }
            }

        }, AD_TIME_OUT);

    }

    final void goToMainActivity() {
        // Starts MainActivity and closes this screen. finish() is overridden above, so no exit
        // animation plays.
        Intent intent = new Intent(mContext, MainActivity.class);
        startActivity(intent);
        // 关闭开屏页面
        finish();
    }

    @Override
    protected void onDestroy() {
        // Removing the splash view on destroy drops the container's hold on the ad view. The null
        // check covers a destroy after the fields were unbound.
        if (mSplashContainer != null) {
            mSplashContainer.removeAllViews();
        }
        super.onDestroy();
    }


    @Override
    protected int getContentViewId() {
        return R.layout.activity_launcher;
    }

}

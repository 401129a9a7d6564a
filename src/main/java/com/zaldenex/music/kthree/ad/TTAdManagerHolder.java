/*
 * Handles one-time setup of the ad SDK and a stored personalised-ads switch. init() passes the
 * callback to doInit, which calls TTAdSdk.init once per process with a config from buildConfig;
 * after that, it only reports success. The switch is kept in the private "ADNotice" preferences
 * under "isOpen" and defaults to true. getData turns it into a one-element JSON array, which both
 * the startup config and updateNotice pass to the SDK.
 */
package com.zaldenex.music.kthree.ad;

import android.content.Context;

import com.bytedance.sdk.openadsdk.TTAdConfig;
import com.bytedance.sdk.openadsdk.TTAdManager;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.zaldenex.music.kthree.App;

import org.json.JSONArray;
import org.json.JSONObject;

public class TTAdManagerHolder {

    /**
     * Set as soon as TTAdSdk.init has been called, not when its callback reports success, so a
     * second init() skips the SDK even while the first is still running.
     */
    private static boolean sInit;

    public static TTAdManager get() {
        return TTAdSdk.getAdManager();
    }

    public static void init(TTAdSdk.InitCallback callback) {
        doInit(callback);
    }

    //接入网盟广告sdk的初始化操作，只初始化一次
    private static void doInit(TTAdSdk.InitCallback callback) {
        if (!sInit) {
            TTAdSdk.init(App.getContext(), buildConfig(), callback);
            sInit = true;
        } else {
            // Later calls report success straight away, and a null callback is simply skipped.
            if (callback != null) {
                callback.success();
            }
        }
    }

    private static TTAdConfig buildConfig() {
        int vacation = AdConfig.vacation;
        // When AdConfig.vacation is 2, the builder leaves out directDownloadNetworkType(); any
        // other value adds that call with no arguments, and all other settings match.
        if (vacation == 2) {
            return new TTAdConfig.Builder()
                    .appId(AdConfig.getAdAppId())
                    .data(getData(getNoticeState()))
                    .useTextureView(true)
                    .debug(false)
                    .allowShowNotify(true)
                    .supportMultiProcess(false)
                    .build();
        }
        return new TTAdConfig.Builder()
                .appId(AdConfig.getAdAppId())
                .directDownloadNetworkType()
                .data(getData(getNoticeState()))
                .useTextureView(true)
                .allowShowNotify(true)
                .debug(false)
                .supportMultiProcess(false)
                .build();
    }

    public static void updateNotice(boolean isOpen) {
        // The value is saved so later launches build their startup config from it through
        // getNoticeState. updateAdConfig then pushes only the data field to the running SDK.
        App.getContext().getSharedPreferences("ADNotice", Context.MODE_PRIVATE).edit().putBoolean("isOpen", isOpen).apply();
        TTAdSdk.updateAdConfig(new TTAdConfig.Builder().data(getData(isOpen)).build());
    }

    public static boolean getNoticeState() {
        return App.getContext().getSharedPreferences("ADNotice", Context.MODE_PRIVATE).getBoolean("isOpen", true);
    }

    private static String getData(boolean isOpen) {
        String data;
        try {
            JSONArray array = new JSONArray();
            JSONObject object = new JSONObject();
            object.put("name", "personal_ads_type");
            // Example: isOpen true gives [{"name":"personal_ads_type","value":"1"}], and false
            // gives the same with "0".
            object.put("value", isOpen ? "1" : "0");
            array.put(object);
            data = array.toString();
        } catch (Exception e) {
            // If the JSON cannot be built, the SDK receives an empty data string instead of an
            // exception.
            data = "";
            e.printStackTrace();
        }
        return data;
    }

}

/*
 * Stand-in for the ad SDK (com.bytedance.sdk.openadsdk), a service that is not rebuilt here.
 * It serves no ad: init reports success, every load reports an error.
 */
package com.bytedance.sdk.openadsdk;

import android.content.Context;

public class TTAdSdk {

    private static boolean initSuccess;
    private static final TTAdManager MANAGER = new TTAdManager();

    public interface InitCallback {
        void success();

        void fail(int code, String msg);
    }

    /**
     * Never calls fail(), unlike the SDK's init.
     */
    public static void init(Context context, TTAdConfig config, InitCallback callback) {
        initSuccess = true;
        if (callback != null) {
            callback.success();
        }
    }

    public static boolean isInitSuccess() {
        return initSuccess;
    }

    public static TTAdManager getAdManager() {
        return MANAGER;
    }

    public static void updateAdConfig(TTAdConfig config) {
    }
}

/*
 * Holds the process-wide Application instance and the server base url in static fields, both set
 * in onCreate, and derives the app's storage folders: audio and video under external app storage,
 * and a temp folder under the cache.
 */
package com.zaldenex.music.kthree;

import android.app.Application;

import java.io.File;

/**
 * 应用入口：全局 Context、音频/视频/临时文件夹和接口地址设置
 */
public class App extends Application {

    private static App sContext;
    private static String sBaseUrl;

    @Override
    public void onCreate() {
        super.onCreate();
        sContext = this;
        // setBaseUrl replaces this value for the rest of the process, and AudioModel rows built
        // after that use the new value.
        sBaseUrl = getString(R.string.base_url);
    }

    public static App getContext() {
        return sContext;
    }

    /**
     * Base url of the config/policy server, ending with "/"; paths such as "api/getPolicy" are appended.
     */
    public static String getBaseUrl() {
        return sBaseUrl;
    }

    public static void setBaseUrl(String baseUrl) {
        sBaseUrl = baseUrl;
    }

    public String getAudioPath() {
        return getExternalFilesDir("audio").getAbsolutePath();
    }

    public String getVideoPath() {
        return getExternalFilesDir("video").getAbsolutePath();
    }

    public String getCacheTempPath() {
        // mkdirs runs on every call, so the folder exists again after the cache is cleared; when
        // the folder already exists it returns false, which is ignored.
        File dir = new File(getCacheDir(), "temp");
        dir.mkdirs();
        return dir.getAbsolutePath();
    }
}

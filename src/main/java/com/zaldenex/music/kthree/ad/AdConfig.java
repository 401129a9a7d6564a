package com.zaldenex.music.kthree.ad;

import android.content.Context;
import android.content.SharedPreferences;

import com.zaldenex.music.kthree.App;

/**
 * Ad ids from the config server, kept in SharedPreferences so the next launch reads them.
 * Before any is stored the app id is "1" and the other ids are empty.
 */
public class AdConfig {

    /**
     * adDisable and vacation live only in memory, not in preferences, so they start as false and 0
     * on each launch.
     */
    public static boolean adDisable;
    public static int vacation;
    public static String UmengId = "";

    /**
     * Preferences are looked up on every call, so a value stored by a setter is seen by the next
     * getter.
     */
    private static SharedPreferences sp() {
        return App.getContext().getSharedPreferences("AdConfig", Context.MODE_PRIVATE);
    }

    private static String get(String key, String def) {
        return sp().getString(key, def);
    }

    // A null value removes the key, so the default comes back.
    private static void set(String key, String value) {
        // apply changes the in-memory value at once and writes to disk in the background.
        sp().edit().putString(key, value).apply();
    }

    public static String getAdAppId() {
        return get("appId", "1");
    }

    public static void setAdAppId(String id) {
        set("appId", id);
    }

    public static String getSplashCodeId() {
        return get("splash", "");
    }

    public static void setSplashCodeId(String id) {
        set("splash", id);
    }

    public static String getVideoCodeId() {
        return get("video", "");
    }

    public static void setVideoCodeId(String id) {
        set("video", id);
    }

    public static void setDialogCodeId(String id) {
        set("dialog", id);
    }

    public static String getBannerCodeId() {
        return get("banner", "");
    }

    public static void setBannerCodeId(String id) {
        set("banner", id);
    }

    public static String getBannerCodeId_600x150() {
        return get("banner600x150", "");
    }

    public static void setBannerCodeId_600x150(String id) {
        set("banner600x150", id);
    }
}

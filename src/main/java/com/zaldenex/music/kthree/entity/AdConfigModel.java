/*
 * Gson fills these private fields by matching JSON names, so renaming a field stops it from being
 * parsed; obj holds string key/value pairs.
 */
package com.zaldenex.music.kthree.entity;

import java.util.Map;

/**
 * Answer of api/queryConfigByKey, parsed by Gson.
 */
public class AdConfigModel {

    private int code;
    private int closeAd;
    private int vacation;
    private Map<String, String> obj;

    public int getCode() {
        return code;
    }

    public int getCloseAd() {
        return closeAd;
    }

    public int getVacation() {
        return vacation;
    }

    public Map<String, String> getObj() {
        return obj;
    }
}

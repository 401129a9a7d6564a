/*
 * Stand-in for the Umeng analytics SDK (com.umeng.analytics), a service that is not rebuilt here.
 * It does nothing.
 */
package com.umeng.analytics;

public class MobclickAgent {

    public enum PageMode {
        AUTO
    }

    public static void setPageCollectionMode(PageMode mode) {
    }
}

/*
 * Stand-in for the ad SDK (com.bytedance.sdk.openadsdk), a service that is not rebuilt here.
 * It serves no ad: init reports success, every load reports an error.
 */
package com.bytedance.sdk.openadsdk;

public class TTAdConstant {

    public static final int INTERACTION_TYPE_DOWNLOAD = 4;
}

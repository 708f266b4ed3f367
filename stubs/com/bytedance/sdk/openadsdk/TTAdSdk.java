/*
 * Stand-in for the TT ad SDK's TTAdSdk (an ad service, not rebuilt here): keeps the
 * configuration that the SDK was started with and hands out the ad manager.
 */
package com.bytedance.sdk.openadsdk;

import android.content.Context;

public class TTAdSdk {
    private static TTAdConfig config;
    private static final TTAdManager manager = new TTAdManager();

    public static void init(Context context, TTAdConfig adConfig) {
        config = adConfig;
    }

    public static TTAdManager getAdManager() {
        return manager;
    }

    public static TTAdConfig getConfig() {
        return config;
    }
}

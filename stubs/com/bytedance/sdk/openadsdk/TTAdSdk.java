/*
 * Stand-in for the TT (Pangle) ad SDK's TTAdSdk (an ad service, not rebuilt here): keeps the
 * configuration that the SDK was started with.
 */
package com.bytedance.sdk.openadsdk;

import android.content.Context;

public class TTAdSdk {
    private static TTAdConfig config;

    public static void init(Context context, TTAdConfig adConfig) {
        config = adConfig;
    }

    public static TTAdConfig getConfig() {
        return config;
    }
}

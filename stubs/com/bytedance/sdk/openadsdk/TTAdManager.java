/*
 * Stand-in for the TT ad SDK's TTAdManager (an ad service, not rebuilt here): hands out the
 * loaders.
 */
package com.bytedance.sdk.openadsdk;

import android.content.Context;

public class TTAdManager {
    public TTAdNative createAdNative(Context context) {
        return new TTAdNative(context);
    }
}

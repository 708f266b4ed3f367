/*
 * Stand-in for the GDT ad SDK's splash listener (an ad service, not rebuilt here).
 */
package com.qq.e.ads.splash;

import com.qq.e.comm.util.AdError;

public interface SplashADListener {
    void onADPresent();

    void onADDismissed();

    void onNoAD(AdError error);
}

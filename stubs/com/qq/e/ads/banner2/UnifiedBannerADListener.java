/*
 * Stand-in for the GDT ad SDK's UnifiedBannerADListener (an ad service, not rebuilt here).
 */
package com.qq.e.ads.banner2;

import com.qq.e.comm.util.AdError;

public interface UnifiedBannerADListener {
    void onNoAD(AdError error);

    void onADReceive();

    void onADClosed();

    void onADOpenOverlay();

    void onADLeftApplication();

    void onADExposure();

    void onADClicked();

    void onADCloseOverlay();
}

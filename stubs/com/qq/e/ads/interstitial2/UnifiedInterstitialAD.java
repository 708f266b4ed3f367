/*
 * Stand-in for the GDT ad SDK's UnifiedInterstitialAD (an ad service, not rebuilt here): loadAD
 * answers on the main looper, with an ad when the placement id is non-empty and an error when it
 * is empty. The popup is a plain view over the activity with a close button.
 */
package com.qq.e.ads.interstitial2;

import android.app.Activity;
import android.graphics.Color;

import com.qq.e.comm.util.AdError;
import com.qq.e.comm.util.StandIn;

public class UnifiedInterstitialAD {
    private final String posId;
    private final StandIn.Popup popup;

    public UnifiedInterstitialAD(Activity activity, String appId, String posId, final UnifiedInterstitialADListener listener) {
        this.posId = posId;
        popup = new StandIn.Popup(activity, Color.rgb(0x20, 0x60, 0x60)) {
            @Override
            public void ad() {
                listener.onADReceive();
                listener.onVideoCached();
            }

            @Override
            public void noAD(AdError error) {
                listener.onNoAD(error);
            }

            @Override
            public void shown() {
                listener.onADOpened();
                listener.onADExposure();
            }

            @Override
            public void clicked() {
                listener.onADClicked();
            }

            @Override
            public void closed() {
                listener.onADClosed();
            }
        };
    }

    public void loadAD() {
        StandIn.load(posId, popup);
    }

    public void showAsPopupWindow() {
        popup.show();
    }

    public void close() {
        popup.close();
    }
}

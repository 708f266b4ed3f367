/*
 * Stand-in for the GDT ad SDK's InterstitialAD (an ad service, not rebuilt here): loadAD answers
 * on the main looper, with an ad when the placement id is non-empty and an error when it is empty.
 * The popup is a plain view over the activity with a close button.
 */
package com.qq.e.ads.interstitial;

import android.app.Activity;
import android.graphics.Color;

import com.qq.e.comm.util.AdError;
import com.qq.e.comm.util.StandIn;

public class InterstitialAD {
    private final String posId;
    private final StandIn.Popup popup;
    private InterstitialADListener listener;

    public InterstitialAD(Activity activity, String appId, String posId) {
        this.posId = posId;
        popup = new StandIn.Popup(activity, Color.rgb(0x60, 0x20, 0x60)) {
            @Override
            public void ad() {
                listener.onADReceive();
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

    public void setADListener(InterstitialADListener listener) {
        this.listener = listener;
    }

    public void loadAD() {
        StandIn.load(posId, popup);
    }

    public void showAsPopupWindow() {
        popup.show();
    }

    public void closePopupWindow() {
        popup.close();
    }
}

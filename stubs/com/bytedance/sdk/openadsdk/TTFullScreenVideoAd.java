/*
 * Stand-in for the TT ad SDK's TTFullScreenVideoAd (an ad service, not rebuilt here): showing it
 * plays a video of PLAY_MS on the main looper, then closes.
 */
package com.bytedance.sdk.openadsdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class TTFullScreenVideoAd {
    public static final long PLAY_MS = 15000;

    public interface FullScreenVideoAdInteractionListener {
        void onAdClose();

        void onAdVideoBarClick();

        void onAdShow();

        void onVideoComplete();

        void onSkippedVideo();
    }

    private final Handler main = new Handler(Looper.getMainLooper());
    private FullScreenVideoAdInteractionListener listener;

    TTFullScreenVideoAd() {
    }

    public void setFullScreenVideoAdInteractionListener(FullScreenVideoAdInteractionListener listener) {
        this.listener = listener;
    }

    public void showFullScreenVideoAd(Activity activity) {
        main.post(new Runnable() {
            @Override
            public void run() {
                listener.onAdShow();
            }
        });
        main.postDelayed(new Runnable() {
            @Override
            public void run() {
                listener.onVideoComplete();
                listener.onAdClose();
            }
        }, PLAY_MS);
    }
}

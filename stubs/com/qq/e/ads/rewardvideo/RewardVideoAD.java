/*
 * Stand-in for the GDT ad SDK's reward video (an ad service, not rebuilt here): loadAD answers on
 * the main looper, with an ad when the placement id is non-empty and an error when it is empty.
 * Showing plays a video of PLAY_MS, then grants the reward and closes. An ad plays once: showing
 * it again is an error.
 */
package com.qq.e.ads.rewardvideo;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.qq.e.comm.util.AdError;
import com.qq.e.comm.util.StandIn;

public class RewardVideoAD {
    public static final long PLAY_MS = 15000;

    private final String posId;
    private final RewardVideoADListener listener;
    private final Handler main = new Handler(Looper.getMainLooper());
    private boolean shown = false;

    public RewardVideoAD(Context context, String appId, String posId, RewardVideoADListener listener) {
        this.posId = posId;
        this.listener = listener;
    }

    public void loadAD() {
        StandIn.load(posId, new StandIn.Load() {
            @Override
            public void ad() {
                listener.onADLoad();
            }

            @Override
            public void noAD(AdError error) {
                listener.onError(error);
            }
        });
    }

    public void showAD() {
        final boolean spent = shown;
        shown = true;
        main.post(new Runnable() {
            @Override
            public void run() {
                if (spent) {
                    listener.onError(new AdError(AdError.SHOWN, "ad already shown"));
                } else {
                    listener.onADShow();
                }
            }
        });
        if (spent) {
            return;
        }
        main.postDelayed(new Runnable() {
            @Override
            public void run() {
                listener.onReward();
                listener.onADClose();
            }
        }, PLAY_MS);
    }
}

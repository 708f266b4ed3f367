/*
 * Stand-in for the TT ad SDK's TTRewardVideoAd (an ad service, not rebuilt here): showing it
 * plays a video of PLAY_MS on the main looper, then grants the reward and closes. An ad plays once:
 * showing it again is a video error.
 */
package com.bytedance.sdk.openadsdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class TTRewardVideoAd {
    public static final long PLAY_MS = 15000;

    public interface RewardAdInteractionListener {
        void onAdShow();

        void onAdVideoBarClick();

        void onAdClose();

        void onVideoComplete();

        void onVideoError();

        void onRewardVerify(boolean verified, int amount, String name);

        void onSkippedVideo();
    }

    private final int rewardAmount;
    private final String rewardName;
    private final Handler main = new Handler(Looper.getMainLooper());
    private RewardAdInteractionListener listener;
    private boolean shown = false;

    TTRewardVideoAd(int rewardAmount, String rewardName) {
        this.rewardAmount = rewardAmount;
        this.rewardName = rewardName;
    }

    public void setRewardAdInteractionListener(RewardAdInteractionListener listener) {
        this.listener = listener;
    }

    public void showRewardVideoAd(Activity activity) {
        final boolean spent = shown;
        shown = true;
        main.post(new Runnable() {
            @Override
            public void run() {
                if (spent) {
                    listener.onVideoError();
                } else {
                    listener.onAdShow();
                }
            }
        });
        if (spent) {
            return;
        }
        main.postDelayed(new Runnable() {
            @Override
            public void run() {
                listener.onVideoComplete();
                listener.onRewardVerify(true, rewardAmount, rewardName);
                listener.onAdClose();
            }
        }, PLAY_MS);
    }
}

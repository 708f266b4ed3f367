/*
 * Stand-in for the TT ad SDK's TTAdNative (an ad service, not rebuilt here): each load answers on
 * the main looper, with an ad when the slot's code id is non-empty and an error when it is empty.
 */
package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class TTAdNative {
    public static final int ERROR_NO_CODE_ID = 40006;

    public interface SplashAdListener {
        void onError(int code, String message);

        void onTimeout();

        void onSplashAdLoad(TTSplashAd ad);
    }

    public interface RewardVideoAdListener {
        void onError(int code, String message);

        void onRewardVideoAdLoad(TTRewardVideoAd ad);

        void onRewardVideoCached();
    }

    public interface FullScreenVideoAdListener {
        void onError(int code, String message);

        void onFullScreenVideoAdLoad(TTFullScreenVideoAd ad);

        void onFullScreenVideoCached();
    }

    public interface NativeExpressAdListener {
        void onError(int code, String message);

        void onNativeExpressAdLoad(List<TTNativeExpressAd> ads);
    }

    private interface Answer {
        void ad();

        void error(int code, String message);
    }

    private final Context context;
    private final Handler main = new Handler(Looper.getMainLooper());

    TTAdNative(Context context) {
        this.context = context;
    }

    /**
     * Answers on the code id alone, with no network request, unlike the SDK, which asks its ad
     * server and can fail for reasons other than an empty code id.
     */
    private void answer(final AdSlot slot, final Answer answer) {
        main.post(new Runnable() {
            @Override
            public void run() {
                if (slot.getCodeId() == null || slot.getCodeId().isEmpty()) {
                    answer.error(ERROR_NO_CODE_ID, "code id is empty");
                } else {
                    answer.ad();
                }
            }
        });
    }

    /** timeoutMs bounds the load; the stand-in always answers before it runs out. */
    public void loadSplashAd(AdSlot slot, final SplashAdListener listener, int timeoutMs) {
        answer(slot, new Answer() {
            public void ad() {
                listener.onSplashAdLoad(new TTSplashAd(context));
            }

            public void error(int code, String message) {
                listener.onError(code, message);
            }
        });
    }

    public void loadRewardVideoAd(final AdSlot slot, final RewardVideoAdListener listener) {
        answer(slot, new Answer() {
            public void ad() {
                listener.onRewardVideoAdLoad(new TTRewardVideoAd(slot.getRewardAmount(), slot.getRewardName()));
                listener.onRewardVideoCached();
            }

            public void error(int code, String message) {
                listener.onError(code, message);
            }
        });
    }

    public void loadFullScreenVideoAd(AdSlot slot, final FullScreenVideoAdListener listener) {
        answer(slot, new Answer() {
            public void ad() {
                listener.onFullScreenVideoAdLoad(new TTFullScreenVideoAd());
                listener.onFullScreenVideoCached();
            }

            public void error(int code, String message) {
                listener.onError(code, message);
            }
        });
    }

    public void loadBannerExpressAd(AdSlot slot, NativeExpressAdListener listener) {
        loadExpress(slot, listener);
    }

    public void loadNativeExpressAd(AdSlot slot, NativeExpressAdListener listener) {
        loadExpress(slot, listener);
    }

    private void loadExpress(final AdSlot slot, final NativeExpressAdListener listener) {
        answer(slot, new Answer() {
            public void ad() {
                List<TTNativeExpressAd> ads = new ArrayList<>();
                for (int i = 0; i < Math.max(1, slot.getAdCount()); i++) {
                    ads.add(new TTNativeExpressAd(context, slot.getExpressViewAcceptedWidth(),
                            slot.getExpressViewAcceptedHeight()));
                }
                listener.onNativeExpressAdLoad(ads);
            }

            public void error(int code, String message) {
                listener.onError(code, message);
            }
        });
    }
}

/*
 * Drives one full-screen video ad from the TTAdSdk through the adState codes of RewardVideoAdBase:
 * loadAd moves 0 or -1 to 1 and requests on the UI thread, and the callbacks set 2 on load or -1
 * on error. isReady, reset and a repeated show call loadAd again, while show plays a ready ad and
 * reports failures to the listener.
 */
package com.ralnovia.ads;

import android.util.Log;

import com.ralnovia.adcontrol.TTDailyAdConfig;
import com.ralnovia.adcontrol.UnityMessenger;
import com.ralnovia.base.RewardVideoAdBase;
import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTFullScreenVideoAd;

public class TTFullScreenAd extends RewardVideoAdBase {
    private TTFullScreenVideoAd fullScreenAd;
    /**
     * True between the ad's onAdShow and onAdClose callbacks; show treats a call during that
     * window as a failure.
     */
    private boolean showing = false;

    @Override
    public void init(String appId, String codeId) {
        this.appId = appId;
        this.codeId = codeId;

        // A non-empty daily value overrides both ids; loadAd re-reads it on every call, so the
        // override can change between loads.
        final String newCodeId = TTDailyAdConfig.getInstance().getDayValue("fv");
        if (!newCodeId.equals("")) {
            this.appId = TTDailyAdConfig.getInstance().appId;
            this.codeId = newCodeId;
        }
    }

    @Override
    public void loadAd() {
        final String newCodeId = TTDailyAdConfig.getInstance().getDayValue("fv");
        if (!newCodeId.equals("")) {
            appId = TTDailyAdConfig.getInstance().appId;
            codeId = newCodeId;
        }
        // The SDK is initialized before the state check, so even a call that sends no request
        // still runs AdSdkInitializer.init.
        AdSdkInitializer.init(UnityMessenger.getInstance().getActivity(), appId);
        // Only states 0 and -1 start a request: 1 (requesting) and 2 (ready) return early, and any
        // other value also returns, leaving adState untouched.
        if (adState == 1 || adState == 2) {
            return;
        }
        if (adState == 0 || adState == -1) {
            adState = 1;
        } else {
            return;
        }

        UnityMessenger.getInstance().getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                TTAdNative ttAdNative = TTAdSdk.getAdManager().createAdNative(UnityMessenger.getInstance().getActivity());
                try {
                    // 横屏 1920x1080
                    ttAdNative.loadFullScreenVideoAd(new AdSlot.Builder()
                            .setCodeId(codeId)
                            .setSupportDeepLink(true)
                            .setExpressViewAcceptedSize(1920, 1080)
                            .setOrientation(2)
                            .build(), new TTAdNative.FullScreenVideoAdListener() {
                        @Override
                        public void onError(int code, String message) {
                            // -1 lets the next isReady or loadAd call retry; no listener callback
                            // is made.
                            adState = -1;
                        }

                        @Override
                        public void onFullScreenVideoAdLoad(TTFullScreenVideoAd ad) {
                            Log.i("unity", "TTFullVideoReady");
                            fullScreenAd = ad;
                            fullScreenAd.setFullScreenVideoAdInteractionListener(new TTFullScreenVideoAd.FullScreenVideoAdInteractionListener() {
                                @Override
                                public void onAdClose() {
                                    showing = false;
                                    if (listener != null) {
                                        listener.onVideoClose("TTFullVideo:OnClose");
                                    }
                                }

                                @Override
                                public void onAdVideoBarClick() {
                                }

                                @Override
                                public void onAdShow() {
                                    showing = true;

                                    if (listener != null) {
                                        listener.onVideoShow("TTFullVideo:OnShow");
                                    }
                                }

                                @Override
                                public void onVideoComplete() {
                                }

                                @Override
                                public void onSkippedVideo() {
                                }

                            });
                            // The ad is marked ready only after its interaction listener is
                            // attached; closing it does not change adState.
                            adState = 2;
                        }

                        @Override
                        public void onFullScreenVideoCached() {
                        }
                    });
                } catch(Exception e) {
                    adState = -1;
                }
            }
        });
    }

    @Override
    public boolean hasListener() {
        return listener != null;
    }

    @Override
    public void reset() {
        // Clearing to 0 first makes the following loadAd issue a fresh request even if one was
        // pending or an ad was ready.
        adState = 0;
        fullScreenAd = null;
        loadAd();
    }

    /**
     * 清空广告
     */
    @Override
    public void release() {

        // Only the ad is dropped; adState stays as it was, so a later show in state 2 finds a null
        // ad, sets -1 and reports a failure.
        fullScreenAd = null;
    }

    @Override
    public void show() {
        if (adState != 2) {
            // 非就绪
            if (listener != null) {
                listener.onVideoFailed("TTFullVideo:OnFailed");
            }

            return;
        }

        if (fullScreenAd == null) {
            adState = -1;
            if (listener != null) {
                listener.onVideoFailed("TTFullVideo:OnFailed");
            }
            return;
        }

        // show中调用show 复位广告
        if(showing){
            // A second show while one is on screen reports a failure, drops the ad and, with state
            // -1, immediately requests a replacement.
            if(listener!=null) {
                listener.onVideoFailed("TTFullVideo:OnFailed");
            }
            showing = false;
            adState = -1;
            fullScreenAd = null;
            loadAd();
            return;
        }
        
        UnityMessenger.getInstance().getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                fullScreenAd.showFullScreenVideoAd(UnityMessenger.getInstance().getActivity());
            }
        });
    }

    /**
     * 广告是否就绪
     */
    @Override
    public boolean isReady() {
        // States 1 and 2 are answered directly; 0 and -1 clear the ad and start a load yet still
        // return false, so a caller must poll again.
        if (adState == 1) {
            return  false;
        }
        if (adState == 2) {
            return true;
        }
        if (adState != 0 && adState != -1) {
            return false;
        }

        // 未加载或失败时重新加载
        fullScreenAd = null;
        loadAd();
        return false;
    }

}

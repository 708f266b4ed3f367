/*
 * Loads and plays an SDK reward video, tracking progress in the inherited adState: 0 before any
 * load, 1 while a request is pending, 2 once an ad is loaded, and -1 after a failure, skip or
 * close. init stores the ids, isReady starts a load whenever the state is 0 or -1 and reports true
 * only at 2, and show plays the loaded ad on the UI thread. Playback events reach the inherited
 * listener as OnShow, OnComplete, OnReload and OnFailed, and each end of play sets -1 so the next
 * isReady or show loads again.
 */
package com.ralnovia.ads;

import android.util.Log;

import com.ralnovia.adcontrol.TTDailyAdConfig;
import com.ralnovia.adcontrol.UnityMessenger;
import com.ralnovia.base.RewardVideoAdBase;
import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTRewardVideoAd;

public class RewardVideoAd extends RewardVideoAdBase
{
    /**
     * True from onAdShow until onAdClose; show uses it to catch a second show call while a video
     * is still up.
     */
    private boolean rewardShowing = false;
    private TTRewardVideoAd rewardAd;

    @Override
    public void loadAd()
    {
        // 有当日配置时替换广告ID
        String day_adid = TTDailyAdConfig.getInstance().getDayValue("v");
        if(day_adid.equals(""))
        {
        }
        else
        {
            this.appId = TTDailyAdConfig.getInstance().appId;
            this.codeId = day_adid;
        }

        // Only the first call in the process initializes the SDK; later ones return at once.
        AdSdkInitializer.init(UnityMessenger.getInstance().getActivity(), appId);
        // A pending or loaded ad is never replaced here; reset is the way to force a new request.
        if (adState == 1 || adState == 2)
        {
            return;
        }
        if (adState == 0 || adState == -1)
        {
            // The state moves to 1 before the request is posted, so further loadAd calls in
            // between return early instead of queuing a second request.
            adState = 1;

            UnityMessenger.getInstance().getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    TTAdNative mTTAdNative = TTAdSdk.getAdManager().createAdNative(UnityMessenger.getInstance().getActivity());
                    try
                    {
                        mTTAdNative.loadRewardVideoAd(new AdSlot.Builder()
                                .setCodeId(codeId)
                                .setSupportDeepLink(true)
                                .setImageAcceptedSize(1920, 1080)
                                .setRewardName("解锁关卡")
                                .setRewardAmount(1)
                                .setUserID(AdSdkInitializer.userId)
                                .build(), new TTAdNative.RewardVideoAdListener() {

                            @Override
                            public void onError(int code, String msg) {
                                // A load error only sets -1 without a listener event; the next
                                // isReady call retries.
                                adState = -1;
                            }

                            @Override
                            public void onRewardVideoAdLoad(TTRewardVideoAd ttRewardVideoAd) {
                                Log.i("unity", "TTVideoReady");
                                rewardAd = ttRewardVideoAd;
                                rewardAd.setRewardAdInteractionListener(new TTRewardVideoAd.RewardAdInteractionListener() {

                                    @Override
                                    public void onAdShow() {
                                        rewardShowing = true;
                                        if (listener != null)
                                            listener.onVideoShow("TTVideo:OnShow");
                                    }

                                    // A click on the video's bar grants no reward: onVideoReward
                                    // (the reward) comes from onRewardVerify alone.
                                    @Override
                                    public void onAdVideoBarClick() {
                                    }

                                    @Override
                                    public void onAdClose() {
                                        // Closing clears rewardShowing and marks the ad spent.
                                        // onVideoReload is the listener's cue to request another ad.
                                        rewardShowing = false;
                                        adState = -1;
                                        if (listener != null)
                                            listener.onVideoReload("TTVideo:OnReload");
                                    }

                                    @Override
                                    public void onVideoComplete() {
                                    }

                                    @Override
                                    public void onVideoError() {
                                        adState = -1;
                                        if (listener != null)
                                            listener.onVideoFailed("TTVideo:OnFailed");
                                    }

                                    @Override
                                    public void onRewardVerify(boolean verified, int amount, String name) {
                                        // 变成完成时发放回调
                                        if (listener != null)
                                            listener.onVideoReward("TTVideo:OnComplete");
                                    }

                                    @Override
                                    public void onSkippedVideo() {
                                        // A skipped video is reported as a failure and needs a new
                                        // load, like a playback error.
                                        adState = -1;
                                        if (listener != null)
                                            listener.onVideoFailed("TTVideo:OnFailed");
                                    }


                                });
                                // Set after the interaction listener is attached, so isReady
                                // reports true only for an ad whose events are already wired.
                                adState = 2;
                            }

                            @Override
                            public void onRewardVideoCached() {
                            }
                        });
                    }
                    catch (Exception e)
                    {
                        adState = -1;
                    }
                }
            });
        }
    }

    //////////////////////////////////////////////////////////
    @Override
    public void init(String appId, String adid)
    {
        // Only stores the ids, with the same daily replacement as loadAd; nothing is requested.
        this.appId = appId;
        this.codeId = adid;

        // 有当日配置时替换广告ID
        String day_adid = TTDailyAdConfig.getInstance().getDayValue("v");
        if(day_adid.equals(""))
        {

        }
        else
        {
            this.appId = TTDailyAdConfig.getInstance().appId;
            this.codeId = day_adid;
        }
    }

    @Override
    public void release()
    {
        // Drops the ad but leaves adState, so while it is still 2, show takes its failure path and
        // sets -1.
        rewardAd = null;
    }

    @Override
    public boolean isReady()
    {
        // At 1 this returns false without a new request; at 0 or -1 it clears the old ad and
        // starts loading, also returning false.
        if (adState == 2)
        {
            return true;
        }
        if (adState == 0 || adState == -1)
        {
            rewardAd = null;
            loadAd();
        }
        return false;
    }

    @Override
    public void show()
    {
        if (adState == 2 && rewardAd != null)
        {
            // A show while a video is still on screen reports failure, clears the stale state and
            // loads a fresh ad instead of playing.
            if (rewardShowing)
            {
                if (listener != null)
                    listener.onVideoFailed("TTVideo:OnFailed");
                rewardShowing = false;
                adState = -1;
                rewardAd = null;
                loadAd();
                return;
            }
        }
        else
        {
            // State 2 without an ad is reset to -1 so the next isReady reloads; any other state is
            // left alone and only the failure is reported.
            if (adState == 2)
                adState = -1;
            if (listener != null)
            {
                listener.onVideoFailed("TTVideo:OnFailed");
                return;
            }
            return;
        }

        // adState stays 2 during play; it drops to -1 only in onAdClose, onVideoError or
        // onSkippedVideo.
        UnityMessenger.getInstance().getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                rewardAd.showRewardVideoAd(UnityMessenger.getInstance().getActivity());
            }
        });
    }

    @Override
    public boolean hasListener()
    {
        return (listener != null);
    }

    @Override
    public void reset()
    {
        // Forces a new request even while one is pending: from state 1, setting 0 lets loadAd set
        // 1 again and issue another load.
        adState = 0;
        rewardAd = null;
        loadAd();
    }
}

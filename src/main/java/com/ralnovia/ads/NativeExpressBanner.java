/*
 * Shows one SDK express ad as a banner near the bottom of the screen, inside a transparent overlay
 * that turns opaque white once the ad reports being shown. Callers set ids with load, the listener
 * with setListener and the position with setBannerLayout, then call setContainer to request the
 * ad, which reports OnReady or OnFailed through the listener with codeId and extra.
 * setVisible(true) then moves the loaded ad view into the overlay and renders it,
 * setVisible(false) hides it, and destroy removes the overlay and frees the ad; choosing a dislike
 * reason also calls destroy.
 */
package com.ralnovia.ads;

import android.app.Activity;
import android.graphics.Color;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.ralnovia.adcontrol.TTDailyAdConfig;
import com.ralnovia.adcontrol.UnityMessenger;
import com.ralnovia.base.InterstitialAdBase;
import com.ralnovia.base.InterstitialListener;
import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdDislike;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;

import java.util.List;
import java.util.Timer;

/**
 * Express banner ad placed in a full-screen FrameLayout overlay. setContainer loads it, setVisible
 * shows or hides it, and destroy tears it down. Every view change is posted to the UI thread.
 */
public class NativeExpressBanner extends InterstitialAdBase
{
    /**
     * Receives every load result event, each carrying codeId and extra.
     */
    private InterstitialListener callback;

    /**
     * Static, so the size set by any instance's setBannerLayout applies to every banner; both are
     * pixel sizes for the overlay's layout params.
     */
    public static int bannerWidth;
    public static int bannerHeight;
    /**
     * Created on the first showBanner and added over the activity content; destroy removes it and
     * sets it back to null, so the next show creates a new one.
     */
    private FrameLayout bannerContainer;

    private int refreshSeconds = 4;

    private Timer refreshTimer;
    private TTNativeExpressAd expressAd;
    private Activity activity;

    /**
     * Set to 1 when a request is issued and to 2 once a non-empty ad list arrives; it stays 1
     * after a failure.
     */
    private int loadState = 0;
    private boolean visible = false;

    private int leftMargin = 0,bottomMargin = 0;

    /**
     * Nulling the timer after cancelling lets destroy and setVisible(false) call this repeatedly.
     */
    private void cancelTimer()
    {
        if(refreshTimer != null)
        {
            refreshTimer.cancel();
            refreshTimer = null;
        }

    }

    private void showBanner()
    {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try
                {
                    if (bannerContainer == null)
                    {
                        bannerContainer = new FrameLayout(activity);
                        activity.addContentView(bannerContainer, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                    }

                    DisplayMetrics displayMetrics = new DisplayMetrics();
                    activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

                    int h = displayMetrics.heightPixels;

                    FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(bannerWidth, bannerHeight, Gravity.CENTER_HORIZONTAL);
                    lp.leftMargin = leftMargin;
                    lp.bottomMargin = bottomMargin;
                    // Places the overlay's top so its bottom edge sits bottomMargin above the
                    // screen bottom: a 1920-pixel-high display with bottomMargin 0 and
                    // bannerHeight 180 gives topMargin 1740.
                    lp.topMargin = h - bottomMargin - bannerHeight;

                    bannerContainer.setLayoutParams(lp);
                    // The white background starts at alpha 0, so nothing shows until onAdShow
                    // raises it to 255; onRenderFail and setVisible(false) drop it back to 0.
                    bannerContainer.setBackgroundColor(Color.WHITE);
                    bannerContainer.getBackground().setAlpha(0);

                    if (expressAd != null)
                        expressAd.getExpressAdView().setVisibility(View.INVISIBLE);

                    // A view can have only one parent, so the ad view is detached from any earlier
                    // container before addView; on a repeated show that earlier parent is this
                    // same overlay.
                    ViewGroup parent = (ViewGroup) expressAd.getExpressAdView().getParent();
                    if (parent != null) {
                        parent.removeView(expressAd.getExpressAdView());
                    }

                    // 把Banner广告放到 container 中。
                    FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
                    expressAd.getExpressAdView().setLayoutParams(layoutParams);
                    expressAd.getExpressAdView().setVisibility(View.VISIBLE);
                    bannerContainer.addView(expressAd.getExpressAdView(), layoutParams);

                    // render is called only after the view is attached to bannerContainer.
                    expressAd.render();
                } catch (Exception e) {
                    // Any exception, including one from no ad having loaded yet, is only logged,
                    // and the listener hears nothing.
                    Log.i("unity", e.toString());
                }
            }
        });
    }

    // 销毁Banner广告
    @Override
    public void destroy()
    {
        // The timer is cancelled on the calling thread while the views and ad are released on the
        // UI thread; after this, setVisible(true) has no ad to show until setContainer loads
        // another.
        cancelTimer();

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(bannerContainer != null)
                {
                    bannerContainer.removeAllViews();

                    ViewGroup parent = (ViewGroup) bannerContainer.getParent();
                    if (parent != null) {
                        parent.removeView(bannerContainer);
                    }
                }
                bannerContainer = null;

                if(expressAd != null)
                    expressAd.destroy();
                expressAd = null;
            }
        });
    }

    /**
     * Only stores the values; they take effect at the next setVisible(true). left and bottom are
     * margins, width and height the overlay size, all in pixels.
     */
    public void setBannerLayout(int left,int bottom,int width, int height)
    {
        leftMargin = left;
        bottomMargin = bottom;
        bannerWidth = width;
        bannerHeight = height;
    }
    //////////////////////////////////////////////////////////
    // 设置Banner容器
    @Override
    public void setContainer(FrameLayout container)
    {
        // 有当日配置时替换广告ID
        String day_adid = TTDailyAdConfig.getInstance().getDayValue("n");
        // An empty daily value keeps the ids from load; otherwise the daily appId and code replace
        // them, the same check load makes.
        if(day_adid.equals(""))
        {
        }
        else
        {
            appId = TTDailyAdConfig.getInstance().appId;
            codeId = day_adid;
        }

        // The SDK must be initialized before createAdNative, and the activity kept here is the one
        // every later UI post and the dislike callback use.
        activity = UnityMessenger.getInstance().getActivity();
        AdSdkInitializer.init(activity, appId);
        //load native ad, ad view is NOT in rendered state
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                TTAdNative mTTAdNative = TTAdSdk.getAdManager().createAdNative(activity);
                try
                {
                    loadState = 1;
                    // Asks for a single ad with a 320 by 180 express size; the view stays
                    // unrendered until showBanner calls render.
                    mTTAdNative.loadNativeExpressAd(new AdSlot.Builder()
                            .setCodeId(codeId)
                            .setSupportDeepLink(true)
                            .setExpressViewAcceptedSize(320, 180)
                            .setImageAcceptedSize(640, 360)
                            .setAdCount(1)
                            .build(), new TTAdNative.NativeExpressAdListener() {
                        @Override
                        public void onError(int code, String message) {
                            // callback must be set through setListener before setContainer, or
                            // every failure path here throws.
                            callback.onAdEvent("TTNativeView:OnFailed", codeId, extra);
                        }

                        @Override
                        public void onNativeExpressAdLoad(List<TTNativeExpressAd> list) {
                            // A null or empty list counts as a failure and leaves loadState at 1.
                            if (list == null || list.size() == 0) {
                                callback.onAdEvent("TTNativeView:OnFailed", codeId, extra);
                                return;
                            }

                            loadState = 2;

                            callback.onAdEventWithExtra("TTNativeView:OnReady", "android", codeId, extra);
                            // Only the first ad is kept, matching setAdCount(1). An ad from an
                            // earlier load is destroyed.
                            TTNativeExpressAd ad = list.get(0);
                            if (expressAd != null)
                                expressAd.destroy();
                            expressAd = ad;
                            // The overlay background tracks the ad: opaque once shown, transparent
                            // again if rendering fails.
                            ad.setExpressInteractionListener(new TTNativeExpressAd.ExpressAdInteractionListener() {
                                @Override
                                public void onAdClicked(View view, int type) {
                                }

                                @Override
                                public void onAdShow(View view, int type) {
                                    if (bannerContainer != null)
                                        bannerContainer.getBackground().setAlpha(255);
                                }

                                @Override
                                public void onRenderFail(View view, String message, int code) {
                                    if (bannerContainer != null)
                                        bannerContainer.getBackground().setAlpha(0);
                                }

                                @Override
                                public void onRenderSuccess(View view, float width, float height) {

                                }
                            });
                            // Picking any dislike reason tears down the whole banner through
                            // destroy.
                            ad.setDislikeCallback(activity, new TTAdDislike.DislikeInteractionCallback() {
                                @Override
                                public void onCancel() {
                                }

                                @Override
                                public void onSelected(int position, String value) {
                                    destroy();
                                }
                            });
                        }
                    });
                }
                catch (Exception e)
                {
                    // A throw while issuing the request makes the overlay transparent, reports a
                    // failure whose event name differs from the listener's usual OnFailed, and
                    // drops the current ad.
                    if (bannerContainer != null)
                        bannerContainer.getBackground().setAlpha(0);

                    callback.onAdEvent("TTNativeView:OnFailed is null ", codeId, extra);
                    expressAd = null;
                }
            }
        });
    }

    //监听器
    @Override
    public void setListener(InterstitialListener listener)
    {
        callback = listener;
    }

    // 设置Banner广告代码位
    @Override
    public void load(String appid, String posid, String ext)
    {
        // Stores ids and the extra value that every listener event carries; no request is made
        // until setContainer.
        appId = appid;
        codeId = posid;
        extra = ext;

        // 有当日配置时替换广告ID
        String day_adid = TTDailyAdConfig.getInstance().getDayValue("n");
        if(day_adid.equals(""))
        {

        }
        else
        {
            appId = TTDailyAdConfig.getInstance().appId;
            codeId = day_adid;
        }
    }

    // 设置显示
    public void setVisible(boolean vis)
    {
        // Hiding leaves the ad view attached but invisible, so a later setVisible(true) re-lays
        // out the overlay, reattaches the same ad and renders it again.
        visible = vis;

        if(visible == true)
        {
            showBanner();
        }
        else
        {
            cancelTimer();
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if(bannerContainer != null)
                        bannerContainer.getBackground().setAlpha(0);
                    if (expressAd != null) {
                        try {
                            // Errors while hiding are ignored so the call cannot throw on the UI
                            // thread.
                            expressAd.getExpressAdView().setVisibility(View.INVISIBLE);
                        }
                        catch (Exception e){

                        }
                    }
                }
            });
        }
    }
}

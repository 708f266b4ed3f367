/*
 * Loads one express banner through the TTAdSdk, places it in a caller-supplied FrameLayout and
 * reports its events to the inherited BannerListener. loadBanner sends the request on the
 * activity's UI thread; the load callback keeps the first ad and renders it, and render success
 * adds its view to the container. updateLayout turns the shared position, marginValue, hidden and
 * height fields into layout parameters applied on the UI thread, setPosition and setHidden change
 * those fields, and destroy tears the ad down.
 */
package com.ralnovia.ads;

import android.app.Activity;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import com.ralnovia.adcontrol.TTDailyAdConfig;
import com.ralnovia.adcontrol.UnityMessenger;
import com.ralnovia.base.BannerAdBase;
import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdDislike;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTNativeExpressAd;

import java.util.List;

/**
 * 管理广告加载
 */
public class TTBannerAd extends BannerAdBase {
    /**
     * Display height in pixels, set by loadBanner; it sets the banner height and also serves as
     * the banner width in pixels and, converted, in dp.
     */
    private int screenHeight = 0;
    /**
     * The ad from the last good load; null before loading, after a failure, a dislike or destroy,
     * and updateLayout and setHidden skip their UI work while it is null.
     */
    private TTNativeExpressAd expressAd;
    // Set by destroy, so that an ad still loading then is dropped when it arrives.
    private boolean destroyed = false;
    private View adView;
    /**
     * Captured in loadBanner and used for the UI-thread posts of the other methods.
     */
    private Activity activity;
    @Override
    public void init(String appId, String codeId) {
        this.appId = appId;
        this.codeId = codeId;

        // A non-empty daily value replaces the code id and takes the app id from the config; an
        // empty string keeps the arguments.
        final String newCodeId = TTDailyAdConfig.getInstance().getDayValue("b");
        if (!newCodeId.equals("")) {
            this.appId = TTDailyAdConfig.getInstance().appId;
            this.codeId = newCodeId;
        }
    }

    @Override
    public void loadBanner(FrameLayout container) {
        this.container = container;
        activity = UnityMessenger.getInstance().getActivity();
        AdSdkInitializer.init(activity, appId);

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                DisplayMetrics dm = activity.getResources().getDisplayMetrics();
                screenHeight = dm.heightPixels;

                // 根据屏幕的高度设置banner高度
                height = (int)(screenHeight * 100f/ 640f);

                // 转换成dp单位
                float density= activity.getResources().getDisplayMetrics().density;
                // For a 1280-pixel screen, height is 1280 * 100 / 640 = 200 px; at density 2.0
                // that gives (int)(100 + 0.5) = 100 dp, and the width 640 dp, the +0.5 rounding to
                // nearest.
                int heightInDp = (int) (height / density + 0.5f);
                int widthInDp = (int) (screenHeight / density + 0.5f);

                TTAdNative ttAdNative = TTAdSdk.getAdManager().createAdNative(activity);
                try {
                    // Two ads are asked for but only the first is used; the 640x100 image size
                    // matches the height's 100:640 ratio, and any exception here ends in
                    // onBannerFailed.
                    ttAdNative.loadBannerExpressAd(new AdSlot.Builder()
                            .setCodeId(codeId)
                            .setSupportDeepLink(true)
                            .setAdCount(2)
                            .setExpressViewAcceptedSize(widthInDp, heightInDp)
                            .setImageAcceptedSize(640, 100)
                            .build(), new TTAdNative.NativeExpressAdListener() {
                        @Override
                        public void onError(int code, String message) {
                            if (destroyed) return;
                            expressAd = null;
                            listener.onBannerFailed("TTBanner:OnFailed " + message);
                        }

                        @Override
                        public void onNativeExpressAdLoad(List<TTNativeExpressAd> ads) {
                            if (destroyed) return;
                            // A null or empty list and a null express view are both reported as
                            // failures, leaving expressAd null.
                            if (ads == null || ads.size() == 0) {
                                expressAd = null;
                                listener.onBannerFailed("TTBanner:OnFailed ad is null");
                                return;
                            }
                            View bannerView = ads.get(0).getExpressAdView();
                            if (bannerView == null) {
                                expressAd = null;
                                listener.onBannerFailed("TTBanner:OnFailed getBannerView is null");
                                return;
                            }

                            // 设置轮播的时间间隔
                            expressAd = ads.get(0);
                            expressAd.setSlideIntervalTime(30 * 1000);
                            expressAd.setExpressInteractionListener(new TTNativeExpressAd.ExpressAdInteractionListener() {
                                @Override
                                public void onAdClicked(View view, int type) {
                                    listener.onBannerClick("TTBanner:OnClick");
                                }

                                @Override
                                public void onAdShow(View view, int type) {
                                    // Reports the field height, the pixel height computed in
                                    // loadBanner.
                                    listener.onBannerShow("TTBanner:OnShow", height);
                                }

                                @Override
                                public void onRenderFail(View view, String message, int code) {
                                    listener.onBannerFailed("TTBanner:OnFailed " + message);
                                }

                                @Override
                                public void onRenderSuccess(View view, float width, float height) {
                                    // The view is attached only once rendering succeeds;
                                    // updateLayout then gives it size, gravity and visibility.
                                    adView = view;
                                    TTBannerAd.this.container.addView(adView);
                                    updateLayout();
                                }
                            });
                            expressAd.setDislikeCallback(activity, new TTAdDislike.DislikeInteractionCallback() {
                                @Override
                                public void onSelected(int position, String value) {
                                    // A dislike removes the view, destroys the ad and clears it,
                                    // so later updateLayout calls do nothing until another load.
                                    if (adView != null) {
                                        TTBannerAd.this.container.removeView(adView);
                                    }
                                    expressAd.destroy();
                                    expressAd = null;
                                    listener.onBannerClose("TTBanner:OnClose");
                                }

                                @Override
                                public void onCancel() {

                                }
                            });
                            expressAd.render();
                            updateLayout();
                        }
                    });
                    // These run as soon as the request is sent, so updateLayout here only touches
                    // an ad left from an earlier load.
                    hidden = false;
                    updateLayout();
                } catch(Exception e) {
                    listener.onBannerFailed("TTBanner:OnFailed : dex failed");
                }
            }
        });
    }

    @Override
    public void destroy() {
        // Without a loaded ad only destroyed is set; removal and destroy run on the UI thread and
        // swallow exceptions.
        destroyed = true;
        if (expressAd != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (adView != null) {
                            container.removeView(adView);
                        }
                        expressAd.destroy();
                        expressAd = null;
                    } catch (Exception ignored) {
                    }
                }
            });
        }
    }

    @Override
    public void setHidden(boolean bNewHidden) {
        // hidden is stored even without an ad, so updateLayout applies it once a view is rendered;
        // visibility uses GONE, so a hidden banner takes no space.
        hidden = bNewHidden;
        if (expressAd != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if(adView!= null){
                        adView.setVisibility(bNewHidden ? View.GONE : View.VISIBLE);
                    }
                }
            });
        }
    }

    @Override
    public void setPosition(String newPosition, int newValue) {
        // Any position change makes the banner visible again before reapplying the layout.
        hidden = false;
        position = newPosition;
        marginValue = newValue;
        updateLayout();
    }

    /**
     * according to position and margin to set the banner layout
     */
    public void updateLayout() {
        if (expressAd != null) {
            FrameLayout.LayoutParams layoutParams;
            // Every branch is screenHeight by height pixels and centred horizontally; TOP and
            // unknown positions add no vertical gravity, and the CUSTOM ones offset by marginValue
            // pixels, e.g. CUSTOM_BOTTOM with 50 leaves 50 px below.
            if (position.equals("TOP")) {
                layoutParams = new FrameLayout.LayoutParams(screenHeight, height, Gravity.CENTER_HORIZONTAL);
            } else if (position.equals("BOTTOM")) {
                layoutParams = new FrameLayout.LayoutParams(screenHeight, height, Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);
            } else if (position.equals("CUSTOM_TOP")) {
                layoutParams = new FrameLayout.LayoutParams(screenHeight, height, Gravity.CENTER_HORIZONTAL | Gravity.TOP);
                layoutParams.setMargins(0, marginValue, 0, 0);
            } else if (position.equals("CUSTOM_BOTTOM")) {
                layoutParams = new FrameLayout.LayoutParams(screenHeight, height, Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);
                layoutParams.setMargins(0, 0, 0, marginValue);
            } else {
                layoutParams = new FrameLayout.LayoutParams(screenHeight, height, Gravity.CENTER_HORIZONTAL);
            }

            // Params are built on the caller's thread and applied on the UI thread, rechecking
            // expressAd and adView since destroy or a dislike may clear them in between.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (expressAd != null && adView != null) {
                        adView.setLayoutParams(layoutParams);
                        adView.setVisibility(hidden?View.GONE:View.VISIBLE);
                    }
                }
            });
        }
    }


}

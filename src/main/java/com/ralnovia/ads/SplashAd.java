/*
 * Shows an SDK splash ad in a full-screen overlay over the activity, optionally with a logo strip
 * from the app's assets beneath it. init sets the ids, with a daily replacement, and showIn
 * initializes the SDK, adds the overlay and requests the ad on the UI thread; the inherited
 * listener must be set first because every path calls it. Error, timeout or a null ad report
 * onSplashFailed, while skip and time-over report onSplashClose and remove the overlay; each of
 * these outcomes first requests landscape orientation for the activity. setInterstitial and
 * setUnifiedInterstitial only store ids in inherited fields.
 */
package com.ralnovia.ads;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.ralnovia.adcontrol.TTDailyAdConfig;
import com.ralnovia.adcontrol.UnityMessenger;
import com.ralnovia.base.SplashAdBase;
import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTSplashAd;

import java.io.InputStream;

public class SplashAd extends SplashAdBase
{
    /**
     * Vertical LinearLayout added over the content in showIn; it is null again once a skip,
     * time-over or load exception removes it.
     */
    private LinearLayout splashContainer;
    private TTSplashAd splashAd;
    //渲染的Activity
    private Activity activity;

    /**
     * Reads the UMENG_CHANNEL value from the app's manifest metadata; a missing value, missing
     * metadata or lookup error yields an empty name, which is allowed. Names starting with "tt" or
     * "qtt" return false, so those channels get no logo strip: "qtt_market" gives false, "" gives
     * true.
     */
    private boolean isAllowedChannel()
    {
        String channelName = "";
        try {
            ApplicationInfo applicationInfo = activity.getPackageManager().getApplicationInfo(activity.getPackageName(), PackageManager.GET_META_DATA);
            channelName = applicationInfo.metaData.getString("UMENG_CHANNEL");
        } catch (Exception e) {
        }
        if (channelName == null)
            channelName = "";
        if (channelName.startsWith("tt") || channelName.startsWith("qtt"))
            return false;
        return true;
    }

    /**
     * Loads the logo strip shown under the ad, the asset splashd.jpg, stretched to fill its view.
     * Returns null if the asset is missing or cannot be decoded, and then the splash is shown
     * without it.
     */
    private ImageView createLogoImage()
    {
        ImageView logoImage = null;
        try {
            InputStream open = activity.getAssets().open("splashd.jpg");
            Bitmap bitmap = BitmapFactory.decodeStream(open);
            open.close();
            if (bitmap != null) {
                logoImage = new ImageView(activity);
                logoImage.setImageBitmap(bitmap);
                logoImage.setScaleType(ImageView.ScaleType.FIT_XY);
            }
        } catch (Exception ex) {
        }
        return logoImage;
    }

    @Override
    public void setTimeout(int timeout)
    {
        // Only stores the inherited timeout field.
        this.timeout = timeout;
    }

    @Override
    public void showIn(FrameLayout container)
    {
        // The activity is fetched on each call and must exist before the SDK init and the UI post
        // that follow.
        activity = UnityMessenger.getInstance().getActivity();
        AdSdkInitializer.init(activity, appId);
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                listener.setChannel("gdt");
                // The overlay is created and added before the request, so it sits over the content
                // while the ad loads.
                splashContainer = new LinearLayout(activity);
                FrameLayout.LayoutParams containerParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT, Gravity.TOP);
                containerParams.setMargins(0, 0, 0, 0);
                activity.addContentView(splashContainer, containerParams);

                TTAdNative mTTAdNative = TTAdSdk.getAdManager().createAdNative(activity);
                try
                {
                    // Requests a 1080 by 1920 image, with 2000 passed as the SDK load timeout; the
                    // callbacks below add the ad's view to the overlay.
                    mTTAdNative.loadSplashAd(new AdSlot.Builder()
                            .setCodeId(codeId)
                            .setSupportDeepLink(true)
                            .setImageAcceptedSize(1080, 1920)
                            .build(), new TTAdNative.SplashAdListener() {
                        @Override
                        public void onError(int code, String msg) {
                            // Error and timeout request landscape and report failure but do not
                            // remove the overlay.
                            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                            listener.onSplashFailed("TTSplash:OnFailed :"+msg);
                        }

                        @Override
                        public void onTimeout() {
                            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                            listener.onSplashFailed("TTSplash:OnFailed : onTimeout");
                        }

                        @Override
                        public void onSplashAdLoad(TTSplashAd ttSplashAd) {
                            // A null ad is handled like an error, with the overlay left empty.
                            if (ttSplashAd == null) {
                                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                                listener.onSplashFailed("TTSplash:OnFailed :");
                                return;
                            }
                            splashAd = ttSplashAd;
                            View view = ttSplashAd.getSplashView();
                            ImageView logoImage = createLogoImage();
                            if (logoImage != null && isAllowedChannel()) {
                                // The logo height scales 300 pixels per 1080 of screen width: a
                                // 720-pixel-wide screen gives 300 * 720 / 1080 = 200. The splash
                                // view gets height 0 with weight 1, so it fills whatever height
                                // the logo leaves.
                                int height = (int) (300f * activity.getResources().getDisplayMetrics().widthPixels / 1080.f);
                                splashContainer.setOrientation(LinearLayout.VERTICAL);
                                LinearLayout.LayoutParams ttParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1.0f);
                                LinearLayout.LayoutParams logoParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height);
                                splashContainer.addView(view, ttParams);
                                splashContainer.addView(logoImage, logoParams);
                            } else {
                                // Without a decodable logo or for a disallowed channel, the splash
                                // view alone fills the overlay.
                                splashContainer.addView(view);
                            }
                            //设置SplashView的交互监听器
                            ttSplashAd.setSplashInteractionListener(new TTSplashAd.AdInteractionListener() {
                                @Override
                                public void onAdClicked(View view, int type) {
                                }

                                @Override
                                public void onAdShow(View view, int type) {
                                    listener.onSplashShow("TTSplash:OnShow");
                                }

                                @Override
                                public void onAdSkip() {
                                    // Skip and time-over both notify the listener first, then
                                    // empty and detach the overlay and set it to null; errors
                                    // during removal are ignored since the close event has already
                                    // gone out.
                                    activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                                    listener.onSplashClose("TSplash:onAdSkip");
                                    try {
                                        if (splashContainer != null) {
                                            splashContainer.removeAllViews();

                                            ViewGroup parent = (ViewGroup) splashContainer.getParent();
                                            if (parent != null) {
                                                parent.removeView(splashContainer);
                                            }
                                        }
                                        splashContainer = null;
                                    }catch (Exception e) {

                                    }
                                }

                                @Override
                                public void onAdTimeOver() {
                                    // Same teardown as onAdSkip, differing only in the close
                                    // message.
                                    activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                                    listener.onSplashClose("TTSplash:onAdTimeOver");
                                    try {
                                        if (splashContainer != null) {
                                            splashContainer.removeAllViews();

                                            ViewGroup parent = (ViewGroup) splashContainer.getParent();
                                            if (parent != null) {
                                                parent.removeView(splashContainer);
                                            }
                                        }
                                        splashContainer = null;
                                    }catch (Exception e) {
                                    }
                                }
                            });
                        }
                    },2000);
                }
                catch (Exception e)
                {
                    // If issuing the request throws, the overlay is detached and the failure is
                    // reported with its own message; orientation is not changed on this path.
                    splashAd = null;
                    if (splashContainer != null) {
                        ViewGroup parent = (ViewGroup) splashContainer.getParent();
                        if (parent != null) {
                            parent.removeView(splashContainer);
                        }
                    }
                    splashContainer = null;
                    listener.onSplashFailed("TTSplash:OnFailed : dex failed");
                }
            }
        });
    }

    @Override
    public void setInterstitial(String appId, String codeId)
    {
        // Stores the ids in inherited fields; nothing here loads them.
        this.interstitialAppId = appId;
        this.interstitialCodeId = codeId;
    }

    @Override
    public void setUnifiedInterstitial(String appId, String codeId)
    {
        this.unifiedInterstitialAppId = appId;
        this.unifiedInterstitialCodeId = codeId;
    }

    @Override
    public void init(String appId, String adid)
    {
        // Daily key "s" replaces both ids when present; the reward and banner classes use "v" and
        // "n" the same way.
        this.appId = appId;
        this.codeId = adid;

        // 有当日配置时替换广告ID
        String day_adid = TTDailyAdConfig.getInstance().getDayValue("s");
        if(day_adid.equals(""))
        {

        }
        else
        {
            this.appId = TTDailyAdConfig.getInstance().appId;
            this.codeId = day_adid;
        }
    }
}

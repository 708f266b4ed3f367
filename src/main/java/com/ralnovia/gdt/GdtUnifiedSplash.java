/*
 * Shows a unified interstitial from the com.qq.e SDK as a splash step once both the load result
 * and a release call have arrived, in either order. setCallback records the listener and starts
 * loading. onADReceive shows the ad at once if release has already run, and otherwise sets state 2
 * for release to act on. A load failure is reported as failed when release came first, or as
 * closed by a later release. A timer closes the ad 5 seconds after showing unless closed is
 * already set, and each path that calls the listener first forces landscape.
 */
package com.ralnovia.gdt;

import android.app.Activity;
import android.content.pm.ActivityInfo;

import com.ralnovia.base.AdLoaderBase;
import com.ralnovia.base.SplashListener;
import com.ralnovia.adcontrol.UnityMessenger;
import com.qq.e.ads.interstitial2.UnifiedInterstitialAD;
import com.qq.e.ads.interstitial2.UnifiedInterstitialADListener;
import com.qq.e.comm.util.AdError;

import java.util.Timer;
import java.util.TimerTask;

public class GdtUnifiedSplash extends AdLoaderBase {
    private Activity activity;

    private SplashListener callback;
    private UnifiedInterstitialAD unifiedAd;
    /**
     * Set once the listener has heard that the splash ended; the close timer reads it on its own
     * thread.
     */
    private boolean closed = false;


    String appId;
    String posId;
    //state: 0 init, 1 loading, 2 loaded, 3 shown, 4 load failed
    private int adState = 0;
    /**
     * Set by release; the load callbacks read it to choose between acting now and leaving the
     * result in adState.
     */
    private boolean resumed = false;

    /**
     * Closes the ad 5000 ms after it is shown, unless closed was already set by a close path.
     */
    private void scheduleCloseTimer()
    {
        final Timer mTimer = new Timer();
        mTimer.schedule(new TimerTask(){
            @Override
            public void run() {
                mTimer.cancel();
                if (!closed)
                {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run(){
                            if (unifiedAd != null) {
                                unifiedAd.close();
                            }                        }
                    });

                }
            }
        }, 5*1000);
    }
    /**
     * States 0, 1 and 3 return at once. In state 1 the load callback takes over because resumed is
     * now set, and in state 3 a second release does nothing.
     */
    @Override
    public void release()
    {
        resumed = true;
        if (adState == 2)
        {
            if (unifiedAd != null) {
                adState = 3;
                scheduleCloseTimer();
                unifiedAd.showAsPopupWindow();
                return;
            }
        }
        else if (adState != 4)
        {
            return ;
        }
        // Reached for state 4, or for state 2 with no ad object. Both end with onSplashClose rather
        // than onSplashFailed.
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        callback.onSplashClose("GDTSplash:OnClose");
        closed = true;
    }
    /**
     * init must run first because the ad is built from appId and posId. The listener goes to the
     * constructor, and loadAD is called last.
     */
    @Override
    public void setCallback(final SplashListener listener) {
        adState = 1;
        callback = listener;
        activity = UnityMessenger.getInstance().getActivity();
        unifiedAd = new UnifiedInterstitialAD(activity, appId, posId, new UnifiedInterstitialADListener() {
            @Override
            public void onADReceive() {
                // If release has already run, the ad is shown now and the state jumps to 3;
                // otherwise state 2 waits for release.
                if (resumed) {
                    adState = 3;
                    scheduleCloseTimer();
                    unifiedAd.showAsPopupWindow();
                } else {
                    adState = 2;
                }
            }

            @Override
            public void onVideoCached() {

            }

            @Override
            public void onNoAD(AdError error) {
                // A failure after release is reported at once; before release, state 4 makes
                // release report a close instead.
                if (resumed) {
                    activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                    listener.onSplashFailed("GDTSplash:OnFailed :" + error.getErrorMsg());
                    closed = true;
                } else {
                    adState = 4;
                }
            }

            @Override
            public void onADOpened() {
            }

            @Override
            public void onADExposure() {
            }

            @Override
            public void onADClicked() {
            }

            @Override
            public void onADLeftApplication() {
            }

            @Override
            public void onADClosed() {
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                listener.onSplashClose("GDTSplash:OnClose");
                closed = true;
            }
        });

        unifiedAd.loadAD();
    }
    /**
     * Only stores the ids; loading begins in setCallback.
     */
    @Override
    public void init(String appId, String posId)
    {
        this.appId =appId;
        this.posId = posId;

    }
}

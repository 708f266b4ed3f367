/*
 * Shows an interstitial popup from the com.qq.e SDK as a splash step once two things have
 * happened: the ad's load result has arrived and release has been called. setCallback starts
 * loading, and whichever of onADReceive or release comes second shows the popup. A load failure is
 * reported as failed if release came first; otherwise release later reports it as closed. Once the
 * popup is shown, a timer closes it after 5 seconds unless closed is already set, and each path
 * that calls the listener first forces landscape orientation.
 */
package com.ralnovia.gdt;

import android.app.Activity;
import android.content.pm.ActivityInfo;

import com.ralnovia.base.AdLoaderBase;
import com.ralnovia.base.SplashListener;
import com.ralnovia.adcontrol.UnityMessenger;
import com.qq.e.ads.interstitial.InterstitialAD;
import com.qq.e.ads.interstitial.InterstitialADListener;
import com.qq.e.comm.util.AdError;

import java.util.Timer;
import java.util.TimerTask;

public class GdtSplashInterstitial extends AdLoaderBase {
    private Activity activity;

    private SplashListener callback;
    private InterstitialAD interstitialAd;
    /**
     * Set once the listener has been told the splash ended; the close timer reads it on its own
     * thread.
     */
    private boolean closed = false;


    String appId;
    String posId;
    //state: 0 init, 1 loading, 2 loaded, 3 shown, 4 load failed
    private int adState = 0;
    /**
     * Set by release; the load callbacks use it to decide whether to act at once or to leave the
     * result in adState for release.
     */
    private boolean resumed = false;

    /**
     * Closes the popup 5000 ms after it is shown, unless a close path has already set closed.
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
                            if (interstitialAd != null) {
                                interstitialAd.closePopupWindow();
                            }                        }
                    });

                }
            }
        }, 5*1000);
    }
    /**
     * States 0 and 1 return quietly, and in state 1 the load callback acts later because resumed
     * is now set. State 3 also returns, so a second release after showing does nothing.
     */
    @Override
    public void release()
    {
        resumed = true;
        if (adState == 2)
        {
            if (interstitialAd != null) {
                adState = 3;
                // The timer starts just before the show call, so the 5-second count begins at the
                // show.
                scheduleCloseTimer();
                interstitialAd.showAsPopupWindow();
                return;
            }
        }
        else if (adState != 4)
        {
            return ;
        }
        // Reached for state 4, or for state 2 with no ad object. Both are reported as onSplashClose,
        // not onSplashFailed.
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        callback.onSplashClose("GDTSplash:OnClose");
        closed = true;
    }
    /**
     * init must run first because the ad is built from appId and posId. The listener is attached
     * before loadAD is called.
     */
    @Override
    public void setCallback(final SplashListener listener)
    {
        adState = 1;
        callback = listener;
        activity = UnityMessenger.getInstance().getActivity();
        interstitialAd = new InterstitialAD(activity, appId, posId);


        interstitialAd.setADListener(new InterstitialADListener() {
            @Override
            public void onNoAD(AdError error) {
                // If release has already run, nothing else will report the failure, so it goes out
                // now. Otherwise state 4 lets release report it later as a close.
                if (resumed)
                {
                    activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                    listener.onSplashFailed("GDTSplash:OnFailed :" +error.getErrorMsg());
                    closed=true;
                }
                else {
                    adState = 4;
                }
            }

            @Override
            public void onADReceive() {
                if (resumed)
                {
                    adState = 3;
                    scheduleCloseTimer();
                    interstitialAd.showAsPopupWindow();
                }
                else
                {
                    adState = 2;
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
        interstitialAd.loadAD();
    }
    /**
     * Only stores the ids; nothing loads until setCallback is called.
     */
    @Override
    public void init(String appId, String posId)
    {
        this.appId =appId;
        this.posId = posId;

    }
}

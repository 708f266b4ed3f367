package com.ralnovia.base;

import android.widget.FrameLayout;

public abstract class SplashAdBase {
    protected String appId;
    protected String codeId;
    /**
     * The ids of the interstitial shown after the splash, GDT's and GDT's unified one; "0" when
     * not configured.
     */
    protected String interstitialAppId = "0";
    protected String interstitialCodeId= "0";
    protected String unifiedInterstitialAppId= "0";
    protected String unifiedInterstitialCodeId= "0";
    /**
     * Set by setTimeout; nothing reads it yet.
     */
    protected int timeout = 0;

    protected SplashListener listener;

    abstract public void init(String appId, String codeId);
    abstract public void setInterstitial(String appId, String codeId);
    abstract public void setUnifiedInterstitial(String appId, String codeId);
    abstract public void setTimeout(int timeout);
    abstract public void showIn(FrameLayout container);

    public void setListener(SplashListener listener) {
        this.listener = listener;
    }
}

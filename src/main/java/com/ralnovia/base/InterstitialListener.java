package com.ralnovia.base;

public abstract class InterstitialListener {
    // 广告事件(信息)
    abstract public void onAdEvent(String event, String codeId, String extra);
    /**
     * Same as onAdEvent, with the platform before the ad's code id.
     */
    abstract public void onAdEventWithExtra(String event, String platform, String codeId, String extra);
}

package com.ralnovia.base;

public abstract class InterstitialListener {
    // 广告事件(信息)
    abstract public void onAdEvent(String event, String appId, String codeId);
    /**
     * Same as onAdEvent, but also passes the extra string given to load.
     */
    abstract public void onAdEventWithExtra(String event, String appId, String codeId, String extra);
}

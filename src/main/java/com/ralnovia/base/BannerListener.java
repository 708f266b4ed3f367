/*
 * Abstract sink for banner events, each given a tagged event string; onBannerShow also receives
 * the banner height.
 */
package com.ralnovia.base;

public abstract class BannerListener {
    // 广告事件(信息)
    abstract public void onBannerEvent(String event);

    // 广告显示
    abstract public void onBannerShow(String event, int height);

    // 广告加载失败
    abstract public void onBannerFailed(String event);

    // 广告关闭
    abstract public void onBannerClose(String event);

    // 广告点击
    abstract public void onBannerClick(String event);
}

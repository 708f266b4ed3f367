/*
 * Abstract receiver of splash events as strings, holding a channel that starts empty and that
 * setChannel replaces for subclasses to read.
 */
package com.ralnovia.base;

public abstract class SplashListener {
    // 广告渠道
    protected String channel = "";

    public void setChannel(String channel) {
        this.channel = channel;
    }

    // 广告显示
    abstract public void onSplashShow(String event);

    // 广告加载失败
    abstract public void onSplashFailed(String event);

    // 广告关闭
    abstract public void onSplashClose(String event);

    // 广告点击
    abstract public void onSplashClick(String event);
}

package com.ralnovia.base;

/**
 * Callbacks take a tagged event string; onVideoComplete marks the end of the video.
 */
public abstract class RewardVideoListener {
    // 广告显示
    abstract public void onVideoShow(String event);

    // 广告加载失败
    abstract public void onVideoFailed(String event);

    // 广告关闭
    abstract public void onVideoClose(String event);

    // 广告点击
    abstract public void onVideoClick(String event);

    // 广告完成
    abstract public void onVideoComplete(String event);
}

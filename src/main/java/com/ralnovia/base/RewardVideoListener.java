package com.ralnovia.base;

/**
 * Callbacks take a tagged event string; onVideoReward grants the reward at the end of the video
 * and onVideoReload follows the close.
 */
public abstract class RewardVideoListener {
    // 广告显示
    abstract public void onVideoShow(String event);

    // 广告加载失败
    abstract public void onVideoFailed(String event);

    // 广告关闭
    abstract public void onVideoClose(String event);

    // 广告奖励
    abstract public void onVideoReward(String event);

    // 广告重新加载
    abstract public void onVideoReload(String event);
}

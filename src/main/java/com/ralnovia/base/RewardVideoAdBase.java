/*
 * Abstract base for video ads whose protected adState, starting at 0, is the shared status that
 * subclasses move through the codes listed below and that callers observe via isReady.
 */
package com.ralnovia.base;

/**
 * 广告的基类
 */
public abstract class RewardVideoAdBase {
    protected RewardVideoListener listener = null;
    protected String appId;
    protected String codeId;

    // 0: 未加载, 1: 请求中, 2: 就绪, -1: 失败
    protected int adState = 0;

    abstract public void init(String appId , String codeId);

    abstract public void loadAd();

    abstract public void show();

    abstract public boolean isReady();

    abstract public void reset();

    abstract public void release();

    abstract public boolean hasListener();

    public void setListener(RewardVideoListener listener) {
        this.listener = listener;
    }
}

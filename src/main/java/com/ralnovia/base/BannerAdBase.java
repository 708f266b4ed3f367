/*
 * Abstract banner base whose protected fields carry the ids, host container, position, margin,
 * height and hidden state that subclasses read and write, with the listener stored by setListener;
 * position starts as "TOP" and every number and flag starts at zero or false.
 */
package com.ralnovia.base;

import android.widget.FrameLayout;
import android.widget.RelativeLayout;

/**
 * 广告的基类
 */
public abstract class BannerAdBase {
    protected BannerListener listener = null;
    protected FrameLayout container = null;
    protected RelativeLayout relativeContainer = null;
    protected String appId;
    protected String codeId;

    protected int height = 0;
    protected int marginValue = 0;
    protected String position = "TOP";
    protected boolean ready = false;
    protected boolean hidden = false;

    abstract public void init(String appId, String codeId);
    abstract public void loadBanner(FrameLayout container);
    abstract public void setPosition(String position, int marginValue);
    abstract public void destroy();
    abstract public void setHidden(boolean bNewHidden);

    public void setListener(BannerListener listener) {
        this.listener = listener;
    }
}

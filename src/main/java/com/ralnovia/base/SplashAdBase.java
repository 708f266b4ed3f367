package com.ralnovia.base;

import android.widget.FrameLayout;

public abstract class SplashAdBase {
    protected String appId;
    protected String codeId;
    /**
     * Size and margins are kept as strings and default to "0".
     */
    protected String width = "0";
    protected String height= "0";
    protected String marginTop= "0";
    protected String marginBottom= "0";
    /**
     * Counter for subclasses; this class only sets it to 0.
     */
    protected int loadAttempts = 0;

    protected SplashListener listener;

    abstract public void init(String appId, String codeId);
    abstract public void setSize(String width, String height);
    abstract public void setMargin(String top, String bottom);
    abstract public void setTimeout(int timeout);
    abstract public void showIn(FrameLayout container);

    public void setListener(SplashListener listener) {
        this.listener = listener;
    }
}

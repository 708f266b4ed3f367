/*
 * Abstract interstitial base where load with ids and extra is the only required method; timeout,
 * container, orientation and destroy have empty default bodies that subclasses may override, and
 * placementId starts as the string "null" rather than a null reference.
 */
package com.ralnovia.base;

import android.widget.FrameLayout;
import android.widget.RelativeLayout;

public abstract class InterstitialAdBase {
    protected InterstitialListener listener = null;
    protected FrameLayout container = null;
    protected RelativeLayout relativeContainer = null;
    protected String appId;
    protected String codeId;
    protected String extra;
    protected String placementId = "null";
    protected boolean hidden = false;
    protected boolean loaded = false;

    abstract public void load(String appId, String codeId, String extra);
    public void setTimeout(int timeout){};
    public void setContainer(FrameLayout container){};
    public void setOrientation(int orientation){};
    public void destroy(){};

    public void setListener(InterstitialListener listener) {
        this.listener = listener;
    }
}

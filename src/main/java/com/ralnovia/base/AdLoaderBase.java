/*
 * Abstract loader contract whose callback setter takes a SplashListener.
 */
package com.ralnovia.base;

public abstract class AdLoaderBase {

    abstract public void init(String appId, String codeId);

    abstract public void setCallback(SplashListener callback);

    abstract public void release();
}

/*
 * Sends analytics events through Umeng's MobclickAgent, each carrying one string value, from a
 * single shared instance that keeps no state.
 */
package com.ralnovia.adcontrol;

import android.content.Context;

import com.umeng.analytics.MobclickAgent;

/**
 * Singleton that sends analytics events, each with one value.
 */
public class EventReporter {
    private static final EventReporter instance = new EventReporter();

    private EventReporter(){}

    public static EventReporter getInstance(){
        return instance;
    }

    public void report(Context context, String event, String value){
        MobclickAgent.onEvent(context, event, value);
    }
}

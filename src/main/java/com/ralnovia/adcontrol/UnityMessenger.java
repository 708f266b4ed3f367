/*
 * Thin singleton over UnityPlayer. sendMessage forwards to UnitySendMessage, and getActivity
 * returns UnityPlayer.currentActivity; GamePushManager uses both for its Unity messages and
 * activity.
 */
package com.ralnovia.adcontrol;

import android.app.Activity;

import com.unity3d.player.UnityPlayer;

public class UnityMessenger {

    private static final UnityMessenger instance = new UnityMessenger();

    private UnityMessenger(){}

    public static UnityMessenger getInstance(){
        return instance;
    }

    public void sendMessage(String target, String method, String data){
        UnityPlayer.UnitySendMessage(target, method, data);
    }

    public Activity getActivity(){
        return UnityPlayer.currentActivity;
    }
}

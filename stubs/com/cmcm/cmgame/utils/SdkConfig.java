/*
 * Stand-in for the cmgame SDK's SdkConfig (a game SDK, not rebuilt here): what the SDK was
 * started with (CmGameSdk.initCmGameSdk calls init) and the game's account callback.
 */
package com.cmcm.cmgame.utils;

import android.app.Application;

import com.cmcm.cmgame.IGameAccountCallback;
import com.cmcm.cmgame.account.UserAccountManager;

public class SdkConfig {
    private static Application application;
    private static String appId = "";
    private static IGameAccountCallback gameAccountCallback;

    public static void init(Application app, String id) {
        application = app;
        appId = id;
    }

    public static Application getApplication() {
        return application;
    }

    public static String getAppId() {
        return appId;
    }

    /** The uid of the game account (UserAccountManager), 0 when there is none. */
    public static long getUid() {
        return UserAccountManager.getInstance().getUid2();
    }

    public static IGameAccountCallback getGameAccountCallback() {
        return gameAccountCallback;
    }

    public static void setGameAccountCallback(IGameAccountCallback callback) {
        gameAccountCallback = callback;
    }
}

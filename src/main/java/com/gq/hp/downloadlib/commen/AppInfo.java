/*
 * Holds the host package name and channel in static fields, which stay empty strings until init is
 * called.
 */
package com.gq.hp.downloadlib.commen;

import android.app.Activity;

/**
 * 应用信息：包名与渠道，PushAar.init 时填入，请求服务端时带上。
 */
public class AppInfo {
    public static String PACKAGE_NAME = "";
    public static String CHANNEL = "";

    public static void init(Activity activity, String channel) {
        PACKAGE_NAME = activity.getPackageName();
        CHANNEL = channel;
    }
}

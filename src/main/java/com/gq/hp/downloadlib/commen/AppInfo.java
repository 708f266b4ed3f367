package com.gq.hp.downloadlib.commen;

import android.app.Activity;

public class AppInfo {
    public static String CHANNEL;
    public static String PACKAGE_NAME;

    public static void init(Activity activity, String channel) {
        CHANNEL = channel;
        PACKAGE_NAME = activity.getPackageName();
    }
}

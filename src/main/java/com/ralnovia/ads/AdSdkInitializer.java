/*
 * Initializes the ad SDK once with the caller's app id and the app's label, and on that first call
 * sets userId to a random eight-character string that RewardVideoAd sends with each reward
 * request. Later calls return at the initialized check.
 */
package com.ralnovia.ads;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.bytedance.sdk.openadsdk.TTAdConfig;
import com.bytedance.sdk.openadsdk.TTAdSdk;

import java.util.Random;

public class AdSdkInitializer
{
    public static String userId = "";
    private static boolean initialized = false;

    /**
     * Draws each character uniformly from 26 lowercase letters and 10 digits with a fresh Random,
     * so length 8 gives one of 36^8 strings.
     */
    private static String randomString(int length)
    {
        String src = "abcdefghijklmnopqrstuvwxyz0123456789";
        Random random = new Random();
        StringBuffer stringBuffer = new StringBuffer();
        for (int i = 0; i < length; i++)
        {
            stringBuffer.append(src.charAt(random.nextInt(src.length())));
        }
        return stringBuffer.toString();
    }

    /**
     * Resolves the application's label resource to text; if the package lookup fails it returns
     * "app" instead.
     */
    private static String getAppName(Context context) {
        try {
            PackageManager packageManager = context.getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
            int labelRes = packageInfo.applicationInfo.labelRes;
            return context.getResources().getString(labelRes);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return "app";
    }

    public static void init(Activity activity, String appId)
    {
        if (initialized)
            return;

        // 随机生成用户ID
        userId = randomString(8);

        TTAdSdk.init(activity,
                new TTAdConfig.Builder()
                        .appId(appId)
                        .appName(getAppName(activity))
                        .directDownloadNetworkType(new int[]{4, 1, 2, 3, 5})
                        .build());
        // Set only after TTAdSdk.init returns, so if init throws, the next call tries again and
        // draws a new userId.
        initialized = true;
    }
}

package com.gq.hp.downloadlib.utils;

import android.content.Context;

/**
 * Strings kept in the plug-in's shared preferences. A missing key reads as "".
 */
public class SpUtil {
    private static final String NAME = "downloadlib";

    public static void putString(Context context, String key, String value) {
        context.getSharedPreferences(NAME, Context.MODE_PRIVATE).edit().putString(key, value).apply();
    }

    public static String getString(Context context, String key) {
        return context.getSharedPreferences(NAME, Context.MODE_PRIVATE).getString(key, "");
    }
}

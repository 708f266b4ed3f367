/*
 * Formats a float with two decimals in the US locale, so the separator is a dot.
 */
package com.gq.hp.downloadlib.utils;

import java.util.Locale;

public class Utils_Parse {
    /** 保留两位小数，如 1.5f -> "1.50" */
    public static String getTwoDecimalsStr(float value) {
        return String.format(Locale.US, "%.2f", value);
    }
}

/*
 * Stand-in for the cmgame SDK's DateUtils (a game SDK, not rebuilt here).
 */
package com.cmcm.cmgame.utils;

import java.util.Calendar;

public class DateUtils {
    /** Whether the time (milliseconds) falls on today's date in the device's time zone. */
    public static boolean isToday(long time) {
        Calendar then = Calendar.getInstance();
        then.setTimeInMillis(time);
        Calendar now = Calendar.getInstance();
        return then.get(Calendar.YEAR) == now.get(Calendar.YEAR)
                && then.get(Calendar.DAY_OF_YEAR) == now.get(Calendar.DAY_OF_YEAR);
    }
}

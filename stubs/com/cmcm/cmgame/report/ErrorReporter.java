/*
 * Stand-in for the cmgame SDK's ErrorReporter (the game SDK's error reports, not rebuilt here):
 * each report is written to the log under one tag.
 */
package com.cmcm.cmgame.report;

import android.util.Log;

public class ErrorReporter {
    public static final String TAG = "gamesdk_ErrorReporter";

    /** request: 1 guest login, 2 token refresh, 4 auth login; type: the kind of failure. */
    public void report(int request, int type, String message) {
        Log.w(TAG, "request " + request + " type " + type + ": " + message);
    }
}

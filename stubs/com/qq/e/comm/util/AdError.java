/*
 * Stand-in for the GDT ad SDK's AdError (an ad service, not rebuilt here): why a load failed.
 */
package com.qq.e.comm.util;

public class AdError {
    public static final int NO_POS_ID = 4001;
    public static final int SHOWN = 5002;

    private final int errorCode;
    private final String errorMsg;

    public AdError(int errorCode, String errorMsg) {
        this.errorCode = errorCode;
        this.errorMsg = errorMsg;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    /** The answer to a load whose placement id is empty, or null when there is one. */
    public static AdError forPosId(String posId) {
        return posId == null || posId.isEmpty() ? new AdError(NO_POS_ID, "placement id is empty") : null;
    }
}

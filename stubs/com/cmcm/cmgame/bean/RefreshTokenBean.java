/*
 * Stand-in for the cmgame SDK's RefreshTokenBean (a game SDK, not rebuilt here): the token refresh
 * answer, {"respCommon":{"ret":0},"refreshToken":..,"restorePayload":..}.
 */
package com.cmcm.cmgame.bean;

public class RefreshTokenBean {
    private RespCommonBean respCommon;
    private String refreshToken;
    private String restorePayload;

    public RespCommonBean getRespCommon() {
        return respCommon;
    }

    public String getRefreshToken() {
        return refreshToken;
    }

    public String getRestorePayload() {
        return restorePayload;
    }
}

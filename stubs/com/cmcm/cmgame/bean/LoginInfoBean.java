/*
 * Stand-in for the cmgame SDK's LoginInfoBean (a game SDK, not rebuilt here): the guest and auth
 * login answer, {"respCommon":{"ret":0},"userInfo":{"token":..,"uid":..,"restorePayLoad":..}}.
 */
package com.cmcm.cmgame.bean;

public class LoginInfoBean {
    private RespCommonBean respCommon;
    private UserInfoBean userInfo;

    public RespCommonBean getRespCommon() {
        return respCommon;
    }

    public UserInfoBean getUserInfo() {
        return userInfo;
    }
}

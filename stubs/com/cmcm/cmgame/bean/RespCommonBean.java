/*
 * Stand-in for the cmgame SDK's common answer part (a game SDK, not rebuilt here): the "respCommon"
 * object of each account answer; ret 0 means success.
 */
package com.cmcm.cmgame.bean;

public class RespCommonBean {
    private int ret;

    public int getRet() {
        return ret;
    }
}

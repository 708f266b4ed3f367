/*
 * Stand-in for the cmgame SDK's UserInfoBean (a game SDK, not rebuilt here): the account that a
 * login answer carries, read by Gson from the answer's "userInfo" object.
 */
package com.cmcm.cmgame.bean;

public class UserInfoBean {
    private String token;
    private long uid;
    private String restorePayLoad;

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public long getUid() {
        return uid;
    }

    public String getRestorePayLoad() {
        return restorePayLoad;
    }

    public void setRestorePayLoad(String restorePayLoad) {
        this.restorePayLoad = restorePayLoad;
    }
}

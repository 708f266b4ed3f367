/*
 * Stand-in for the cmgame SDK's CommonParams (a game SDK, not rebuilt here): the "common" object
 * of each account request. It names the app and the account the request is for: the token (for a
 * refresh) and the restore payload (for an auth login), empty when there is none.
 */
package com.cmcm.cmgame.account.common;

import com.cmcm.cmgame.account.UserAccountManager;
import com.cmcm.cmgame.utils.SdkConfig;
import com.google.gson.Gson;

public class CommonParams {
    private final String appId = SdkConfig.getAppId();
    private final long uid = UserAccountManager.getInstance().getUid2();
    private final String token = UserAccountManager.getInstance().getToken2();
    private final String restorePayload = UserAccountManager.getInstance().getRestorePayload();

    public String toJson() {
        return new Gson().toJson(this);
    }
}

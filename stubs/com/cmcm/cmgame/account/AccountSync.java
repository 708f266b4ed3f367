/*
 * Stand-in for the cmgame SDK's AccountSync (a game SDK, not rebuilt here): tells the SDK that an
 * account is ready. The SDK's game parts that would follow it are not rebuilt, so the account is
 * recorded in SdkState and written to the log.
 */
package com.cmcm.cmgame.account;

import android.util.Log;

import com.cmcm.cmgame.utils.SdkState;

public class AccountSync {
    public static final String TAG = "gamesdk_AccountSync";

    public static void notifyLoggedIn() {
        SdkState.setAccountUid(UserAccountManager.getInstance().getUid2());
        Log.i(TAG, "account ready, uid " + SdkState.getAccountUid());
    }

    /** Announces the account once after each reset, logging in first when there is none. */
    public static void sync() {
        UserAccountManager manager = UserAccountManager.getInstance();
        if (!manager.isLoggedIn()) {
            manager.ensureLoggedIn();
        } else if (SdkState.getAccountUid() == 0L) {
            notifyLoggedIn();
        }
    }
}

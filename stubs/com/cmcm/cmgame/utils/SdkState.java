/*
 * Stand-in for the cmgame SDK's SdkState (a game SDK, not rebuilt here): the session's state that
 * belongs to one account, here the uid that AccountSync announced (0 when none). A change of
 * account resets it.
 */
package com.cmcm.cmgame.utils;

public class SdkState {
    private static volatile long accountUid;

    public static void reset() {
        accountUid = 0L;
    }

    public static long getAccountUid() {
        return accountUid;
    }

    public static void setAccountUid(long uid) {
        accountUid = uid;
    }
}

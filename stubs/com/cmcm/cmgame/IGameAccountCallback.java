/*
 * Stand-in for the cmgame SDK's IGameAccountCallback (a game SDK, not rebuilt here): the game's
 * callback that receives the account payload after a login.
 */
package com.cmcm.cmgame;

public interface IGameAccountCallback {
    void onGameAccount(String payload);
}

/*
 * Stand-in for the cmgame H5 game SDK's GameInfo (a game SDK, not rebuilt here): one game of the
 * list that CmGameSdk fetches from the app host.
 */
package com.cmcm.cmgame.gamedata.bean;

public class GameInfo {
    private String gameId;
    private String name;
    private String iconUrl;
    private String gameUrl;
    private int playNumbers;

    public String getGameId() {
        return gameId;
    }

    public String getName() {
        return name;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public String getGameUrl() {
        return gameUrl;
    }

    public int getPlayNumbers() {
        return playNumbers;
    }
}

/*
 * Stand-in for the cmgame H5 game SDK's CmGameAppInfo (a game SDK, not rebuilt here): the settings
 * that CmGameSdk.initCmGameSdk takes, with the TT ad ids and the game-list ad options.
 */
package com.cmcm.cmgame.gamedata;

public class CmGameAppInfo {
    private String appId;
    private String appHost;
    private TTInfo ttInfo;
    private GameListAdInfo gameListAdInfo;
    private boolean rewarded;

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getAppHost() {
        return appHost;
    }

    public void setAppHost(String appHost) {
        this.appHost = appHost;
    }

    /**
     * Stored but never read in this stub, so the ad ids, the game-list ad options and the reward
     * flag change nothing here, while the SDK uses them to set up its ads.
     */
    public void setTtInfo(TTInfo ttInfo) {
        this.ttInfo = ttInfo;
    }

    public void setGameListAdInfo(GameListAdInfo gameListAdInfo) {
        this.gameListAdInfo = gameListAdInfo;
    }

    public void setRewarded(boolean rewarded) {
        this.rewarded = rewarded;
    }

    public static class TTInfo {
        private String rewardVideoId;
        private String fullVideoId;
        private String expressInteractionId;
        private String expressBannerId;
        private String gameLoadExAdId;
        private String gameEndExpressFeedAdId;
        private String gameListExpressFeedId;

        public void setRewardVideoId(String id) {
            rewardVideoId = id;
        }

        public void setFullVideoId(String id) {
            fullVideoId = id;
        }

        public void setExpressInteractionId(String id) {
            expressInteractionId = id;
        }

        public void setExpressBannerId(String id) {
            expressBannerId = id;
        }

        public void setGameLoad_EXADId(String id) {
            gameLoadExAdId = id;
        }

        public void setGameEndExpressFeedAdId(String id) {
            gameEndExpressFeedAdId = id;
        }

        public void setGameListExpressFeedId(String id) {
            gameListExpressFeedId = id;
        }
    }

    public static class GameListAdInfo {
        private boolean hotGameListAdShow;
        private boolean newGameListAdShow;
        private boolean moreGameListAdShow;
        private int moreGameListAdInternal;

        public void setHotGameListAdShow(boolean show) {
            hotGameListAdShow = show;
        }

        public void setNewGameListAdShow(boolean show) {
            newGameListAdShow = show;
        }

        public void setMoreGameListAdShow(boolean show) {
            moreGameListAdShow = show;
        }

        public void setMoreGameListAdInternal(int internal) {
            moreGameListAdInternal = internal;
        }
    }
}

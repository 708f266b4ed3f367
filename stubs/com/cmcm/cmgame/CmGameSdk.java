/*
 * Stand-in for the cmgame H5 game SDK's CmGameSdk (a game SDK and its game server, not rebuilt
 * here). initCmGameSdk records the app's settings in SdkConfig and fetches the game list with an
 * HTTP GET from the app host, "<app host>/gamelist?app_id=<app id>", answered with a JSON array
 * of {gameId, name, iconUrl, gameUrl, playNumbers}; startH5Game opens the game's page.
 */
package com.cmcm.cmgame;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.cmcm.cmgame.gamedata.CmGameAppInfo;
import com.cmcm.cmgame.gamedata.bean.GameInfo;
import com.cmcm.cmgame.utils.SdkConfig;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

public class CmGameSdk {
    public static final String TAG = "CmGameSdk";
    private static IImageLoader imageLoader;
    private static volatile List<GameInfo> games = new ArrayList<>();

    public static void initCmGameSdk(Application application, final CmGameAppInfo appInfo, IImageLoader loader, boolean debug) {
        SdkConfig.init(application, appInfo.getAppId());
        imageLoader = loader;
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    String url = appInfo.getAppHost() + "/gamelist?app_id=" + URLEncoder.encode(appInfo.getAppId(), "UTF-8");
                    HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                    InputStream in = connection.getInputStream();
                    ByteArrayOutputStream body = new ByteArrayOutputStream();
                    byte[] buffer = new byte[8192];
                    int n;
                    while ((n = in.read(buffer)) != -1) {
                        body.write(buffer, 0, n);
                    }
                    in.close();
                    connection.disconnect();
                    List<GameInfo> list = new Gson().fromJson(body.toString("UTF-8"), new TypeToken<List<GameInfo>>() {
                    }.getType());
                    games = list == null ? new ArrayList<GameInfo>() : list;
                } catch (Exception e) {
                    Log.e(TAG, "game list: " + e);
                }
            }
        }).start();
    }

    public static List<GameInfo> getGameInfoList() {
        return games;
    }

    public static GameInfo getGameInfoByGameId(String gameId) {
        for (GameInfo game : games) {
            if (game.getGameId().equals(gameId)) {
                return game;
            }
        }
        return null;
    }

    public static boolean hasGame(String gameId) {
        return getGameInfoByGameId(gameId) != null;
    }

    public static int getGamePlayNumbers(String gameId) {
        GameInfo game = getGameInfoByGameId(gameId);
        return game == null ? 0 : game.getPlayNumbers();
    }

    /**
     * Opens the game's URL with ACTION_VIEW in whatever app handles it, rather than in the SDK's
     * own game screen.
     */
    public static void startH5Game(String gameId) {
        GameInfo game = getGameInfoByGameId(gameId);
        if (game == null) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(game.getGameUrl()));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        SdkConfig.getApplication().startActivity(intent);
    }

    static IImageLoader getImageLoader() {
        return imageLoader;
    }
}

/*
 * Single entry point the host calls. init wires the download manager and the redirect manager to
 * the application context once. getResource fetches push data and splits it between them, and the
 * remaining methods forward positions or indexes to those two managers. init must come before
 * every other call, because getResource reads mContext and each forwarding method uses a manager
 * set only in init. getResource answers with three strings: APK icons, xcx icons and game icon,
 * each turned into an empty string when its manager reports "error".
 */
package com.gq.hp.downloadlib;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.util.Log;

import com.google.gson.Gson;
import com.gq.hp.downloadlib.commen.AppInfo;
import com.gq.hp.downloadlib.http.HttpSender;
import com.gq.hp.downloadlib.http.IHttpResult;
import com.gq.hp.downloadlib.model.PushBean;

public class PushAar {
    public static final String TAG = "PushAar";
    /**
     * Whether install permission was granted at the last reEnter; starts true, so the first denied
     * check turns it false.
     */
    private boolean isAgree = true;
    private static PushAar pushAar = new PushAar();
    private Context mContext;
    private DownLoadManager mDownLoadManager;
    private TurnToManager mTurnToManager;

    private PushAar() {
    }

    public static PushAar getInstance() {
        return pushAar;
    }

    /**
     * @param con         当前activity
     * @param mainChannel 渠道
     */
    public void init(Activity con, String mainChannel) {

        if (mContext != null) {//防止重复初始化，内存泄漏
            return;
        }

        AppInfo.init(con, mainChannel);
        // The application context is kept rather than the activity, so this long-lived instance
        // holds no activity.
        mContext = con.getApplication();

        mDownLoadManager = DownLoadManager.getInstance();
        mDownLoadManager.init(mContext);

        mTurnToManager = TurnToManager.getInstance();
        mTurnToManager.init(con.getApplication());

    }

    public void getResource(final GetResResult callback) {

        // The query carries the package name, a fixed library version and the channel set by
        // AppInfo.init.
        final String url = "https://api.example/app/GetPushData?packageName=" + mContext.getPackageName() + "&version=" + "1.2.0" + "&channel=" + AppInfo.CHANNEL;

        HttpSender.doGet(url, new IHttpResult() {
            @Override
            public void success(final String result) {
                // 切换到主线程处理结果
                new Handler(mContext.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            Log.e(TAG, "请求结果:" + result);
                            // A body that parses to null makes the next line throw, which the
                            // catch reports as a conversion failure.
                            PushBean pb = new Gson().fromJson(result, PushBean.class);

                            // Icon order here defines the positions later passed to startDownload
                            // and getDownloadState.
                            String apkIcons = mDownLoadManager.getResource(pb.getApklist());
                            String xcxIcons = mTurnToManager.getResourceOfXcx(pb.getXcxlist());
                            String gameIcon = mTurnToManager.getResourceOfGame(pb.getGamelist(), pb.getRecgamelist());

                            // 返回结果处理
                            callback.success(new String[]{apkIcons.equals("error") ? "" : apkIcons, xcxIcons.equals("error") ? "" : xcxIcons, gameIcon == null || gameIcon.equals("error") ? "" : gameIcon});


                        } catch (Exception e) {
                            e.printStackTrace();
                            callback.fail("json转换异常");
                        }
                    }
                });
            }

            @Override
            public void error(final String errorMsg) {
                // Not posted to the main thread; fail runs on whichever thread HttpSender calls
                // error on.
                callback.fail(errorMsg);
            }
        });
    }


    /**
     * Position is the icon's index in the first string of the getResource result.
     */
    public void startDownload(int position) {
        mDownLoadManager.startDownLoad(position);
    }

    public String getDownloadState(int position) {
        return mDownLoadManager.getDownloadState(position);
    }

    /**
     * Index is forwarded unchanged to TurnToManager.
     */
    public void turnToXcx(int i) {
        mTurnToManager.turnToXcx(i);
    }

    public void turnToGamePage() {
        mTurnToManager.turnToGamePage();
    }

    public void turnToWeChat(String url, int clickIndex) {
        mTurnToManager.turnToWeChat(url, clickIndex);
    }

    public void destroy() {
        mDownLoadManager.destroy();

    }

    /**
     * From O on, retries installation once after permission goes from denied to granted between
     * two calls. For example: denied sets isAgree false; granted next calls toInstall and resets
     * it to true; granted again does nothing. Below O the method returns at once.
     */
    public void reEnter(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return;
        }
        boolean b = context.getPackageManager().canRequestPackageInstalls();
        if (b) {
            if (!isAgree) {
                if (mDownLoadManager != null) {
                    mDownLoadManager.toInstall();
                }
            }
            isAgree = true;
        }else{
            isAgree = false;
        }

    }
}

/*
 * Holds the data behind a set of push buttons and turns a tap into an action: opening a WeChat
 * mini program, starting the game screen, or sharing an image to WeChat. It is one eagerly created
 * instance, and init must run first because every path uses the stored Application as its context.
 * The two getResource methods keep server lists in fields and return icon URL text for the
 * buttons. The turnTo methods read those fields afterwards, so they act only after the matching
 * getResource call has stored data.
 */
package com.gq.hp.downloadlib;

import android.app.Application;
import android.content.Intent;
import android.widget.Toast;

import com.bytedance.sdk.openadsdk.TTAdConfig;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.cmcm.cmgame.CmGameSdk;
import com.cmcm.cmgame.gamedata.CmGameAppInfo;
import com.gq.hp.downloadlib.model.PushBean;
import com.gq.hp.downloadlib.utils.CmGameImageLoader;
import com.gq.hp.downloadlib.utils.WechatShareUtil;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.ArrayList;
import java.util.List;

class TurnToManager {

    public static final String TAG = TurnToManager.class.getSimpleName();
    private static TurnToManager turnToManager = new TurnToManager();
    /**
     * Application context set by init; the toasts, SDK calls and startActivity in this class all
     * use it, so they need init to have run.
     */
    private Application mContext;
    /**
     * Mini program entries from the last getResourceOfXcx call; turnToXcx picks one by index and
     * turnToWeChat always uses entry 0.
     */
    private ArrayList<PushBean.XcxBean> mXcxResBeans;
    /**
     * Recommended games from the last getResourceOfGame call, handed to GameActivity by
     * turnToGamePage; null until that call.
     */
    private ArrayList<PushBean.RecGameBean> recGameList = null;


    private TurnToManager() {
    }

    public static TurnToManager getInstance() {
        return turnToManager;
    }

    public void init(Application appliction){
        mContext = appliction;
    }

    public String getResourceOfXcx(List<PushBean.XcxBean> xcxResBeans) {
        // The list is stored before the empty check, so a null or empty argument also replaces the
        // stored list and later taps show the toast.
        mXcxResBeans = (ArrayList<PushBean.XcxBean>) xcxResBeans;
        if (xcxResBeans == null || xcxResBeans.size() == 0) {
            return "error";
        } else {
            // Stores the first entry's app id in WechatShareUtil's static appIdHolder, which is
            // state outside this class.
            WechatShareUtil.appIdHolder = mXcxResBeans.get(0).getApp_id();
            StringBuilder builder = new StringBuilder();
            for (int i = 0; i < xcxResBeans.size(); i++) {
                builder.append(xcxResBeans.get(i).getBtn_icon_url());
                builder.append("||");
            }
            String allIconUrl =builder.toString();
            // Drops the trailing separator: icon URLs a and b build a||b|| and then a||b; a single
            // URL a gives a.
            allIconUrl = allIconUrl.substring(0,allIconUrl.length()-2);
            return allIconUrl;
        }

    }

    public String getResourceOfGame(List<PushBean.GameBean> gameBeans,List<PushBean.RecGameBean> recGameBeans) {
        // Assigned before the check, so the recommendation list is kept even when this returns
        // error.
        recGameList = (ArrayList<PushBean.RecGameBean>)recGameBeans;
        if (gameBeans == null || gameBeans.size() == 0) {
            return "error";
        } else {
            PushBean.GameBean gameBean = gameBeans.get(0);
            // Only the first game entry is used; without its app id, sdk id or insert ad id the
            // method returns error before any SDK is initialised.
            if (gameBean.getApp_id() == null || gameBean.getSdk_id() == null || gameBean.getInsert_ad() == null) {
                return "error";
            }
            //小游戏
            String app_id = gameBean.getApp_id();
            //穿山甲sdk
            TTAdSdk.init(mContext,
                    new TTAdConfig.Builder()
                            .appId(app_id)
                            .useTextureView(false) //默认使用SurfaceView播放视频广告,当有SurfaceView冲突的场景，可以使用TextureView
                            .appName("app")
                            .titleBarTheme(1)  //落地页主题
                            .allowShowNotify(true) //是否允许sdk展示通知栏提示
                            .allowShowPageWhenScreenLock(true) //是否在锁屏场景支持展示广告落地页
                            .debug(true) //测试阶段打开，可以通过日志排查问题，上线时去除该调用
                            .directDownloadNetworkType(4, 3)//允许直接下载的网络状态集合
                            .supportMultiProcess(false)//是否支持多进程
                            .build());


            CmGameAppInfo cmGameAppInfo = new CmGameAppInfo();
            //设置申请CPD联运游戏的ID
            cmGameAppInfo.setAppId(gameBean.getSdk_id());
            //设置要接入CPD联运的穿山甲媒体ID
            cmGameAppInfo.setAppHost(gameBean.getApp_host());
            // Ad slot ids for the game SDK come straight from the entry; the feed ad id fills both
            // the game end and game list feed slots.
            CmGameAppInfo.TTInfo ttInfo = new CmGameAppInfo.TTInfo();
            ttInfo.setRewardVideoId(gameBean.getReward_ad());
            ttInfo.setFullVideoId(gameBean.getFull_video_ad());
            ttInfo.setExpressInteractionId(gameBean.getInsert_ad());
            ttInfo.setExpressBannerId(gameBean.getBanner_ad());
            ttInfo.setGameLoad_EXADId(gameBean.getEx_ad());
            ttInfo.setGameEndExpressFeedAdId(gameBean.getFeed_ad());
            ttInfo.setGameListExpressFeedId(gameBean.getFeed_ad());
            cmGameAppInfo.setTtInfo(ttInfo);
            CmGameAppInfo.GameListAdInfo gameListAdInfo = new CmGameAppInfo.GameListAdInfo();
            gameListAdInfo.setHotGameListAdShow(true);
            gameListAdInfo.setNewGameListAdShow(true);
            gameListAdInfo.setMoreGameListAdShow(true);
            gameListAdInfo.setMoreGameListAdInternal(2);
            cmGameAppInfo.setGameListAdInfo(gameListAdInfo);
            //是否允许刷短广告
            cmGameAppInfo.setRewarded(true);
            CmGameSdk.initCmGameSdk(mContext, cmGameAppInfo, new CmGameImageLoader(),false);

            return gameBean.getBtn_icon_url();


        }

    }

    public void turnToXcx(int clickIndex) {
        // Checks the index against the size: with two entries, index 1 passes and index 2 fails
        // since 2 < 3, showing a short toast instead.
        if(mXcxResBeans==null|| mXcxResBeans.size()<clickIndex+1){
            Toast.makeText(mContext, "尚未获得跳转信息", Toast.LENGTH_SHORT).show();
            return;
        }
        PushBean.XcxBean xcxBean = mXcxResBeans.get(clickIndex);
        //通过WXAPIFactory工厂获取IWXApI的示例
        IWXAPI api = WXAPIFactory.createWXAPI(mContext, xcxBean.getApp_id());
        WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
        //填小程序原始id
        req.userName = xcxBean.getXcx_id();
        req.miniprogramType = WXLaunchMiniProgram.Req.MINIPTOGRAM_TYPE_RELEASE;// 可选打开 开发版，体验版和正式版
        //拉起小程序页面的可带参路径，不填默认拉起小程序首页
        if (xcxBean.getTo_url() != null && !xcxBean.getTo_url().trim().equals("")) {
            req.path = xcxBean.getTo_url();
        }
        api.sendReq(req);
    }

    public void turnToGamePage() {
        Intent intent = new Intent(mContext, GameActivity.class);
        // FLAG_ACTIVITY_NEW_TASK is needed because mContext is an Application, not an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // recGameList is still null here if getResourceOfGame has not run.
        intent.putExtra("recgame", recGameList);
        mContext.startActivity(intent);
    }

    public void turnToWeChat(String localShareImage, final int clickIndex) {
        if(mXcxResBeans==null|| mXcxResBeans.size()==0){
            Toast.makeText(mContext, "尚未获得跳转信息", Toast.LENGTH_SHORT).show();
            return;
        }
        // Always takes entry 0's app id whatever clickIndex is; clickIndex is only passed on to
        // WechatShareUtil.
        PushBean.XcxBean xcxBean = mXcxResBeans.get(0);
        WechatShareUtil.shareLocalImgToWeChat(mContext, xcxBean.getApp_id(), localShareImage, clickIndex);
    }
}

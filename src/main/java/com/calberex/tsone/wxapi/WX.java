/*
 * Sends requests through a lazily created IWXAPI held by one shared instance: openS launches a
 * mini program, openSubscribe asks for a subscribe message, and getIntent hands an incoming Intent
 * to the API for dispatch. Each of these three methods creates the API on first use from
 * UnityPlayer.currentActivity and Door.APPID. Whichever of them runs first therefore fixes the
 * context and id that every later call reuses. No other call order is needed.
 */
package com.calberex.tsone.wxapi;

import android.app.Activity;
import android.content.Intent;

import com.ralnovia.adcontrol.Door;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelbiz.SubscribeMessage;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.unity3d.player.UnityPlayer;

/**
 * Description:微信sdk对外调用的统一接口
 */
public class WX {
    /**
     * Built eagerly; the private constructor leaves getInstance as the only way to reach this
     * instance.
     */
    private static final WX single = new WX();
    public static String APPID = "";
    public static String APPSECRET = "";
    /**
     * Sent as the template id of every openSubscribe request, so callers set it before that call.
     */
    public static String TemplateID = "";
    /**
     * Overwritten on each openSubscribe call with the link it was given.
     */
    public static String Link = "";

    private WX() {

    }

    public static WX getInstance() {
        return single;
    }

    /**
     * Null until the first openS, openSubscribe or getIntent call, then reused by all three.
     */
    private IWXAPI iwxapi;

    public void init() {
    }

    public void openS(String userName, String path) {
        Activity act = UnityPlayer.currentActivity;
        if (iwxapi == null) {
            iwxapi = WXAPIFactory.createWXAPI(act, Door.APPID);
        }
        WXLaunchMiniProgram.Req req_open = new WXLaunchMiniProgram.Req();
        req_open.userName = userName;// 填小程序原始id
        req_open.path = path;//拉起小程序页面的可带参路径，不填默认拉起小程序首页
        req_open.miniprogramType = WXLaunchMiniProgram.Req.MINIPTOGRAM_TYPE_RELEASE;// 可选打开 开发版，体验版和正式版
        iwxapi.sendReq(req_open);
    }

    public void openSubscribe(String link) {
        Activity act = UnityPlayer.currentActivity;
        if (iwxapi == null) {
            iwxapi = WXAPIFactory.createWXAPI(act, Door.APPID);
        }
        // Recorded before the request goes out, so Link holds this call's value from then on.
        Link = link;
        SubscribeMessage.Req subscribeMsg_req = new SubscribeMessage.Req();
        subscribeMsg_req.scene = 1;
        subscribeMsg_req.templateID = TemplateID;
        iwxapi.sendReq(subscribeMsg_req);
    }

    public void getMessage(String type, String data) {
    }

    public void getIntent(Intent intent) {
        Activity act = UnityPlayer.currentActivity;
        if (iwxapi == null) {
            iwxapi = WXAPIFactory.createWXAPI(act, Door.APPID);
        }
        // Both handler callbacks have empty bodies, so handleIntent only lets the API parse the
        // intent and nothing is reported back to the caller.
        iwxapi.handleIntent(intent, new IWXAPIEventHandler() {
            @Override
            public void onReq(BaseReq baseReq) {

            }

            @Override
            public void onResp(BaseResp baseResp) {

            }
        });
    }
}

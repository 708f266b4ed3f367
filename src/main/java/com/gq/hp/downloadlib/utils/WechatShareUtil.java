/*
 * Shares a local image file to WeChat as an image message with a JPEG thumbnail. The file is
 * decoded to a bitmap, the WeChat API is registered under the given app id, and the message is
 * sent to the timeline or to a chat, depending on scene.
 */
package com.gq.hp.downloadlib.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.ByteArrayOutputStream;

/**
 * 分享到微信。
 */
public class WechatShareUtil {
    private static final String TAG = "WechatShareUtil";
    private static final int THUMB_SIZE = 150;
    /** 推送数据中第一个小程序的 app id */
    public static String appIdHolder;

    /**
     * 把本地图片分享到微信
     *
     * @param scene 1：朋友圈，其他：会话
     */
    public static void shareLocalImgToWeChat(Context context, String appId, String imagePath, int scene) {
        Bitmap bmp = BitmapFactory.decodeFile(imagePath);
        // An unreadable or non-image file is logged and nothing is sent.
        if (bmp == null) {
            Log.e(TAG, "cannot read image: " + imagePath);
            return;
        }
        IWXAPI api = WXAPIFactory.createWXAPI(context, appId, true);
        api.registerApp(appId);

        WXMediaMessage msg = new WXMediaMessage(new WXImageObject(bmp));
        // The thumbnail is 150 px wide, and its height keeps the image's ratio with a minimum of
        // 1: a 1200x800 image gives 150x100.
        int thumbHeight = Math.max(1, THUMB_SIZE * bmp.getHeight() / bmp.getWidth());
        Bitmap thumb = Bitmap.createScaledBitmap(bmp, THUMB_SIZE, thumbHeight, true);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        thumb.compress(Bitmap.CompressFormat.JPEG, 80, out);
        msg.thumbData = out.toByteArray();

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The current time in the transaction string tells requests apart.
        req.transaction = "img" + System.currentTimeMillis();
        req.message = msg;
        req.scene = scene == 1 ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
        api.sendReq(req);
    }
}

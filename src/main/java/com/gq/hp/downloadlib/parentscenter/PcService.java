/*
 * Static helpers that talk to the backend service and the pay SDK for ParentsCenter; each reports
 * through one of three listener interfaces. The purchase chain is queryIsBuy, then preparePay,
 * dealPay and onPayResp, which checks the order with the server; the ownership, order and check
 * requests all use item "v1" and type "VIP". A user image upload asks the server for a target
 * (preupload), uploads the bitmap on a new thread through OSSUtils, then reports the upload state
 * to the server. An icon change checks storage permission and opens an image picker with request
 * code 100. queryIsBuy and preparePay move their success handling onto the main looper, and
 * uploadIcon moves its completion onto the UI thread.
 */
package com.gq.hp.downloadlib.parentscenter;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.Log;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.gq.hp.downloadlib.commen.AppInfo;
import com.gq.hp.downloadlib.commen.LoginStateHolder;
import com.gq.hp.downloadlib.http.HttpSender;
import com.gq.hp.downloadlib.http.IHttpResult;
import com.gq.hp.downloadlib.utils.PermissionsUtil;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class PcService {
    private static final String TAG = "PcService";

    /**
     * Static and written by the ParentsCenter constructor, so it holds the value from the most
     * recent construction.
     */
    public static boolean isShowAccount = true;

    public interface ResultListener<T>{
        void onSuccess(T data);
        void onFail(String errmsg);
    }

    public interface StringResultListener{
        void onResp(String msg);
    }

    public interface BoolResultListener{
        void onResp(boolean isSuccess);
    }

    /**
     * Sends a form-encoded POST built from the uid in the stored login state, the given content
     * and type, the package name, a fixed version string and the channel. The response is only
     * logged and errors are ignored.
     */
    public static void sendFeed(final Context context, String type, String content){
            HashMap<String,String> header = new HashMap<String,String>();
            header.put("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            String loginStateStr = LoginStateHolder.getLoginState(context);
            LoginStateBean loginStateBean  = new Gson().fromJson(loginStateStr , LoginStateBean.class);

            HashMap<String,String> body = new HashMap<>();
            body.put("uid",loginStateBean.getUid());
            body.put("content",content);
            body.put("type",type);
            body.put("packageName", AppInfo.PACKAGE_NAME);
            body.put("version", "1.2.0");
            body.put("channel", AppInfo.CHANNEL);


            HttpSender.doPost("https://service.example/app/feedback", header, body, new IHttpResult() {
                @Override
                public void success(String response) {
                    Log.e(TAG," :"+response);
                }

                @Override
                public void error(String msg) {

                }
            });
    }


    /**
     * Any non-zero "isBuy" counts as bought: {"isBuy":2} gives true and {"isBuy":0} gives false. A
     * body without that int, or one that is not JSON, gives onFail(""). The error path calls
     * onFail directly, without posting to the main looper.
     */
    public static void queryIsBuy(final Activity activity, String uid, ResultListener<Boolean> resultListener){
        String url = "https://service.example/app/itemcheck?uid="+uid+"&itemid=v1&type=VIP"+"&from=app_"+ activity.getPackageName();
        HttpSender.doGet(url, new IHttpResult() {
            @Override
            public void success(final String msg) {
                Handler mHandler = new Handler(activity.getMainLooper());
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        try{
                            Log.e(TAG," 查询结果:"+msg);
                            JSONObject jsonObject = new JSONObject(msg);
                            boolean isBuy = jsonObject.getInt("isBuy") != 0;
                            resultListener.onSuccess(isBuy);
                        }catch (Exception e){
                            Log.e(TAG," 解析出错");
                            resultListener.onFail("");
                        }
                    }
                });

            }
            @Override
            public void error(String msg) {
                resultListener.onFail("");
            }
        }) ;
    }

    /**
     * Uses the same uid, item, type and package parameters as queryIsBuy, but asks the server to
     * create an order.
     */
    public static void preparePay(final Activity activity, String uid, ResultListener<PrepareBean> resultListener){
        String url = "https://service.example/app/pay_prepay?uid="+uid+"&itemid=v1&type=VIP"+"&from=app_"+ activity.getPackageName();
        HttpSender.doGet(url, new IHttpResult() {
            @Override
            public void success(final String msg) {
                Handler mHandler = new Handler(activity.getMainLooper());
                // The body is mapped to PrepareBean on the main looper without a result check;
                // ParentsCenter checks for "ok". A body that is not JSON gives onFail("").
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        Log.e(TAG," 下单参数:"+msg);
                        PrepareBean prepareBean;
                        try{
                            prepareBean = new Gson().fromJson(msg,PrepareBean.class);
                        }catch (JsonSyntaxException e){
                            resultListener.onFail("");
                            return;
                        }
                        resultListener.onSuccess(prepareBean);
                    }
                });

            }
            @Override
            public void error(String msg) {
                resultListener.onFail("");
            }
        });
    }

    /**
     * Stores the order's app id in the static WxPayConstants.APP_ID, registers it with the SDK and
     * sends a PayReq filled from the order content. Any exception, including a null order or
     * content, reports false. Success is not reported here, because the SDK answer comes back
     * through onPayResp.
     */
    public static void dealPay(Activity activity ,PrepareBean prepareBean,BoolResultListener resultListener){
        try{
            PrepareBean.ContentBean content = prepareBean.getContent();
            WxPayConstants.APP_ID = content.getAppId();
            IWXAPI api = WXAPIFactory.createWXAPI(activity, WxPayConstants.APP_ID);
            api.registerApp(content.getAppId());
            PayReq request = new PayReq();
            request.appId = content.getAppId();
            request.partnerId = content.getPartnerId();
            request.prepayId= content.getPrepayId();
            request.packageValue = content.getPackageX();
            request.nonceStr= content.getNonceStr();
            request.timeStamp= content.getTimeStamp();
            request.sign= content.getSign();
            api.sendReq(request);
        }catch (Exception e){
            Log.e(TAG," dealPay:异常");
            resultListener.onResp(false);
        }
    }

    public static void onPayResp(final BaseResp baseResp, String uid, final PrepareBean prepareBean, final BoolResultListener resultListener){
        // Only pay-command responses are handled; any other type reports false.
        if(baseResp.getType()  == ConstantsAPI.COMMAND_PAY_BY_WX){
            // errCode 0 is the SDK's success code. Any other code, such as a cancel, reports false
            // without contacting the server.
            if(baseResp.errCode == 0){
                // prepareBean must be the order that was just paid; its order id is sent to the
                // server for verification.
                String url = "https://service.example/app/pay_check?uid="+uid+"&itemid=v1&type=VIP"+"&orderid="+prepareBean.getContent().getOrderid();
                HttpSender.doGet(url, new IHttpResult() {
                    @Override
                    public void success(String json) {
                        try{
                            JSONObject jsonObject = new JSONObject(json);
                            int isPaySuccess = jsonObject.getInt("isPaySuccess");
                            // Only isPaySuccess == 1 reports true; other values, a missing field
                            // or a body that is not JSON report false.
                            if(isPaySuccess == 1){
                                resultListener.onResp(true);
                            }else{
                                resultListener.onResp(false);
                            }
                        }catch (JSONException e){
                            resultListener.onResp(false);
                        }

                    }
                    @Override
                    public void error(String msg) {
                        resultListener.onResp(false);
                    }

                });
            }else{
                Log.e(TAG,"用户取消或签名错误等");
                resultListener.onResp(false);
            }
        }else{
            resultListener.onResp(false);
        }
    }

    /**
     * Asks for external storage write permission with a prompt. On grant it opens the image picker
     * with request code 100, which ParentsCenter.onActivityResult checks; on refusal nothing
     * happens.
     */
    public static void changeIcon(final Activity activity){

        String[] permission = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
        String[] prompt = {"需要您的存储权限"};
        PermissionsUtil.getInstance().checkPermissions(activity, permission, prompt, new PermissionsUtil.IPermissionsResult() {
            @Override
            public void passPermissons() {
                Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                activity.startActivityForResult(intent, 100);
            }

            @Override
            public void forbitPermissons() {

            }
        });
    }

    /**
     * Shows a toast, then uploads under the key "uploadimg/headimg/" plus the given file name; for
     * example, "a.png" becomes "uploadimg/headimg/a.png". Completion is posted to the UI thread
     * before the listener gets true.
     */
    public static void uploadIcon(final Activity activity, final Bitmap bitmap, UploadFileBean uploadFileBean, final BoolResultListener boolResultListener){
        Toast.makeText(activity,"头像上传中..",Toast.LENGTH_SHORT).show();
        uploadImg(activity, bitmap, "uploadimg/headimg/" + uploadFileBean.getFilename(), uploadFileBean.getAliyun(), new OSSUtils.UploadStateInterface() {
            @Override
            public void complete() {
                Log.e(TAG," 上传成功:");
                activity.runOnUiThread(new Runnable() {
                    public void run() {
                        boolResultListener.onResp(true);
                    }
                });
            }
            @Override
            public void fail() {
            }
            @Override
            public void currentProgress(int progress) {

            }
        });
    }

    /**
     * Decodes the image file first, so an unreadable path reports false before any request is
     * made. The decoded bitmap is then kept for the upload that follows the preupload request.
     */
    public static void uploadUserImg(final Activity activity, final String uid, String imagePath, final String gametype, final BoolResultListener resultListener){
        final Bitmap finalBitmap;
        try (FileInputStream fileInputStream = new FileInputStream(imagePath)) {
            finalBitmap = BitmapFactory.decodeStream(fileInputStream);
        } catch (IOException e) {
            e.printStackTrace();
            Log.e(TAG," 读取bitmap失败:");
            resultListener.onResp(false);
            return;
        }

        String url = "https://service.example/app/community/preupload?uid="+uid+"&gametype="+gametype;
        HttpSender.doGet(url, new IHttpResult() {
            @Override
            public void success(String json) {
               // The preupload response is mapped to UploadFileBean, which gives the target name,
               // credentials and stage. A parse error, or an exception thrown while starting the
               // upload, reports false.
               try{
                   UploadFileBean uploadFileBean = new Gson().fromJson(json,UploadFileBean.class);
                   doUploadUserImg(activity, uid, gametype, finalBitmap, uploadFileBean, resultListener);
               }catch (Exception e){
                   Log.e(TAG," 解析uploadFileBean失败:");
                   resultListener.onResp(false);
                }
            }
            @Override
            public void error(String msg) {
                resultListener.onResp(false);
            }
        });

    }

    /**
     * The object key is the bucket prefix joined directly to the file name, with nothing between
     * them; for example, "imgs/" and "x.jpg" give "imgs/x.jpg". Completion goes on to report the
     * upload state to the server.
     */
    private static void doUploadUserImg(final Activity activity, final String uid, final String gametype, Bitmap bitmap, final UploadFileBean uploadFileBean, final BoolResultListener resultListener){
        PcService.uploadImg(activity, bitmap, uploadFileBean.getFilebucket() + uploadFileBean.getFilename(), uploadFileBean.getAliyun(), new OSSUtils.UploadStateInterface() {
            @Override
            public void complete() {
                uploadResp(uid,uploadFileBean,gametype,resultListener);
            }
            @Override
            public void currentProgress(int progress) {

            }
            @Override
            public void fail() {
                Log.e(TAG," doUploadUserImg上传失败:");
                resultListener.onResp(false);
            }
        });
    }

    /**
     * Tells the server the upload finished (state=1), passing the file path and stage from the
     * preupload answer. A result of "ok" reports true, while a parse error or a request error
     * reports false.
     */
    private static void uploadResp(String uid, UploadFileBean uploadFileBean,String gametype, final BoolResultListener resultListener){
        String url = "https://service.example/app/community/uploadstate?uid="+uid+"&img="+uploadFileBean.getFilepath()+"&gametype="+gametype+"&state=1&stage="+uploadFileBean.getStage();
        HttpSender.doGet(url, new IHttpResult() {
            @Override
            public void success(String json) {
                try{
                    JSONObject jsonObject = new JSONObject(json);
                    String result = jsonObject.getString("result");
                    if(result.equals("ok")){
                        resultListener.onResp(true);
                    }
                }catch (Exception e){
                    Log.e(TAG," uploadResp解析失败:");
                    resultListener.onResp(false);
                }
            }
            @Override
            public void error(String msg) {
                resultListener.onResp(false);
            }
        });
    }

    // uploads on a background thread; the callback is invoked from that thread
    private static void uploadImg(final Activity activity, final Bitmap bitmap, final String imgname, final UploadFileBean.AliyunBean aliyun, final OSSUtils.UploadStateInterface callback){
          // A new thread is started for each upload, so the OSSUtils callbacks run off the
          // caller's thread.
          new Thread(new Runnable() {
              @Override
              public void run() {
                  OSSUtils.uploadImg(activity,aliyun,bitmap,imgname,callback);
              }
          }).start();
    }

}

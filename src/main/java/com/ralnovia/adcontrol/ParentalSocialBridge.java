/*
 * Connects Unity to a ParentsCenter and a SocialCenter. init creates both on the UI thread and
 * registers listeners whose events go to the Unity object as onChangePC_* messages. Activity
 * results, permission results and WeChat pay responses reach ParentsCenter through the forward
 * methods. Until init's Runnable has run both centers are null, so every other method does nothing
 * or returns a default. The exception is uploadUserImage, which reports failure instead.
 */
package com.ralnovia.adcontrol;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.gq.hp.downloadlib.parentscenter.ParentsCenter;
import com.gq.hp.downloadlib.socialcenter.SocialCenter;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.unity3d.player.UnityPlayer;

public class ParentalSocialBridge {
    private static final ParentalSocialBridge instance = new ParentalSocialBridge();

    private ParentsCenter parentsCenter;
    private SocialCenter socialCenter;

    /**
     * Read from the manifest meta-data key UMENG_CHANNEL. It stays "" if that lookup throws.
     */
    private String channel = "";

    /**
     * Set by init. uploadUserImage sends its result to this object.
     */
    private String unityObject;


    private ParentalSocialBridge() {
    }

    public static ParentalSocialBridge getInstance() {
        return instance;
    }

    /**
     * Any failure, including a missing meta-data bundle, is caught and leaves channel unchanged.
     */
    private void loadChannel(Activity activity){
        try {
            ApplicationInfo appInfo = activity.getPackageManager().getApplicationInfo(activity.getPackageName(), PackageManager.GET_META_DATA);
            channel = appInfo.metaData.getString("UMENG_CHANNEL", "");
        } catch (Exception e) {

        }
    }




    /**
     * Passes the activity's result to ParentsCenter. It is ignored before init has built
     * ParentsCenter.
     */
    public void forwardActivityResult(final int requestCode, final int resultCode, final Intent data){
        if(parentsCenter!=null){
            parentsCenter.onActivityResult(requestCode, resultCode, data);
        }
    }
    public void forwardPermissionResult(final int requestCode, final String[] permissions,
                                        final int[] grantResults){
        if(parentsCenter!=null){
            parentsCenter.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }
    /**
     * WeChat pay responses are dropped before init has built ParentsCenter.
     */
    public void forwardPayResp(BaseResp baseResp){
        if(parentsCenter!=null){
            parentsCenter.onPayResp(baseResp);
        }
    }

    public void init(final String objectName){
        final Activity activity = UnityPlayer.currentActivity;
        this.unityObject = objectName;

        loadChannel(activity);
        // True for any channel other than the 11 store names, including the empty channel. It is
        // passed to the ParentsCenter constructor.
        final boolean isGeneralChannel =
                !channel.equals("tencent") &&
                        !channel.equals("xiaomi") &&
                        !channel.equals("vivo") &&
                        !channel.equals("oppo") &&
                        !channel.equals("huawei") &&
                        !channel.equals("qihu360") &&
                        !channel.equals("baidu") &&
                        !channel.equals("lenovo") &&
                        !channel.equals("sogou") &&
                        !channel.equals("meizu") &&
                        !channel.equals("ali");

        // The centers are built on the UI thread, so calls made right after init returns still see
        // null until this Runnable runs.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                parentsCenter = new ParentsCenter(activity, isGeneralChannel);
                parentsCenter.init();
                // The current eye-mode value is returned here and sent at once just below. Later
                // changes arrive through the listener.
                String eye = parentsCenter.addEyesModeListener(new ParentsCenter.EyesModeListener() {
                    @Override
                    public void onChange(String msg) {
                        UnityPlayer.UnitySendMessage(objectName,
                                "onChangePC_EYE",msg);
                    }
                });
                UnityPlayer.UnitySendMessage(objectName,
                        "onChangePC_EYE", eye);

                parentsCenter.addIsBuyListener(new ParentsCenter.IsBuyListener() {
                    @Override
                    public void isBuy(boolean is) {
                        // The purchase state maps to "video_1" or "video_0".
                        UnityPlayer.UnitySendMessage(objectName,
                                "onChangePC_VIP",is?"video_1":"video_0");
                    }
                });

                parentsCenter.addSexListener(new ParentsCenter.SexListener() {
                    @Override
                    public void loginSex(boolean is) {
                        UnityPlayer.UnitySendMessage(objectName,
                                "onChangePC_SEX",is?"1":"0");
                    }
                });

                parentsCenter.getLikesNum(new ParentsCenter.LikesListener() {
                    @Override
                    public void likes(String num) {
                        UnityPlayer.UnitySendMessage(objectName,
                                "onChangePC_MSG",num);
                    }
                });

                // SocialCenter is created after ParentsCenter, so socialCenter can still be null
                // for a while after parentsCenter is set.
                socialCenter = new SocialCenter(activity);
                socialCenter.addTargetPageListener(new SocialCenter.TargetPageListener() {
                    @Override
                    public void target(String msg) {
                        UnityPlayer.UnitySendMessage(objectName,
                                "onChangePC_PlayGame",msg);
                    }
                });
            }
        });
    }

    /**
     * Reports "1" or "0" to onChangePC_UPLOAD. Without ParentsCenter it sends "0" at once.
     */
    public void uploadUserImage(String path, String gametype){
        if(parentsCenter!=null){
            parentsCenter.uploadUserImg(path, gametype, new ParentsCenter.IsLoadListener() {
                @Override
                public void isLoad(boolean is) {
                    UnityPlayer.UnitySendMessage(unityObject,
                            "onChangePC_UPLOAD",is?"1":"0");
                }
            });
        }else{
            UnityPlayer.UnitySendMessage(unityObject,
                    "onChangePC_UPLOAD","0");
        }
    }

    /**
     * The sex is set before show, both on the UI thread. Nothing happens before init has built
     * ParentsCenter.
     */
    public void showParents(final boolean sex){
        if (parentsCenter!=null){
            UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    parentsCenter.setSex(sex);
                    parentsCenter.show();
                }
            });
        }
    }

    public void openPayment(){
        if (parentsCenter!=null){
            UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    parentsCenter.toPay();
                }
            });
        }
    }

    public void showSocial(boolean sex){
        if (socialCenter!=null){
            UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    socialCenter.show();

                }
            });
        }
    }


    /**
     * Returns "" until ParentsCenter exists.
     */
    public String getAppId(){
        if(parentsCenter!=null){
            return parentsCenter.getAppId();
        }
        return "";
    }

}

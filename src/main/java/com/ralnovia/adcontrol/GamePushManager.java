/*
 * Wraps a PushAar instance for the game: it opens promotion pages, starts downloads and fetches
 * home-screen icon resources that it reports to Unity. Each method fetches PushAar.getInstance()
 * lazily. requestHomeIcons also runs PushAar.init once, with the manifest's UMENG_CHANNEL value.
 * setUnityObject must be called before the icon callback fires, because the callback sends its
 * message to that object name.
 */
package com.ralnovia.adcontrol;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.gq.hp.downloadlib.GetResResult;
import com.gq.hp.downloadlib.PushAar;

public class GamePushManager {
    private static final GamePushManager instance = new GamePushManager();

    private PushAar pushAar;
    private boolean initialized = false;
    private String unityObject;

    private GamePushManager() { }

    public static GamePushManager getInstance(){
        return instance;
    }

    /**
     * Only page = 1 to 4 act; any other value does nothing.
     */
    public void openPage(int page){
        if(pushAar==null){
            pushAar = PushAar.getInstance();
        }
        if(page==1){
            //跳转中心页
            pushAar.turnToGamePage();
        }else if(page==2){
            //跳小程序
            pushAar.turnToXcx(0);
        }else if (page==3){
            //下载游戏 0-1
            pushAar.startDownload(0);
        }else if (page==4){
            //下载游戏 0-2
            pushAar.startDownload(1);
        }
    }

    public void setUnityObject(String obj){
        this.unityObject = obj;
    }

    public void openWeChat(String data, int clickIndex){
        if(pushAar==null){
            pushAar = PushAar.getInstance();
        }
        pushAar.turnToWeChat(data, clickIndex);
    }

    // 参数为"0"时对应位置的图标不显示
    public void requestHomeIcons(String slot1,String slot2,String slot3,String slot4){
        Activity activity = UnityMessenger.getInstance().getActivity();
        if(pushAar==null) {
            pushAar = PushAar.getInstance();
        }
        // The flag is set before init is tried, so a failed init is not retried on later calls.
        if(!initialized) {
            initialized = true;
            try {
                ApplicationInfo appInfo = activity.getPackageManager().getApplicationInfo(activity.getPackageName(), PackageManager.GET_META_DATA);
                String channel = appInfo.metaData.getString("UMENG_CHANNEL", "");
                pushAar.init(activity, channel);
            } catch (Exception e) {
            }
        }
       // Example: res[0]="a.png||Title", res[1]="b.png||x" and res[2]="c.png", with every slot
       // "1", send c.png, b.png, a.png and Title as the four sprites.
       pushAar.getResource(new GetResResult() {
            @Override
            public void success(String[] res) {
                String icon1,icon2,icon3,icon4,title1;
                icon1 = res[2];
                if(!res[0].equals("") && res[0].contains("||")){
                    // The -1 limit keeps trailing empty strings, so "a.png||" still yields s[1] as
                    // "" instead of a one-element array.
                    String[] s = res[0].split("\\|\\|", -1);
                    icon3 = s[0];
                    title1 = s[1];
                }else{
                    // "all install" (every APK already installed) leaves the slot empty.
                    icon3 = res[0].equals("all install") ? "" : res[0];
                    title1 = "";
                }
                if(!res[1].equals("") && res[1].contains("||")){
                    String[] s = res[1].split("\\|\\|");
                    icon2 = s[0];
                }else{
                    icon2 = res[1];
                }
                icon1 = slot1.equals("0")?"":icon1;
                icon2 = slot2.equals("0")?"":icon2;
                icon3 = slot3.equals("0")?"":icon3;
                // The fourth slot carries the title parsed from res[0], not an icon.
                icon4 = slot4.equals("0")?"":title1;
                // The message is built by concatenation. Its keys are the four sprite names passed
                // to onChangeHomeIcon.
                String message = "{\"lefttop1Sprite\":\""+icon1+"\",\"lefttop2Sprite\":\""+icon2+"\",\"lefttop3Sprite\":\""+icon3+"\",\"lefttop4Sprite\":\""+icon4+"\"}";
                UnityMessenger.getInstance().sendMessage(unityObject, "onChangeHomeIcon", message);
            }

            @Override
            public void fail(String msg) {

            }
        });
    }

    /**
     * Returns PushAar's state string for a download slot. openPage 3 and 4 start slots 0 and 1.
     */
    public String getDownloadState(int position){
        if(pushAar==null) {
            pushAar = PushAar.getInstance();
        }
        return pushAar.getDownloadState(position);
    }

    public void destroy(){
        if(pushAar==null) {
            pushAar = PushAar.getInstance();
        }
        pushAar.destroy();
    }

    /**
     * Passes the Unity activity to PushAar.reEnter.
     */
    public void reenterGame(){
        Activity activity = UnityMessenger.getInstance().getActivity();
        if(pushAar==null) {
            pushAar = PushAar.getInstance();
        }
        pushAar.reEnter(activity);
    }
}

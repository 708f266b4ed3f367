/*
 * Runs the ad formats of a Unity game on Android: splash, banner, exit native, rewarded video and
 * full-screen video, each backed by one of several network wrappers. initAds and initSdk read the
 * app's channel and version and create a full-screen overlay container. applyStatConfig then pulls
 * JSON strings from StatConfig custom properties and parses them. Parsing fills the shared
 * configParams map with ids and on/off flags, and turns each weight table into a chosen channel or
 * weight through chooseChannel; the resulting type codes and weights drive the later show and init
 * calls. All state lives in the one singleton, so config must be parsed before those calls, and
 * each outcome goes back to Unity as a string message addressed to the gameObject stored at init.
 */
package com.ralnovia.adcontrol;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.ralnovia.base.BannerAdBase;
import com.ralnovia.base.BannerListener;
import com.ralnovia.base.InterstitialAdBase;
import com.ralnovia.base.InterstitialListener;
import com.ralnovia.base.RewardVideoAdBase;
import com.ralnovia.base.RewardVideoListener;
import com.ralnovia.base.SplashAdBase;
import com.ralnovia.base.SplashListener;
import com.ralnovia.gdt.GdtBanner;
import com.ralnovia.gdt.GdtNativeFeed;
import com.ralnovia.gdt.GdtRewardVideoAd;
import com.ralnovia.gdt.GdtSplashAd;
import com.ralnovia.gdt.GdtUnifiedBanner;
import com.ralnovia.ads.NativeExpressBanner;
import com.ralnovia.ads.RewardVideoAd;
import com.ralnovia.ads.SplashAd;
import com.ralnovia.ads.TTBannerAd;
import com.ralnovia.ads.TTFullScreenAd;
import com.tencent.stat.StatConfig;
import com.unity3d.player.UnityPlayer;

import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Eagerly built singleton; every caller shares the fields below through getInstance, including the
 * ad objects and configParams.
 */
public class AdManager {
    private static final AdManager instance = new AdManager();
    /**
     * Lifecycle tags. Banner code keeps one in bannerState, where setBannerState turns FAIL into
     * NONE at once; splash and native code only pass them to the helpers that report to Unity.
     */
    public enum AdState{
        NONE,
        LOADING,
        READY,
        SHOW,
        FAIL
    }

    /**
     * Compared in initSdk with the "version" value kept in the ADCONTROL preferences; a change is
     * reported once and then stored.
     */
    private String sdkVersion = "610";
    /**
     * Full-screen overlay created once in initSdk on the UI thread and laid over the activity
     * content; splash, banner and native ads are attached to it, so those show calls need initSdk
     * to have run first.
     */
    private FrameLayout adContainer = null;
    /**
     * Defaults kept until initSdk reads the manifest metadata and the package version name. Every
     * JSON table below is looked up by channel and matched against appVersion, so both must be set
     * before applyStatConfig parses anything.
     */
    private String channel = "testad";
    private String appVersion = "1.0.0";
    /**
     * Shared store filled by the parsers, with keys of the form "<network>_<format>_app_id", "_id"
     * and "_on", e.g. "gdt_banner_id"; exit natives use "<network>_native_exit_...". parseAdConfig
     * writes all three, and the per-format parsers overwrite the id pair from channel config and
     * zero a weight whose "_on" value is "0". A missing key reads as null.
     */
    private HashMap<String, String> configParams = new HashMap<String, String>();

    /**
     * Pending one-shot banner retry. At most one is kept, because scheduleBannerRestart,
     * showBanner, destroyBanner and release each cancel it first.
     */
    private Timer restartTimer;
    /**
     * Unity object name that every message below is addressed to; set in initSdk.
     */
    private String gameObject;
    /**
     * NONE means no banner is held. showBanner builds a new banner only in NONE and otherwise just
     * repositions the current one.
     */
    public AdState bannerState = AdState.NONE;
    private BannerAdBase banner;
    /**
     * Code set by setBannerChannel: 0 none, 1 gdt, 2 bd, 3 oppo, 4 gdt2, 5 tt. showBanner switches
     * on it, and the timed restart needs it to be non-zero.
     */
    private int bannerType = 0;

    private SplashAdBase splash;
    /**
     * Code set by setSplashChannel: 0 none, 1 gdt, 2 bd, 3 oppo, 4 tt.
     */
    private int splashType = 0;

    /**
     * Exit native currently held. showNative destroys the previous one before building another,
     * and the update and hide methods cast it to the concrete class that matches nativeType.
     */
    private InterstitialAdBase exitNative;
    /**
     * Code set by setNativeExitChannel, numbered differently from banner and splash: 1 gdt, 2 bd,
     * 3 tt, 0 none.
     */
    private int nativeType = 0;

    private FrameLayout contentLayout = null;
    private String userAgent="";

    /**
     * Last requested placement, kept so the timed restart in scheduleBannerRestart can call
     * showBanner with the same arguments.
     */
    private String bannerPosition = "TOP";
    private int bannerMargin = 0;
    /**
     * When true, setSplashChannel, setNativeExitChannel and setBannerChannel force their type code
     * to 0, so the later show calls report failure.
     */
    private boolean adDisabled = false;
    //视频
    public int ttVideoWeight = 0;
    public int unityVideoWeight = 0;
    public int gdtVideoWeight = 0;
    /**
     * Filled from a "|"-separated seq such as "tt|gdt|unity"; once set, playNextVideo walks this
     * order instead of the fixed tt, unity, gdt cycle.
     */
    public String[] channelOrder;//渠道顺序
    /**
     * Per-channel reward video objects built by initVideos; they stay null until then, and
     * isVideoReady treats null as not ready.
     */
    public RewardVideoAdBase ttVideo = null;
    public RewardVideoAdBase unityVideo = null;
    public RewardVideoAdBase gdtVideo = null;
    /**
     * Rotation cursor. With channelOrder it is the index of the next slot to try and may sit at
     * channelOrder.length, which wraps to 0 on the next call. Without an order it holds 1, 2 or 3
     * for the channel (tt, unity, gdt) played last, starting from 0.
     */
    public int videoRotationIndex = 0;
    /**
     * Video that playVideo last picked; listener callbacks and release act on this field, not on a
     * captured object.
     */
    public RewardVideoAdBase currentVideo;
    //全屏
    public int fullVideoType = 0;
    public RewardVideoAdBase ttFullVideo = null;
    public RewardVideoAdBase currentFullVideo;

    /**
     * Private constructor, so the static instance above is the only one.
     */
    private AdManager() {}
    public static AdManager getInstance(){
        return instance;
    }

    /**
     * Stores the three weights for initVideos, replaces channelOrder only when seq contains "|",
     * and tells Unity whether any video channel is on. The message is
     * "flag|percent|hint|pen|canvas|normal" with flag 1 when tt+unity+gdt > 0. For example tt=2,
     * unity=0, gdt=0, percent "30" and the rest "0" sends "1|30|0|0|0|0". A seq without "|", such
     * as the default "0", keeps the previous order.
     */
    public void sendVideoState(int tt, int unity, int gdt, String percent, String hint, String pen, String canvas, String normal,String seq) {
        ttVideoWeight = tt;
        unityVideoWeight = unity;
        gdtVideoWeight = gdt;
        if (seq != null && seq.contains("|")) {
            // split takes a regular expression, so the pipe is escaped; "tt|gdt" gives ["tt",
            // "gdt"].
            channelOrder = seq.split("\\|");
        }
        if (tt+unity+gdt > 0) {
            UnityMessenger.getInstance().sendMessage(gameObject, "onChangeVideo", "1|" + percent + "|" + hint + "|" + pen + "|" + canvas + "|" + normal);
        } else {
            UnityMessenger.getInstance().sendMessage(gameObject, "onChangeVideo", "0|" + percent + "|" + hint + "|" + pen + "|" + canvas + "|" + normal);
        }
    }

    /**
     * Checks tt, then unity, then gdt, and returns true as soon as one existing object reports
     * isReady.
     */
    public boolean isAnyVideoReady(){
        if (isVideoReady("tt")){
            return true;
        }
        if (isVideoReady("unity")){
            return true;
        }
        if (isVideoReady("gdt")){
            return true;
        }
        return false;
    }

    /**
     * Any name other than "tt" or "unity" is checked against gdtVideo, so an order entry with
     * another spelling counts as gdt here.
     */
    private boolean isVideoReady(String type){
        if (type.equals("tt")) {
            return (ttVideo != null && ttVideo.isReady());
        } else if (type.equals("unity")) {
            return (unityVideo != null && unityVideo.isReady());
        } else {
            return (gdtVideo != null && gdtVideo.isReady());
        }
    }

    /**
     * Picks and plays the next ready reward video; if no channel is ready, "fail" is sent on
     * onChangeVideoState right away. With channelOrder the cursor walks the configured slots;
     * without it the method cycles through tt (1), unity (2) and gdt (3). In both cases a slot
     * that isn't ready is skipped for the next ready one, and the cursor is left where the
     * following call should continue.
     */
    public void playNextVideo(){
        if (isAnyVideoReady()){
            if (channelOrder != null){
                // A cursor left at channelOrder.length by the previous call wraps to the first
                // slot here; with an order of 3 entries, cursor 3 becomes 0.
                if (videoRotationIndex > channelOrder.length - 1){
                    videoRotationIndex = 0;
                }
                String ttag = channelOrder[videoRotationIndex];
                // A ready slot is stepped past before playing, so order ["tt","gdt"] with both
                // always ready alternates tt, gdt, tt.
                if (isVideoReady(ttag))
                {
                    videoRotationIndex++;
                    playVideo(ttag);
                    return;
                }
                else
                {
                    // On the last slot there is nothing further to scan, so the cursor is pushed
                    // to length and the loop below searches from index 0.
                    if (videoRotationIndex == channelOrder.length - 1)
                    {
                        videoRotationIndex++;
                    }
                    else
                    {
                        // Scans the remaining slots, with the cursor following the scan. A hit at
                        // i leaves the cursor on i rather than i+1, so the next call starts at
                        // that same slot. For example, order ["tt","gdt","unity"], cursor 1, gdt
                        // not ready and unity ready leaves the cursor at 2 and plays unity.
                        boolean playSuccess = false;
                        for (int i = videoRotationIndex + 1; i <= channelOrder.length - 1; i++)
                        {
                            videoRotationIndex = i;
                            if (isVideoReady(channelOrder[i]))
                            {
                                playVideo(channelOrder[i]);
                                playSuccess = true;
                                break;
                            }

                        }
                        if (playSuccess)
                        {
                            return;
                        }
                    }
                }
                // Nothing ready from this slot to the end of the order: the search goes on from its start.
                for (int i = 0; i < channelOrder.length; i++)
                {
                    // A hit at i sets the cursor to i+1 so the rotation resumes after it. If no
                    // listed channel is ready although isAnyVideoReady passed, which happens when
                    // the ready channel isn't named in the order, control falls through to the
                    // "fail" message.
                    if (isVideoReady(channelOrder[i]))
                    {
                        videoRotationIndex = i + 1;
                        playVideo(channelOrder[i]);
                        return;
                    }
                }

            }else{
                // Fixed cycle: the cursor advances first and wraps from 4 back to 1. A cursor at 0
                // therefore starts with tt, and a cursor at 3 (gdt played last) moves on to tt.
                videoRotationIndex++;
                if (videoRotationIndex >= 4){
                    videoRotationIndex = 1;
                }
                // Each slot tries its own channel, then the other two in cyclic order, and sets
                // the cursor to the one it plays. For example, cursor 1 becomes 2; if unity isn't
                // ready but gdt is, the cursor becomes 3 and gdt plays, and the next call wraps to
                // 1 and tries tt first. Since isAnyVideoReady passed, one of the three checks in
                // each slot succeeds.
                if (videoRotationIndex == 1){
                    if (isVideoReady("tt")){
                        playVideo("tt");
                        return;
                    }else if (isVideoReady("unity")){
                        videoRotationIndex = 2;
                        playVideo("unity");
                        return;
                    }else if (isVideoReady("gdt")){
                        videoRotationIndex = 3;
                        playVideo("gdt");
                        return;
                    }
                }else if (videoRotationIndex == 2){
                    if (isVideoReady("unity")){
                        playVideo("unity");
                        return;
                    }else if (isVideoReady("gdt")){
                        videoRotationIndex = 3;
                        playVideo("gdt");
                        return;
                    }else if (isVideoReady("tt")){
                        videoRotationIndex = 1;
                        playVideo("tt");
                        return;
                    }
                }else if (videoRotationIndex == 3){
                    if (isVideoReady("gdt")){
                        playVideo("gdt");
                        return;
                    }else if (isVideoReady("tt")){
                        videoRotationIndex = 1;
                        playVideo("tt");
                        return;
                    }else if (isVideoReady("unity")){
                        videoRotationIndex = 2;
                        playVideo("unity");
                        return;
                    }
                }else{
                    // A cursor that is 0 or negative after the increment returns without playing
                    // or sending anything.
                    return;
                }
            }
        }
        // Reached when no video is ready at all, or when channelOrder names no ready channel.
        UnityMessenger.getInstance().sendMessage(gameObject,"onChangeVideoState","fail");
    }

    /**
     * Maps the name to its channel object; a name that isn't recognised leaves currentVideo as it
     * was. The listener is attached only on that object's first play (hasListener), and it relays
     * show, fail, close and reward to Unity on onChangeVideoState. A null object sends "fail" at
     * once.
     */
    private void playVideo(String type){
        if (type.equals("tt")) {
            currentVideo = ttVideo;
        } else if (type.equals("unity")) {
            currentVideo = unityVideo;
        } else if (type.equals("gdt")) {
            currentVideo = gdtVideo;
        }

        if (currentVideo != null){

            if (!currentVideo.hasListener()){
                currentVideo.setListener(new RewardVideoListener() {
                    @Override
                    public void onVideoShow(String msg) {
                        UnityMessenger.getInstance().sendMessage(gameObject,"onChangeVideoState","show");
                    }

                    @Override
                    public void onVideoFailed(String msg) {
                        UnityMessenger.getInstance().sendMessage(gameObject,"onChangeVideoState","fail");
                    }

                    @Override
                    public void onVideoClose(String msg) {
                        UnityMessenger.getInstance().sendMessage(gameObject,"onChangeVideoState","close");
                    }

                    @Override
                    public void onVideoReward(String msg) {
                        UnityMessenger.getInstance().sendMessage(gameObject,"onChangeVideoState","reward");
                    }

                    @Override
                    public void onVideoReload(String msg) {
                        // Acts on the currentVideo field as it is when the callback runs, not on
                        // the object this listener was attached to.
                        currentVideo.reset();
                    }
                });
            }
            currentVideo.show();
        }else {
            UnityMessenger.getInstance().sendMessage(gameObject,"onChangeVideoState","fail");
        }
    }
    /**
     * Arms a single retry 10000 ms (10 s) after a banner failure, cancelling any earlier timer so
     * retries don't stack. The task runs on the Timer's own background thread. It stops that timer
     * and clears restartTimer. It calls showBanner with the stored position and margin only if no
     * banner is held (state NONE, banner null) and a channel is still chosen (bannerType
     * non-zero); otherwise it does nothing.
     */
    private void scheduleBannerRestart(){
        if (restartTimer != null){
            restartTimer.cancel();
            restartTimer = null;
        }
        final Activity activity = UnityMessenger.getInstance().getActivity();
        // The local reference lets the task stop its own timer even after restartTimer has been
        // cleared or replaced.
        final Timer timer = new Timer();
        restartTimer = timer;
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                timer.cancel();
                restartTimer = null;
                if (bannerState == AdState.NONE && banner == null && bannerType != 0){
                    EventReporter.getInstance().report(activity,"BANNER_RESTART",""+bannerType);
                    Log.i("unity","auto showBanner "+bannerType);
                    showBanner(bannerPosition,bannerMargin);
                }
            }
        };
        restartTimer.schedule(task,10000);
    }
    /**
     * Weighted random pick over three channels, with bands laid out gdt first, then baidu, then
     * tt, whatever the parameter order. A draw r in [0,1) gives i = floor(r*total)+1 in 1..total.
     * For example baidu=2, gdt=3, tt=5 gives total 10: i 1–3 is "gdt", 4–5 is "bd" and 6–10 is
     * "tt", i.e. 30/20/50 percent. All weights 0 returns "none" without drawing, and a zero weight
     * leaves an empty band that can't be hit.
     */
    public String chooseChannel(int baidu,int gdt,int tt)
    {
        int bdminValue = gdt + baidu;
        int ttminValue = bdminValue+tt;
        if (ttminValue == 0) return "none";
        double random = Math.random();
        int i_random = ((int)(random*ttminValue))+1;

        if(i_random<=gdt) return "gdt";
        if (i_random > gdt && i_random <= bdminValue) return "bd";
        if (i_random > bdminValue && i_random <= ttminValue) return "tt";
        return "none";
    }
    /**
     * Same weighted draw with an "oppo" band between bd and tt: the bands are gdt, bd, oppo, tt.
     * For example (baidu 0, gdt 1, oppo 0, tt 3) gives total 4: i=1 is "gdt" and 2–4 is "tt".
     */
    public String chooseChannel(int baidu,int gdt,int oppo,int tt)
    {
        int bdminValue = gdt + baidu;
        int oppominValue = bdminValue + oppo;
        int ttminValue = oppominValue+tt;
        if (ttminValue == 0) return "none";
        double random = Math.random();
        int i_random = ((int)(random*ttminValue))+1;

        if(i_random<=gdt) return "gdt";
        if (i_random > gdt && i_random <= bdminValue) return "bd";
        if (i_random > bdminValue && i_random <= oppominValue) return "oppo";
        if (i_random > oppominValue && i_random <= ttminValue) return "tt";
        return "none";
    }
    /**
     * Five-band version used for banners, with bands gdt, bd, oppo, gdt2 and tt in that order. For
     * example gdt2=5 and tt=5 with the rest 0: i 1–5 is "gdt2" and 6–10 is "tt".
     */
    public String chooseChannel(int baidu,int gdt,int oppo,int gdt2,int tt)
    {
        int bdminValue = gdt + baidu;
        int oppominValue = bdminValue + oppo;
        int gdt2minValue = oppominValue + gdt2;
        int ttminValue = gdt2minValue + tt;
        if (ttminValue == 0) return "none";
        double random = Math.random();
        int i_random = ((int)(random*ttminValue))+1;

        if(i_random<=gdt) return "gdt";
        if (i_random > gdt && i_random <= bdminValue) return "bd";
        if (i_random > bdminValue && i_random <= oppominValue) return "oppo";
        if (i_random > oppominValue && i_random <= gdt2minValue) return "gdt2";
        if (i_random > gdt2minValue && i_random <= ttminValue) return "tt";
        return "none";
    }
    /**
     * Registers the Unity object with GamePushManager, then hands off to initSdk.
     */
    public void initAds(String gameobject,boolean manual, String extra,boolean exceedTime) {
        GamePushManager.getInstance().setUnityObject(gameobject);
        initSdk(gameobject,manual,exceedTime);
    }
    /**
     * Records gameObject, then works in two parts. On the UI thread it reads the WebView user
     * agent, creates adContainer once, reads channel and version, starts the login and finally
     * calls applyStatConfig, so parsing sees the real channel and appVersion. On the calling
     * thread it runs the one-time version report right away. manual says whether the splash is
     * shown as soon as its config is parsed; exceedTime false blanks the banner, native, video,
     * full video and splash tables.
     */
    public void initSdk(final String gameobject,final boolean manual,final boolean exceedTime)
    {
        Log.i("unity", "sdk_version : "+sdkVersion);
        gameObject = gameobject;
        final Activity activity = UnityMessenger.getInstance().getActivity();
        RootUtil.isDeviceRooted(activity);
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A throwaway WebView is built only to read the default user agent into userAgent
                // and is destroyed right after; WebView must be created on the UI thread, hence
                // the runnable.
                WebView wb = new WebView(activity);
                try {
                    userAgent =wb.getSettings().getUserAgentString();
                }catch (Exception e){

                }
                wb.destroy();
                // The guard keeps a second initSdk from stacking another overlay on the activity.
                if (adContainer == null)
                {
                    adContainer = new FrameLayout(activity);
                    // MATCH_PARENT in both directions lets ads be placed anywhere on screen; the
                    // focus settings let the overlay take focus.
                    activity.addContentView(adContainer, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                    adContainer.setFocusable(true);
                    adContainer.setFocusableInTouchMode(true);
                }
                try
                {
                    // channel comes from the UMENG_CHANNEL manifest metadata, or empty if that key
                    // is missing, and appVersion from the package versionName. Any exception here,
                    // e.g. when there is no metadata bundle, is swallowed and skips the login;
                    // channel and appVersion then keep whatever was assigned before the failure,
                    // "testad" and "1.0.0" by default.
                    ApplicationInfo info = activity.getPackageManager().getApplicationInfo(activity.getPackageName(), PackageManager.GET_META_DATA);
                    channel = info.metaData.getString("UMENG_CHANNEL", "");
                    PackageInfo pinfo  = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0);
                    appVersion = pinfo.versionName;
                    Log.i("unity", channel);
                    Log.i("unity", appVersion);
                    // These static fields are set before the builder is created and startLogin
                    // runs.
                    LoginUrlBuilder.channel = channel;
                    LoginUrlBuilder.version = appVersion;
                    LoginUrlBuilder.packageName = activity.getPackageName();
                    LoginUrlBuilder builer = new LoginUrlBuilder(3);
                    builer.startLogin(activity);
                }catch(Exception ex)
                {

                }

                // Last step on the UI thread, after channel, appVersion and adContainer are in
                // place.
                applyStatConfig(manual,exceedTime);
            }
        });
        //打点
        SharedPreferences share = activity.getSharedPreferences("ADCONTROL", Context.MODE_PRIVATE);
        // Runs on the calling thread without waiting for the UI runnable. The ADCONTROL
        // preferences hold the last reported sdkVersion; when it is missing or different, the new
        // value is committed synchronously and an ADCONTROL event is reported, so each device
        // reports a given version once.
        String version = share.getString("version","");
        if (version.equals("") || !version.equals(sdkVersion)){
            SharedPreferences.Editor edit = share.edit();
            edit.putString("version", sdkVersion);
            edit.commit();
            EventReporter.getInstance().report(activity,"ADCONTROL",sdkVersion);
        }
    }
    /**
     * Reads every remote setting from StatConfig custom properties and feeds the parsers in a
     * fixed order. The "ad" table goes first because it fills the "_app_id", "_id" and "_on"
     * entries that the per-format parsers then overwrite or check; ttadc and gdtadc go to the
     * daily config loaders. With exceedTime false, the channel and extra strings for banner,
     * native, video, full video and splash are blanked, so their draws see no weights. Pay, idle
     * time and home button are always parsed.
     */
    public void applyStatConfig(boolean manual,boolean exceedTime) {
        Activity activity = UnityMessenger.getInstance().getActivity();
        String ttadc = StatConfig.getCustomProperty(activity, "ttadc");
        TTDailyAdConfig.getInstance().loadConfig(ttadc);
        String gdtadc = StatConfig.getCustomProperty(activity, "gdtadc");
        DailyAdConfig.getInstance().loadConfig(gdtadc);
        //广告开关
        String ad = StatConfig.getCustomProperty(activity, "ad");
        parseAdConfig(ad);
        //支付开关
        String pay = StatConfig.getCustomProperty(activity, "pay");
        sendPayState(pay);
        //Banner
        String banner_channel = StatConfig.getCustomProperty(activity, "banner_channel");
        String banner_extra = StatConfig.getCustomProperty(activity, "banner_extra");
        if (!exceedTime) { banner_channel = ""; banner_extra = ""; }
        parseBannerConfig(banner_channel, banner_extra);
        //插屏
        String native_channel = StatConfig.getCustomProperty(activity, "native_channel");
        String native_extra = StatConfig.getCustomProperty(activity, "native_extra");
        if (!exceedTime) { native_channel = ""; native_extra = ""; }
        parseNativeExitConfig(native_channel, native_extra);
        //游戏参数
        String game_parameter = StatConfig.getCustomProperty(activity, "game_parameter");
        parseIdleTimeConfig(game_parameter);
        //HomeButton
        String home = StatConfig.getCustomProperty(activity, "home");
        sendHomeButton(home);
        //视频权重
        String video_channel = StatConfig.getCustomProperty(activity, "video_channel");
        String video_extra = StatConfig.getCustomProperty(activity, "video_extra");
        if (!exceedTime) { video_channel = ""; video_extra = ""; }
        parseVideoConfig(video_channel, video_extra);
        //全屏视频权重
        String fullvideo_channel = StatConfig.getCustomProperty(activity, "fullvideo_channel");
        String fullvideo_extra = StatConfig.getCustomProperty(activity, "fullvideo_extra");
        if (!exceedTime) { fullvideo_channel = ""; fullvideo_extra = ""; }
        parseFullVideoConfig(fullvideo_channel, fullvideo_extra);
        //开屏
        String splash_channel = StatConfig.getCustomProperty(activity, "splash_channel");
        String splash_extra = StatConfig.getCustomProperty(activity, "splash_extra");
        // Splash comes last; with manual true, loadSplashConfig shows it at once, and that uses
        // adContainer.
        if (exceedTime)
        {
            loadSplashConfig(splash_channel, splash_extra, manual);
        }
        else
        {
            loadSplashConfig("", "", manual);
        }
    }
    /** 支付开关 **/
    public void sendPayState(String jsonData){
        Activity activity = UnityMessenger.getInstance().getActivity();
        try {
            if (jsonData == null || jsonData.equals("0") || jsonData.equals("")){
                UnityPlayer.UnitySendMessage(gameObject,"onChangePay","0");
                return;
            }
            JSONObject jsonObj = new JSONObject(jsonData);
            JSONObject promotion_channel = jsonObj.getJSONObject("vip");
            String on = promotion_channel.getString("on");
            if (promotion_channel.getString("extra").contains(appVersion) && promotion_channel.getString("extrac").contains(channel)){
                on = "0";
            }
            if (Build.VERSION.SDK_INT == 21 || Build.VERSION.SDK_INT == 22){
                UnityPlayer.UnitySendMessage(gameObject,"onChangePay","0");
                return;
            }
            UnityPlayer.UnitySendMessage(gameObject,"onChangePay",on);
        } catch (JSONException e) {
            UnityPlayer.UnitySendMessage(gameObject,"onChangePay","0");
        }
    }

    /**
     * Hides or unhides the live banner; does nothing while no banner is held.
     */
    public void setBannerPaused(boolean paused){
        if (bannerState != AdState.NONE && banner != null){
            banner.setHidden(paused);
        }
    }
    /**
     * Chooses the splash channel from two JSON strings. jsonData maps channel to an array of
     * version entries; the first entry whose "version" contains appVersion supplies the baidu,
     * gdt, oppo and tt weights. config maps channel to an object whose id pairs are copied into
     * configParams and whose weights are used only when no version entry matched. A network whose
     * "<net>_splash_on" flag is "0" is dropped, and the four-band draw picks the channel. With
     * manual true the splash is shown at once, even when the result is "none".
     */
    public void loadSplashConfig(String config,String jsonData, boolean manual) {
        int baidu_min = 0;
        int gdt_min = 0;
        int oppo_min = 0;
        int tt_min = 0;
        boolean b_exist = false;
        try {
            if (jsonData != null && !jsonData.equals("0") && !jsonData.equals("")) {  //版本配置
                JSONObject jsonObj = new JSONObject(jsonData);
                if (jsonObj.has(channel)) {
                    JSONArray array = jsonObj.getJSONArray(channel);
                    // Only the first matching entry counts (break). For example
                    // {"testad":[{"version":"1.0.0,1.0.1","gdt":"3","tt":"7"}]} with channel
                    // testad and appVersion 1.0.0 gives gdt 3 and tt 7, with baidu and oppo 0. The
                    // weights are strings parsed as integers.
                    for (int i = 1; i <= array.length(); i++) {
                        if (array.getJSONObject(i - 1).getString("version").contains(appVersion)) {
                            b_exist = true;
                            if (array.getJSONObject(i - 1).has("baidu"))
                                baidu_min = Integer.parseInt(array.getJSONObject(i - 1).getString("baidu"));
                            if (array.getJSONObject(i - 1).has("gdt"))
                                gdt_min = Integer.parseInt(array.getJSONObject(i - 1).getString("gdt"));
                            if (array.getJSONObject(i - 1).has("oppo"))
                                oppo_min = Integer.parseInt(array.getJSONObject(i - 1).getString("oppo"));
                            if (array.getJSONObject(i - 1).has("tt"))
                                tt_min = Integer.parseInt(array.getJSONObject(i - 1).getString("tt"));

                            break;
                        }
                    }
                }
            }
            if (config != null && !config.equals("0") && !config.equals("")) {  //渠道配置
                JSONObject jsonObj = new JSONObject(config);
                if (jsonObj.has(channel)) {
                    JSONObject chanSplashConfig = jsonObj.getJSONObject(channel);

                    // baidu splash config
                    if(chanSplashConfig.has("baidu_app_id") && chanSplashConfig.has("baidu_id"))
                    {
                        // An id pair is written only when both of its keys are present, and it
                        // replaces any value parseAdConfig stored under the same key.
                        if (configParams.containsKey("baidu_splash_app_id"))
                        {
                            configParams.remove("baidu_splash_app_id");
                        }
                        configParams.put("baidu_splash_app_id",chanSplashConfig.getString("baidu_app_id"));

                        if (configParams.containsKey("baidu_splash_id"))
                        {
                            configParams.remove("baidu_splash_id");
                        }
                        configParams.put("baidu_splash_id",chanSplashConfig.getString("baidu_id"));
                    }

                    // gdt splash config
                    if(chanSplashConfig.has("gdt_app_id") && chanSplashConfig.has("gdt_id"))
                    {
                        if (configParams.containsKey("gdt_splash_app_id"))
                        {
                            configParams.remove("gdt_splash_app_id");
                        }
                        configParams.put("gdt_splash_app_id",chanSplashConfig.getString("gdt_app_id"));

                        if (configParams.containsKey("gdt_splash_id"))
                        {
                            configParams.remove("gdt_splash_id");
                        }
                        configParams.put("gdt_splash_id",chanSplashConfig.getString("gdt_id"));
                    }

                    // gdt插屏
                    if(chanSplashConfig.has("gdt_app_id") && chanSplashConfig.has("gdt_interstitial_id"))
                    {
                        // The gdt interstitial pair rides along with the splash config and shares
                        // gdt_app_id; showSplash attaches it to the gdt splash when
                        // gdt_interstitial_on is "1".
                        if (configParams.containsKey("gdt_interstitial_app_id"))
                        {
                            configParams.remove("gdt_interstitial_app_id");
                        }
                        configParams.put("gdt_interstitial_app_id",chanSplashConfig.getString("gdt_app_id"));

                        if (configParams.containsKey("gdt_interstitial_id"))
                        {
                            configParams.remove("gdt_interstitial_id");
                        }
                        configParams.put("gdt_interstitial_id",chanSplashConfig.getString("gdt_interstitial_id"));
                    }

                    // oppo splash config
                    if(chanSplashConfig.has("oppo_app_id") && chanSplashConfig.has("oppo_id"))
                    {
                        if (configParams.containsKey("oppo_splash_app_id"))
                        {
                            configParams.remove("oppo_splash_app_id");
                        }
                        configParams.put("oppo_splash_app_id",chanSplashConfig.getString("oppo_app_id"));

                        if (configParams.containsKey("oppo_splash_id"))
                        {
                            configParams.remove("oppo_splash_id");
                        }
                        configParams.put("oppo_splash_id",chanSplashConfig.getString("oppo_id"));
                    }
                    //gdt2 插屏
                    if(chanSplashConfig.has("gdt_app_id") && chanSplashConfig.has("gdt2_interstitial_id"))
                    {
                        // The gdt2 interstitial also takes gdt_app_id, unlike gdt2 banners in
                        // parseBannerConfig, which use gdt2_app_id.
                        if (configParams.containsKey("gdt2_interstitial_app_id"))
                        {
                            configParams.remove("gdt2_interstitial_app_id");
                        }
                        configParams.put("gdt2_interstitial_app_id",chanSplashConfig.getString("gdt_app_id"));

                        if (configParams.containsKey("gdt2_interstitial_id"))
                        {
                            configParams.remove("gdt2_interstitial_id");
                        }
                        configParams.put("gdt2_interstitial_id",chanSplashConfig.getString("gdt2_interstitial_id"));
                    }
                    // tt splash config
                    if(chanSplashConfig.has("tt_app_id") && chanSplashConfig.has("tt_id"))
                    {
                        if (configParams.containsKey("tt_splash_app_id"))
                        {
                            configParams.remove("tt_splash_app_id");
                        }
                        configParams.put("tt_splash_app_id",chanSplashConfig.getString("tt_app_id"));

                        if (configParams.containsKey("tt_splash_id"))
                        {
                            configParams.remove("tt_splash_id");
                        }
                        configParams.put("tt_splash_id",chanSplashConfig.getString("tt_id"));
                    }

                    // Channel-level weights are a fallback: they apply only when no version entry
                    // matched, and a weight absent here then stays 0.
                    if (!b_exist){
                        if (chanSplashConfig.has("gdt"))
                            gdt_min = Integer.parseInt(chanSplashConfig.getString("gdt"));
                        if (chanSplashConfig.has("baidu"))
                            baidu_min = Integer.parseInt(chanSplashConfig.getString("baidu"));
                        if (chanSplashConfig.has("oppo"))
                            oppo_min = Integer.parseInt(chanSplashConfig.getString("oppo"));
                        if (chanSplashConfig.has("tt"))
                            tt_min = Integer.parseInt(chanSplashConfig.getString("tt"));
                    }
                }
            }

            // An "_on" flag of "0" from the "ad" table switches that network off whatever its
            // weight; a missing flag leaves the weight alone. For example gdt 3, tt 7 and
            // gdt_splash_on "0" zero the gdt weight, so every draw gives "tt".
            if(baidu_min > 0 && configParams.containsKey("baidu_splash_on") && configParams.get("baidu_splash_on").equals("0"))
            {
                baidu_min = 0;
            }
            if(gdt_min > 0 && configParams.containsKey("gdt_splash_on") && configParams.get("gdt_splash_on").equals("0"))
            {
                gdt_min = 0;
            }
            if(oppo_min > 0 && configParams.containsKey("oppo_splash_on") && configParams.get("oppo_splash_on").equals("0"))
            {
                oppo_min = 0;
            }
            if(tt_min > 0 && configParams.containsKey("tt_splash_on") && configParams.get("tt_splash_on").equals("0"))
            {
                tt_min = 0;
            }
            // This local channel shadows the field from here to the end of the method; the lookups
            // above used the field.
            String channel = chooseChannel(baidu_min, gdt_min, oppo_min, tt_min);
            setSplashChannel(channel);
            if (manual){
                showSplash();
            }

        } catch (JSONException e) {
            // Malformed JSON or a missing key falls back to no splash; with manual true,
            // showSplash then reports "fail".
            setSplashChannel("none");
            if (manual){
                showSplash();
            }
        }
    }

    /**
     * Handles only the "exit" position, placing and revealing the exit native. The casts pair
     * nativeType 1 with GdtNativeFeed and 3 with NativeExpressBanner, the classes showNative
     * builds for those codes. Other types and a null exitNative are ignored.
     */
    public void updateExitNative(String position, int x, int y, int mWidth, int mHeight) {
        if (position.equals("exit")){
            if (nativeType == 1){
                if (exitNative != null){
                    ((GdtNativeFeed)exitNative).setLayout(x,y,mWidth,mHeight);
                    ((GdtNativeFeed)exitNative).setRunning(true);
                }
            }else if (nativeType == 3){
                if (exitNative != null){
                    ((NativeExpressBanner)exitNative).setBannerLayout(x,y,mWidth,mHeight);
                    ((NativeExpressBanner)exitNative).setVisible(true);
                }
            }
        }
    }
    /**
     * Forwards the orientation to the held exit native, whatever its class.
     */
    public void updateExitNativeSize(String position,int orientation){
        if (position.equals("exit")){
            if (exitNative != null){
                exitNative.setOrientation(orientation);
            }
        }
    }
    /**
     * Passes offset on through setTimeout of the held exit native.
     */
    public void updateExitNativeOffset(String position, int offset) {
        if (position.equals("exit")) {
            if (exitNative != null) {
                exitNative.setTimeout(offset);
            }
        }
    }
    /**
     * Reads the "ad" table of per-placement settings into configParams. Null, "0" or empty input
     * changes nothing and returns false. Most placements go through parseChannelConfig; the three
     * native entries sit one level deeper under "exit" and are stored as
     * "<net>_native_exit_app_id", "_id" and "_on". A missing key in a native "exit" object ends
     * the method with false and keeps whatever was stored before it. For example
     * {"gdt_banner":{"app_id":"A","id":"B","on":"0"}} stores gdt_banner_on = "0", which later
     * zeroes the gdt banner weight.
     */
    public boolean parseAdConfig(String config)
    {
        if (config == "") return false;
        if (config == null || config.equals("0") || config.equals("")) return false;
        try {
            JSONObject jsonObj = new JSONObject(config);
            if (jsonObj.has("baidu_banner")) {
                parseChannelConfig("baidu_banner", jsonObj);
            }
            if (jsonObj.has("baidu_splash")) {
                parseChannelConfig("baidu_splash", jsonObj);
            }
            if (jsonObj.has("gdt_banner")) {
                parseChannelConfig("gdt_banner", jsonObj);
            }
            if (jsonObj.has("gdt_splash")) {
                parseChannelConfig("gdt_splash", jsonObj);
            }

            if (jsonObj.has("baidu_native")) {
                JSONObject promotion_channel = jsonObj.getJSONObject("baidu_native");
                if (promotion_channel.has("exit")) {
                    JSONObject exit = promotion_channel.getJSONObject("exit");
                    configParams.put("baidu_native" + "_exit_app_id", exit.getString("app_id"));
                    configParams.put("baidu_native" + "_exit_id", exit.getString("id"));
                    configParams.put("baidu_native" + "_exit_on", exit.getString("on"));
                }

            }

            if (jsonObj.has("gdt_native")) {
                JSONObject promotion_channel = jsonObj.getJSONObject("gdt_native");
                if (promotion_channel.has("exit")) {
                    JSONObject exit = promotion_channel.getJSONObject("exit");
                    configParams.put("gdt_native" + "_exit_app_id", exit.getString("app_id"));
                    configParams.put("gdt_native" + "_exit_id", exit.getString("id"));
                    configParams.put("gdt_native" + "_exit_on", exit.getString("on"));
                }
            }

            if (jsonObj.has("oppo_splash")) {
                parseChannelConfig("oppo_splash", jsonObj);
            }
            if (jsonObj.has("oppo_banner")) {
                parseChannelConfig("oppo_banner", jsonObj);
            }

            if (jsonObj.has("gdt_interstitial")) {
                parseChannelConfig("gdt_interstitial", jsonObj);
            }

            if (jsonObj.has("tt_banner")) {
                parseChannelConfig("tt_banner", jsonObj);
            }
            if (jsonObj.has("tt_splash")) {
                parseChannelConfig("tt_splash", jsonObj);
            }

            if (jsonObj.has("tt_native")) {
                JSONObject promotion_channel = jsonObj.getJSONObject("tt_native");
                if (promotion_channel.has("exit")) {
                    JSONObject exit = promotion_channel.getJSONObject("exit");
                    configParams.put("tt_native" + "_exit_app_id", exit.getString("app_id"));
                    configParams.put("tt_native" + "_exit_id", exit.getString("id"));
                    configParams.put("tt_native" + "_exit_on", exit.getString("on"));
                }
            }

            if (jsonObj.has("tt_video")) {
                parseChannelConfig("tt_video", jsonObj);
            }
            if (jsonObj.has("unity_video")) {
                parseChannelConfig("unity_video", jsonObj);
            }
            if (jsonObj.has("gdt_video")) {
                parseChannelConfig("gdt_video", jsonObj);

            }

            if (jsonObj.has("gdt2_banner")) {
                parseChannelConfig("gdt2_banner", jsonObj);
            }
            if (jsonObj.has("gdt2_interstitial")) {
                parseChannelConfig("gdt2_interstitial", jsonObj);
            }

            if (jsonObj.has("tt_fullvideo")) {
                parseChannelConfig("tt_fullvideo", jsonObj);
            }

            return true;
        } catch (JSONException e){
            return false;
        }
    }
    /**
     * Copies app_id, id and on of one placement into "<chan>_app_id", "<chan>_id" and "<chan>_on".
     * Errors are swallowed, and the puts run in order, so when "on" is missing the first two are
     * already stored and any earlier "_on" value remains.
     */
    public void parseChannelConfig(String chan, JSONObject jsonObj) {
        try {
            JSONObject channel_config = jsonObj.getJSONObject(chan);
            configParams.put(chan + "_app_id", channel_config.getString("app_id"));
            configParams.put(chan + "_id", channel_config.getString("id"));
            configParams.put(chan + "_on", channel_config.getString("on"));
        } catch (JSONException e) {
        }
    }
    /**
     * Banner counterpart of loadSplashConfig, with five networks: gdt, baidu, oppo, gdt2 and tt. A
     * matching version entry wins over the channel weights, "<net>_banner_on" = "0" drops a
     * network, and the five-band draw sets bannerType through setBannerChannel. Returns true when
     * parsing succeeds, even if the result is "none"; blank inputs and JSON errors set "none" and
     * return false.
     */
    public boolean parseBannerConfig(String config,String jsonData)
    {
        int gdt_min = 0;
        int baidu_min = 0;
        int oppo_min = 0;
        int gdt2_min = 0;
        int tt_min = 0;

        boolean b_exist = false;
        if (config != "" || jsonData != ""){
            try {
                //版本配置
                if (jsonData != null && !jsonData.equals("0") && !jsonData.equals(""))
                {
                    JSONObject jsonObj = new JSONObject(jsonData);
                    if(jsonObj.has(channel)) {
                        JSONArray array = jsonObj.getJSONArray(channel);
                        for (int i = 1; i <= array.length(); i++) {
                            if (array.getJSONObject(i - 1).getString("version").contains(appVersion)) {
                                b_exist = true;
                                if (array.getJSONObject(i - 1).has("gdt"))
                                    gdt_min = Integer.parseInt(array.getJSONObject(i - 1).getString("gdt"));
                                if (array.getJSONObject(i - 1).has("baidu"))
                                    baidu_min = Integer.parseInt(array.getJSONObject(i - 1).getString("baidu"));
                                if (array.getJSONObject(i - 1).has("oppo"))
                                    oppo_min = Integer.parseInt(array.getJSONObject(i - 1).getString("oppo"));

                                if (array.getJSONObject(i - 1).has("gdt2"))
                                    gdt2_min = Integer.parseInt(array.getJSONObject(i - 1).getString("gdt2"));

                                if (array.getJSONObject(i - 1).has("tt"))
                                    tt_min = Integer.parseInt(array.getJSONObject(i - 1).getString("tt"));
                                break;
                            }
                        }
                    }
                }
                //广告配置
                if (config != null && !config.equals("0") && !config.equals(""))  //渠道配置
                {
                    JSONObject jsonObj = new JSONObject(config);
                    if (jsonObj.has(channel)) {
                        JSONObject chanSplashConfig = jsonObj.getJSONObject(channel);
                        //baidu banner config
                        if(chanSplashConfig.has("baidu_app_id") && chanSplashConfig.has("baidu_id"))
                        {
                            if (configParams.containsKey("baidu_banner_app_id"))
                            {
                                configParams.remove("baidu_banner_app_id");
                            }
                            configParams.put("baidu_banner_app_id",chanSplashConfig.getString("baidu_app_id"));
                            if (configParams.containsKey("baidu_banner_id"))
                            {
                                configParams.remove("baidu_banner_id");
                            }
                            configParams.put("baidu_banner_id",chanSplashConfig.getString("baidu_id"));

                        }
                        //gdt banner config
                        if(chanSplashConfig.has("gdt_app_id") && chanSplashConfig.has("gdt_id"))
                        {
                            if (configParams.containsKey("gdt_banner_app_id"))
                            {
                                configParams.remove("gdt_banner_app_id");
                            }
                            configParams.put("gdt_banner_app_id",chanSplashConfig.getString("gdt_app_id"));

                            if (configParams.containsKey("gdt_banner_id"))
                            {
                                configParams.remove("gdt_banner_id");
                            }
                            configParams.put("gdt_banner_id",chanSplashConfig.getString("gdt_id"));

                        }
                        //oppo banner config
                        if(chanSplashConfig.has("oppo_app_id") && chanSplashConfig.has("oppo_id"))
                        {
                            if (configParams.containsKey("oppo_banner_app_id"))
                            {
                                configParams.remove("oppo_banner_app_id");
                            }
                            configParams.put("oppo_banner_app_id",chanSplashConfig.getString("oppo_app_id"));

                            if (configParams.containsKey("oppo_banner_id"))
                            {
                                configParams.remove("oppo_banner_id");
                            }
                            configParams.put("oppo_banner_id",chanSplashConfig.getString("oppo_id"));
                        }

                        //gdt2 banner config
                        if(chanSplashConfig.has("gdt2_app_id") && chanSplashConfig.has("gdt2_id"))
                        {
                            if (configParams.containsKey("gdt2_banner_app_id"))
                            {
                                configParams.remove("gdt2_banner_app_id");
                            }
                            configParams.put("gdt2_banner_app_id",chanSplashConfig.getString("gdt2_app_id"));

                            if (configParams.containsKey("gdt2_banner_id"))
                            {
                                configParams.remove("gdt2_banner_id");
                            }
                            configParams.put("gdt2_banner_id",chanSplashConfig.getString("gdt2_id"));
                        }

                        //tt banner config
                        if(chanSplashConfig.has("tt_app_id") && chanSplashConfig.has("tt_id"))
                        {
                            if (configParams.containsKey("tt_banner_app_id"))
                            {
                                configParams.remove("tt_banner_app_id");
                            }
                            configParams.put("tt_banner_app_id",chanSplashConfig.getString("tt_app_id"));

                            if (configParams.containsKey("tt_banner_id"))
                            {
                                configParams.remove("tt_banner_id");
                            }
                            configParams.put("tt_banner_id",chanSplashConfig.getString("tt_id"));
                        }
                        if (!b_exist){
                            if (chanSplashConfig.has("gdt"))
                                gdt_min = Integer.parseInt(chanSplashConfig.getString("gdt"));
                            if (chanSplashConfig.has("baidu"))
                                baidu_min = Integer.parseInt(chanSplashConfig.getString("baidu"));
                            if (chanSplashConfig.has("oppo"))
                                oppo_min = Integer.parseInt(chanSplashConfig.getString("oppo"));
                            if (chanSplashConfig.has("gdt2"))
                                gdt2_min = Integer.parseInt(chanSplashConfig.getString("gdt2"));
                            if (chanSplashConfig.has("tt"))
                                tt_min = Integer.parseInt(chanSplashConfig.getString("tt"));
                        }
                    }
                }
                ///预去广告
                if(gdt_min > 0 && configParams.containsKey("gdt_banner_on") && configParams.get("gdt_banner_on").equals("0"))
                {
                    gdt_min = 0;
                }
                if(baidu_min > 0 && configParams.containsKey("baidu_banner_on") && configParams.get("baidu_banner_on").equals("0"))
                {
                    baidu_min = 0;
                }
                if(oppo_min > 0 && configParams.containsKey("oppo_banner_on") && configParams.get("oppo_banner_on").equals("0"))
                {
                    oppo_min = 0;
                }
                if(gdt2_min > 0 && configParams.containsKey("gdt2_banner_on") && configParams.get("gdt2_banner_on").equals("0"))
                {
                    gdt2_min = 0;
                }
                if(tt_min > 0 && configParams.containsKey("tt_banner_on") && configParams.get("tt_banner_on").equals("0"))
                {
                    tt_min = 0;
                }

                // For example gdt 4 and tt 6 with gdt_banner_on "0": gdt becomes 0, the draw runs
                // over 1..6 and always lands in the tt band.
                String bannerpri = chooseChannel(baidu_min,gdt_min,oppo_min,gdt2_min,tt_min);
                setBannerChannel(bannerpri);
                return true;
            }catch (JSONException e){
                setBannerChannel("none");
                return false;
            }
        }
        else
        {
            setBannerChannel("none");
            return false;
        }

    }
    /**
     * Chooses the exit native network, reading tables nested one level deeper than the banner
     * ones. jsonData maps channel to {"exit":[version entries]}, and config maps channel to
     * {"exit":{...}}. Weights for baidu, gdt and tt come from the first matching version entry, or
     * else from the exit object. "<net>_native_exit_on" = "0" drops a network, and the three-band
     * draw goes to setNativeExitChannel with position "exit"; blank input and JSON errors pass
     * "none".
     */
    public boolean parseNativeExitConfig(String config,String jsonData)
    {
        int gdt_min = 0;
        int baidu_min = 0;
        int tt_min = 0;

        boolean b_exist = false;
        if (config != "" || jsonData != ""){
            try {
                //版本配置
                if (jsonData != null && !jsonData.equals("0") && !jsonData.equals(""))
                {
                    JSONObject jsonObj = new JSONObject(jsonData);
                    if (jsonObj.has(channel)){
                        JSONObject chanConfig = jsonObj.getJSONObject(channel);
                        if (chanConfig.has("exit")){
                            JSONArray array = chanConfig.getJSONArray("exit");
                            for (int i = 1;i <= array.length();i++)
                            {
                                if(array.getJSONObject(i - 1).getString("version").contains(appVersion))
                                {
                                    b_exist = true;
                                    if (array.getJSONObject(i - 1).has("baidu"))
                                        baidu_min = Integer.parseInt(array.getJSONObject(i - 1).getString("baidu"));
                                    if (array.getJSONObject(i - 1).has("gdt"))
                                        gdt_min = Integer.parseInt(array.getJSONObject(i - 1).getString("gdt"));
                                    if (array.getJSONObject(i - 1).has("tt"))
                                        tt_min = Integer.parseInt(array.getJSONObject(i - 1).getString("tt"));
                                    break;
                                }
                            }
                        }
                    }
                }
                //广告配置
                if (config != null && !config.equals("0") && !config.equals("")) {
                    JSONObject jsonObj = new JSONObject(config);
                    if (jsonObj.has(channel))
                    {
                        JSONObject chanSplashConfig = jsonObj.getJSONObject(channel);
                        if (chanSplashConfig.has("exit"))
                        {
                            JSONObject exit = chanSplashConfig.getJSONObject("exit");
                            if(exit.has("baidu_app_id") && exit.has("baidu_id"))
                            {
                                if (configParams.containsKey("baidu" + "_native_" + "exit" + "_app_id"))
                                {
                                    configParams.remove("baidu" + "_native_" + "exit" + "_app_id");
                                }
                                configParams.put("baidu" + "_native_" + "exit" + "_app_id",
                                        exit.getString("baidu_app_id"));
                                if (configParams.containsKey("baidu" + "_native_" + "exit" + "_id"))
                                {
                                    configParams.remove("baidu" + "_native_" + "exit" + "_id");
                                }
                                configParams.put("baidu" + "_native_" + "exit" + "_id", exit.getString("baidu_id"));
                            }
                            if(exit.has("gdt_app_id") && exit.has("gdt_id"))
                            {
                                if (configParams.containsKey("gdt" + "_native_" + "exit" + "_app_id"))
                                {
                                    configParams.remove("gdt" + "_native_" + "exit" + "_app_id");
                                }
                                configParams.put("gdt" + "_native_" + "exit" + "_app_id",
                                        exit.getString("gdt_app_id"));
                                if (configParams.containsKey("gdt" + "_native_" + "exit" + "_id"))
                                {
                                    configParams.remove("gdt" + "_native_" + "exit" + "_id");
                                }
                                configParams.put("gdt" + "_native_" + "exit" + "_id", exit.getString("gdt_id"));
                            }
                            if(exit.has("tt_app_id") && exit.has("tt_id"))
                            {
                                if (configParams.containsKey("tt" + "_native_" + "exit" + "_app_id"))
                                {
                                    configParams.remove("tt" + "_native_" + "exit" + "_app_id");
                                }
                                configParams.put("tt" + "_native_" + "exit" + "_app_id",
                                        exit.getString("tt_app_id"));
                                if (configParams.containsKey("tt" + "_native_" + "exit" + "_id"))
                                {
                                    configParams.remove("tt" + "_native_" + "exit" + "_id");
                                }
                                configParams.put("tt" + "_native_" + "exit" + "_id", exit.getString("tt_id"));
                            }
                            if (!b_exist){
                                if (exit.has("baidu"))
                                    baidu_min = Integer.parseInt(exit.getString("baidu"));
                                if (exit.has("gdt"))
                                    gdt_min = Integer.parseInt(exit.getString("gdt"));
                                if (exit.has("tt"))
                                    tt_min = Integer.parseInt(exit.getString("tt"));
                            }
                        }
                    }
                }
                ///预去广告
                if (baidu_min > 0 && configParams.containsKey("baidu_native_exit_on") && configParams.get("baidu_native_exit_on").equals("0"))
                {
                    baidu_min = 0;
                }
                if(gdt_min > 0 && configParams.containsKey("gdt_native_exit_on") && configParams.get("gdt_native_exit_on").equals("0"))
                {
                    gdt_min = 0;
                }
                if(tt_min > 0 && configParams.containsKey("tt_native_exit_on") && configParams.get("tt_native_exit_on").equals("0"))
                {
                    tt_min = 0;
                }

                // For example baidu 0, gdt 1, tt 1 gives total 2: i=1 yields "gdt" (nativeType 1)
                // and i=2 yields "tt" (nativeType 3).
                String channel = chooseChannel(baidu_min, gdt_min, tt_min);
                setNativeExitChannel(channel, "exit");

                return true;
            } catch (JSONException e){
                setNativeExitChannel("none", "exit");
                return false;
            }
        }else {
            setNativeExitChannel("none", "exit");
            return false;

        }
    }
    /**
     * Builds and starts loading a reward video object for each channel with a positive weight,
     * using ids from configParams, which are null if never stored. parseVideoConfig must run first
     * so the weights and ids exist, and each call puts fresh objects in the channel fields.
     */
    public void initVideos(){
        if (ttVideoWeight > 0) {
            ttVideo = new RewardVideoAd();
            String ttapp_id = configParams.get("tt_video_app_id");
            String ttid = configParams.get("tt_video_id");
            ttVideo.init(ttapp_id,ttid);
            ttVideo.loadAd();
        }

        if (unityVideoWeight > 0){

        }

        if (gdtVideoWeight > 0){
            gdtVideo = new GdtRewardVideoAd();
            String gdtapp_id = configParams.get("gdt_video_app_id");
            String gdtid = configParams.get("gdt_video_id");
            gdtVideo.init(gdtapp_id,gdtid);
            gdtVideo.loadAd();
        }
    }
    /**
     * Reads video weights and display settings and hands them to sendVideoState. Weights follow
     * the same version-entry-then-channel rule as the other parsers, and "<net>_video_on" = "0"
     * zeroes one. percent, hint, pen, canvas, normal and seq are read from the top level of
     * config, beside the channel keys, and only when config has an entry for this channel;
     * otherwise they stay "0". Both inputs blank, or any JSON error, sends all zeros.
     */
    public boolean parseVideoConfig(String config, String jsonData){
        if (config =="" && jsonData == ""){
            sendVideoState(0,0,0,"0","0","0","0","0","0");
            return false;
        }
        int gdt_min = 0;
        int tt_min = 0;
        int unity_min = 0;
        boolean b_exist = false;
        String percent = "0";
        String hint = "0";
        String pen = "0";
        String canvas = "0";
        String normal = "0";
        String seq = "0";

        try {
            //版本配置
            if (jsonData != null && !jsonData.equals("0") && !jsonData.equals(""))
            {
                JSONObject jsonObj = new JSONObject(jsonData);
                if (jsonObj.has(channel)) {
                    JSONArray array = jsonObj.getJSONArray(channel);
                    for (int i = 1;i<=array.length();i++)
                    {
                        if (array.getJSONObject(i-1).getString("version").contains(appVersion)) {
                            b_exist = true;
                            if (array.getJSONObject(i-1).has("tt"))tt_min = Integer.parseInt(array.getJSONObject(i-1).getString("tt"));
                            if (array.getJSONObject(i-1).has("unity"))unity_min = Integer.parseInt(array.getJSONObject(i-1).getString("unity"));
                            if (array.getJSONObject(i-1).has("gdt"))gdt_min = Integer.parseInt(array.getJSONObject(i-1).getString("gdt"));
                            break;
                        }
                    }
                }
            }
            //广告配置
            if (config != null && !config.equals("0") && !config.equals("")) //渠道配置
            {
                JSONObject jsonObj = new JSONObject(config);
                if (jsonObj.has(channel)){
                    JSONObject chanSplashConfig = jsonObj.getJSONObject(channel);

                    //tt video config
                    if(chanSplashConfig.has("tt_app_id") && chanSplashConfig.has("tt_id")) {
                        if (configParams.containsKey("tt_video_app_id")) {
                            configParams.remove("tt_video_app_id");
                        }
                        configParams.put("tt_video_app_id", chanSplashConfig.getString("tt_app_id"));

                        if (configParams.containsKey("tt_video_id")) {
                            configParams.remove("tt_video_id");
                        }
                        configParams.put("tt_video_id", chanSplashConfig.getString("tt_id"));
                    }
                    //unity video config
                    if(chanSplashConfig.has("unity_app_id") && chanSplashConfig.has("unity_id")) {
                        if (configParams.containsKey("unity_video_app_id")) {
                            configParams.remove("unity_video_app_id");
                        }
                        configParams.put("unity_video_app_id", chanSplashConfig.getString("unity_app_id"));
                        if (configParams.containsKey("unity_video_id")) {
                            configParams.remove("unity_video_id");
                        }
                        configParams.put("unity_video_id", chanSplashConfig.getString("unity_id"));
                    }
                    //gdt video config
                    if(chanSplashConfig.has("gdt_app_id") && chanSplashConfig.has("gdt_id")) {
                        if (configParams.containsKey("gdt_video_app_id")) {
                            configParams.remove("gdt_video_app_id");
                        }
                        configParams.put("gdt_video_app_id", chanSplashConfig.getString("gdt_app_id"));
                        if (configParams.containsKey("gdt_video_id")) {
                            configParams.remove("gdt_video_id");
                        }
                        configParams.put("gdt_video_id", chanSplashConfig.getString("gdt_id"));
                    }

                    if (!b_exist){
                        if (chanSplashConfig.has("tt"))tt_min = Integer.parseInt(chanSplashConfig.getString("tt"));
                        if (chanSplashConfig.has("unity"))unity_min = Integer.parseInt(chanSplashConfig.getString("unity"));
                        if (chanSplashConfig.has("gdt"))gdt_min = Integer.parseInt(chanSplashConfig.getString("gdt"));
                    }

                    // For example {"testad":{"tt":"2","gdt":"1"},"percent":"30","seq":"tt|gdt"}
                    // gives tt 2, gdt 1, percent "30" and channelOrder ["tt","gdt"].
                    if (jsonObj.has("percent")) percent = jsonObj.getString("percent");
                    if (jsonObj.has("hint")) hint = jsonObj.getString("hint");
                    if (jsonObj.has("pen")) pen = jsonObj.getString("pen");
                    if (jsonObj.has("canvas")) canvas = jsonObj.getString("canvas");
                    if (jsonObj.has("normal")) normal = jsonObj.getString("normal");
                    if (jsonObj.has("seq")) seq = jsonObj.getString("seq");

                }
            }
            ///预去广告
            if(tt_min > 0 && configParams.containsKey("tt_video_on") && configParams.get("tt_video_on").equals("0"))
            {
                tt_min = 0;
            }
            if(unity_min > 0 && configParams.containsKey("unity_video_on") && configParams.get("unity_video_on").equals("0"))
            {
                unity_min = 0;
            }
            if(gdt_min > 0 && configParams.containsKey("gdt_video_on") && configParams.get("gdt_video_on").equals("0"))
            {
                gdt_min = 0;
            }

            sendVideoState(tt_min,unity_min,gdt_min,percent,hint,pen,canvas,normal,seq);
            return true;

        } catch (JSONException e)
        {
            sendVideoState(0,0,0,"0","0","0","0","0","0");
            return false;
        }
    }
    /**
     * Builds the home-button JSON from four sections, xcx, h5game, app and app2. Each needs on,
     * extra and extrac, and the first two also an id that is stored in Door. A section's value
     * becomes "0" when its extra contains appVersion and its extrac contains channel. The output
     * maps h5game to lefttop1, xcx to lefttop2, app to lefttop3 and app2 to lefttop4, e.g.
     * {"lefttop1":"1","lefttop2":"0","lefttop3":"1","lefttop4":"0"}. Blank input or a missing key
     * sends an empty string, and Door ids assigned before the failing key keep their new values.
     */
    public void sendHomeButton(String jsonData){
        try {
            if (jsonData == null || jsonData.equals("0") || jsonData.equals("")){
                UnityPlayer.UnitySendMessage(gameObject,"onChangeHomeButton","");
                return;
            }
            JSONObject jsonObj = new JSONObject(jsonData);
            JSONObject XCX = jsonObj.getJSONObject("xcx");
            String xon = XCX.getString("on");
            if (XCX.getString("extra").contains(appVersion) && XCX.getString("extrac").contains(channel)){
                xon = "0";
            }
            Door.XCX_APPID = XCX.getString("id");
            JSONObject H5Game = jsonObj.getJSONObject("h5game");
            String hon = H5Game.getString("on");
            if (H5Game.getString("extra").contains(appVersion) && H5Game.getString("extrac").contains(channel)){
                hon = "0";
            }
            Door.H5Game_APPID = H5Game.getString("id");
            JSONObject App = jsonObj.getJSONObject("app");
            String aon = App.getString("on");
            if (App.getString("extra").contains(appVersion) && App.getString("extrac").contains(channel)){
                aon = "0";
            }
            JSONObject App2 = jsonObj.getJSONObject("app2");
            String a2on = App2.getString("on");
            if (App2.getString("extra").contains(appVersion) && App2.getString("extrac").contains(channel)){
                a2on = "0";
            }

            String config = "{\"lefttop1\":\""+hon+"\","+"\"lefttop2\":\""+xon+"\","+"\"lefttop3\":\""+aon+"\","+"\"lefttop4\":\""+a2on+"\""+"}";
            UnityPlayer.UnitySendMessage(gameObject,"onChangeHomeButton",config);
        } catch (JSONException e) {
            UnityPlayer.UnitySendMessage(gameObject,"onChangeHomeButton","");
        }
    }
    /**
     * Only FAIL and READY send anything: "error" for failure and the network key for ready.
     * LOADING and the other states are silent.
     */
    public void sendNativeState(AdState state,String nativeKey,String position) {

        if (state == AdState.FAIL) {
            UnityMessenger.getInstance().sendMessage(gameObject,"onChangeNativeState","error");

        } else if (state == AdState.LOADING) {

        } else if (state == AdState.READY) {
            UnityMessenger.getInstance().sendMessage(gameObject,"onChangeNativeState",nativeKey);
        }
    }
    /**
     * SHOW keeps the splash object; fail and close report to Unity and drop the splash reference.
     */
    public void sendSplashState(AdState state) {
        if (state == AdState.SHOW) {
            UnityMessenger.getInstance().sendMessage(gameObject,"onChangeSplashState","show");
        }
        else if (state == AdState.FAIL)
        {
            UnityMessenger.getInstance().sendMessage(gameObject,"onChangeSplashState","fail");
            splash = null;
        }
        else if (state == AdState.NONE)
        {
            UnityMessenger.getInstance().sendMessage(gameObject,"onChangeSplashState","close");
            splash = null;
        }
    }

    /**
     * Maps the drawn name to splashType: gdt 1, bd 2, oppo 3, tt 4, anything else 0. adDisabled
     * forces 0 first.
     */
    public void setSplashChannel(String channel)
    {
        if (adDisabled){
            splashType = 0;
            return;
        }
        if(channel.equals("gdt"))
        {
            splashType = 1;
        }
        else if(channel.equals("bd"))
        {
            splashType = 2;
        }
        else if(channel.equals("oppo"))
        {
            splashType = 3;
        }
        else if(channel.equals("tt"))
        {
            splashType = 4;
        }
        else
        {
            // none
            splashType = 0;
        }
    }
    /**
     * Maps the drawn name to nativeType for the "exit" position only: gdt 1, bd 2, tt 3. Any other
     * name, "none" included, or any other position leaves nativeType unchanged; only adDisabled
     * forces it to 0.
     */
    public void setNativeExitChannel(String channnel, String position)
    {
        if (adDisabled){
            nativeType = 0;
            return;
        }
        if (position.equals("exit"))
        {
            if(channnel.equals("bd"))
            {
                // baidu
                nativeType =  2;
            }
            else if(channnel.equals("gdt"))
            {
                // gdt
                nativeType = 1;
            }
            else if(channnel.equals("tt"))
            {
                // tt
                nativeType = 3;
            }
        }
    }
    /**
     * Maps the drawn name to bannerType: gdt 1, bd 2, oppo 3, gdt2 4, tt 5, anything else 0, with
     * adDisabled forcing 0. A 0 makes showBanner report failure and stops timed restarts.
     */
    public void setBannerChannel(String channel)
    {
        if (adDisabled){
            bannerType = 0;
            return;
        }
        if(channel.equals("gdt"))
        {
            bannerType = 1;
        }
        else if(channel.equals("bd"))
        {
            bannerType = 2;
        }
        else if(channel.equals("oppo"))
        {
            bannerType = 3;
        }
        else if(channel.equals("gdt2"))
        {
            bannerType = 4;
        }
        else if(channel.equals("tt"))
        {
            bannerType = 5;
        }
        else
        {
            // none
            bannerType = 0;
        }
    }

    /**
     * Relays the value only for the key "rest_idletime"; other keys are ignored.
     */
    public void sendIdleTime(String key, String value) {
        if (key.equals("rest_idletime")) {
            UnityMessenger.getInstance().sendMessage(gameObject,"onChangeIdleTime",value);
        }
    }
    /**
     * Reads game_parameter, where "rest_idletime" maps channel names to a value, and sends this
     * channel's value on onChangeIdleTime, or "0" when the table or the entry is missing. For
     * example {"rest_idletime":{"testad":"120"}} with channel testad sends "120". A JSON error
     * also sends "0".
     */
    public boolean parseIdleTimeConfig(String jsonData) {
        String rt = "0";
        // An empty-string input returns false without sending an idle time; the
        // setNativeExitChannel call with position "0" only has an effect when adDisabled is set.
        if (jsonData == "") {
            setNativeExitChannel("none", "0");
            return false;
        }
        try {
            if (jsonData != null && !jsonData.equals("0") && !jsonData.equals(""))  //渠道配置
            {

                JSONObject jsonObj = new JSONObject(jsonData);
                if(jsonObj.has("rest_idletime"))
                {
                    JSONObject rest_idletime_config = jsonObj.getJSONObject("rest_idletime");
                    if(rest_idletime_config.has(channel)){
                        rt = rest_idletime_config.getString(channel);
                    }
                }
            }

            sendIdleTime("rest_idletime", rt);
            return true;

        }catch (JSONException e){
            sendIdleTime("rest_idletime", rt);
            return false;
        }
    }
    /**
     * Hides the exit native without destroying it: type 1 stops the feed with setRunning(false),
     * type 3 hides the express banner, and other types are ignored.
     */
    public void hideNativeExit(String position){
        if (position.equals("exit")){
            if (nativeType == 1){
                if (exitNative != null){
                    ((GdtNativeFeed)exitNative).setRunning(false);
                }
            }else if (nativeType == 3){
                if (exitNative != null){
                    ((NativeExpressBanner)exitNative).setVisible(false);
                }
            }
        }
    }
    /**
     * Builds a fresh exit native for the chosen type, destroying any previous one first, and
     * starts its load with the "<net>_native_exit" ids. Type 2 only destroys the old one and
     * leaves nothing to show. Whenever no new object is built, including any position other than
     * "exit" and type 0, Unity gets "error" straight away; otherwise the listener is attached and
     * the ad is given adContainer.
     */
    public void showNative(String position)
    {
        Log.i("unity", "showNative " + nativeType);
        InterstitialAdBase currentNative = null;
        if (position.equals("exit"))
        {
            if (nativeType == 1)
            {
                final String appid = configParams.get("gdt_native_exit_app_id");
                final String pid = configParams.get("gdt_native_exit_id");
                if (exitNative != null){
                    exitNative.destroy();
                    exitNative = null;
                }
                exitNative = new GdtNativeFeed();
                exitNative.load(appid, pid, position);
                currentNative = exitNative;
            }
            else if (nativeType == 2)
            {
                if (exitNative != null){
                    exitNative.destroy();
                    exitNative = null;
                }
            }else if (nativeType == 3){
                final String appid = configParams.get("tt_native_exit_app_id");
                final String pid = configParams.get("tt_native_exit_id");
                if (exitNative != null){
                    exitNative.destroy();
                    exitNative = null;
                }
                exitNative = new NativeExpressBanner();
                exitNative.load(appid, pid, position);
                currentNative = exitNative;
            }
        }
        if (currentNative == null)
        {
            sendNativeState(AdState.FAIL, "null", position);
        }
        else
        {
            // onAdEvent is always handled as failure: for "exit" it destroys the held ad, then
            // sends "error". onAdEventWithExtra sends "view" for types 1 and 3, and for other
            // types reports the platform name as ready.
            currentNative.setListener(new InterstitialListener() {
                @Override
                public void onAdEvent(String msg, String codeId, String position) {
                    Log.i("unity", msg + " " + position + " " + codeId);
                    if (position.equals("exit")){
                        if (exitNative != null){
                            exitNative.destroy();
                            exitNative = null;
                        }
                    }
                    sendNativeState(AdState.FAIL, "null", position);
                }

                @Override
                public void onAdEventWithExtra(String msg, String platform, String codeId, String position) {
                    Log.i("unity", msg + " " + position + " " + codeId);
                    if (nativeType == 1 || nativeType == 3){
                        UnityMessenger.getInstance().sendMessage(gameObject,"onChangeNativeState","view");
                    }else{
                        sendNativeState(AdState.READY, platform, position);
                    }
                }
            });
            currentNative.setContainer(adContainer);
        }
    }
    /**
     * Starts or repositions the banner. A pending timed restart is cancelled first, so a restart
     * never runs on top of a manual call. With bannerType 0 it reports failure at once and keeps
     * the old position. In state NONE it builds the banner object for the type with its ids, gives
     * it position, margin and listener, and loads it into adContainer; in any other state it only
     * moves the current banner.
     */
    public void showBanner(String position, final int margin)
    {
        if (restartTimer != null){
            restartTimer.cancel();
            restartTimer = null;
        }
        Log.i("unity", "showBanner "+bannerType);
        if (bannerType == 0)
        {
            setBannerState(AdState.FAIL, 0);
            return;
        }
        bannerPosition = position;
        bannerMargin = margin;

        final Activity activity = UnityMessenger.getInstance().getActivity();
        if (bannerState == AdState.NONE)
        {
            // LOADING is stored directly, without a Unity message, so a second call before the
            // load finishes only repositions.
            bannerState = AdState.LOADING;
            if (bannerType == 1)
            {
                banner = new GdtBanner();
                banner.init(configParams.get("gdt_banner_app_id"), configParams.get("gdt_banner_id"));
            }
            else if (bannerType == 2)
            {

            }
            else if (bannerType == 3)
            {

            }
            else if (bannerType == 4)
            {
                banner = new GdtUnifiedBanner();
                banner.init(configParams.get("gdt2_banner_app_id"), configParams.get("gdt2_banner_id"));
            }
            else if (bannerType == 5)
            {
                banner = new TTBannerAd();
                banner.init(configParams.get("tt_banner_app_id"), configParams.get("tt_banner_id"));
            }

            if (banner != null)
            {
                banner.setPosition(position, margin);
                // The callbacks drive bannerState through setBannerState. A load failure reports
                // BANNER_FAIL with the type, resets to NONE and arms the 10-second restart. A user
                // close also resets, but sends onCloseBanner and arms no restart. Clicks only
                // notify Unity.
                banner.setListener(new BannerListener() {
                    @Override
                    public void onBannerEvent(String event) {
                        Log.i("unity", event);
                        setBannerState(AdState.READY, 0);
                    }

                    @Override
                    public void onBannerShow(String event, int height) {
                        Log.i("unity", event + height);
                        setBannerState(AdState.SHOW, height);
                    }

                    @Override
                    public void onBannerFailed(String event) {
                        EventReporter.getInstance().report(activity,"BANNER_FAIL",""+bannerType);
                        Log.i("unity", event);
                        setBannerState(AdState.FAIL, 0);
                        scheduleBannerRestart();
                    }

                    @Override
                    public void onBannerClose(String event) {
                        Log.i("unity", event);
                        setBannerState(AdState.FAIL, 0);
                        UnityMessenger.getInstance().sendMessage(gameObject,"onCloseBanner","");
                    }

                    @Override
                    public void onBannerClick(String event) {
                        Log.i("unity", event);
                        UnityMessenger.getInstance().sendMessage(gameObject,"onClickBanner","");
                    }
                });
                banner.loadBanner(adContainer);
            }
            else
            {
                // No banner object was built for this type. bannerType is cleared too, so the
                // timed restart won't try it again, and Unity is told the banner failed.
                bannerState = AdState.NONE;
                bannerType = 0;
                setBannerState(AdState.FAIL, 0);
            }
        }
        else
        {
            if (banner != null)
            {
                banner.setPosition(position, margin);
            }
        }

    }
    /**
     * FAIL is not kept: it becomes NONE, drops the banner reference and sends the given height,
     * which every caller in this class passes as 0. SHOW sends the banner height, e.g. "150",
     * LOADING sends the passed height, and READY and NONE are stored silently.
     */
    public void setBannerState(AdState state, int height)
    {
        bannerState = state;
        if(bannerState == AdState.FAIL)
        {
            bannerState = AdState.NONE;
            banner = null;
            UnityMessenger.getInstance().sendMessage(gameObject,"onChangeBannerState",height+"");
        }
        else if(bannerState == AdState.READY)
        {
            //发送broadcast
        }
        else if(bannerState == AdState.SHOW)
        {
            UnityMessenger.getInstance().sendMessage(gameObject,"onChangeBannerState",height+"");
        }
        else if(bannerState == AdState.LOADING)
        {
            UnityMessenger.getInstance().sendMessage(gameObject,"onChangeBannerState",height+"");
        }
    }
    /**
     * Destroys only a live banner and returns to NONE. bannerType is kept, so a later showBanner
     * builds the same network again.
     */
    public void destroyBanner(){
        // A restart still waiting for a failed banner is dropped too.
        if (restartTimer != null){
            restartTimer.cancel();
            restartTimer = null;
        }
        if (bannerState != AdState.NONE && banner != null){
            banner.destroy();
            banner = null;
            bannerState = AdState.NONE;
        }
    }
    /**
     * Builds the splash for splashType and shows it in adContainer. Type 1 builds the gdt splash,
     * adds the gdt and gdt2 interstitial pairs when enabled and calls setTimeout(0); type 4 builds
     * the tt splash with its ids. Type 0 reports "fail" at once. If splash is still null after the
     * build step, "fail" is sent and splashType is cleared, so later calls fail at the first
     * check.
     */
    public void showSplash()
    {
        Log.i("unity", "showSplash " + splashType);
        if (splashType == 0)
        {
            sendSplashState(AdState.FAIL);
            return;
        }
        if(splashType == 1)
        {
            splash = new GdtSplashAd();
            splash.init(configParams.get("gdt_splash_app_id"),configParams.get("gdt_splash_id"));
            // An interstitial is attached only when both ids are stored and its "_on" flag is
            // exactly "1". A missing flag therefore means none, unlike the weight checks, which
            // react only to "0".
            if (configParams.containsKey("gdt_interstitial_app_id") && configParams.containsKey("gdt_interstitial_id")
                    && "1".equals(configParams.get("gdt_interstitial_on")))
            {
                splash.setInterstitial(configParams.get("gdt_interstitial_app_id"),configParams.get("gdt_interstitial_id"));
            }
            if (configParams.containsKey("gdt2_interstitial_app_id") && configParams.containsKey("gdt2_interstitial_id")
                    && "1".equals(configParams.get("gdt2_interstitial_on")))
            {
                splash.setUnifiedInterstitial(configParams.get("gdt2_interstitial_app_id"),configParams.get("gdt2_interstitial_id"));
            }
            splash.setTimeout(0);
        }
        else if(splashType == 2)
        {

        }
        else if(splashType == 3)
        {

        }
        else if(splashType == 4)
        {
            splash = new SplashAd();
            splash.init(configParams.get("tt_splash_app_id"), configParams.get("tt_splash_id"));
        }

        if (splash == null)
        {
            sendSplashState(AdState.FAIL);
            splashType = 0;
            return;
        }

        // Show, fail and close go through sendSplashState; a click sends "portrait" on the same
        // onChangeSplashState channel.
        splash.setListener(new SplashListener() {
            @Override
            public void onSplashShow(String msg) {
                Log.i("unity", msg);
                sendSplashState(AdState.SHOW);
            }

            @Override
            public void onSplashFailed(String msg) {
                Log.i("unity", msg);
                sendSplashState(AdState.FAIL);
            }

            @Override
            public void onSplashClose(String msg) {
                Log.i("unity", msg);
                sendSplashState(AdState.NONE);
            }

            @Override
            public void onSplashClick(String msg) {
                UnityMessenger.getInstance().sendMessage(gameObject,"onChangeSplashState","portrait");
            }
        });
        splash.showIn(adContainer);
    }
    /**
     * Full-screen video counterpart, with one network, tt. The weight comes from the first
     * matching version entry or else the channel object, and "tt_fullvideo_on" = "0" zeroes it.
     * "time" is read from the top level of config only when this channel has an entry. For example
     * {"testad":{"tt":"1"},"time":"30"} sets fullVideoType 1 and sends "1|30"; blank input or a
     * JSON error sends "0|0".
     */
    public boolean parseFullVideoConfig(String config,String jsonData)
    {
        int tt_min = 0;
        boolean b_exist = false;
        String time = "0";
        if (config != "" || jsonData != ""){
            try {
                //版本配置
                if (jsonData != null && !jsonData.equals("0") && !jsonData.equals(""))
                {
                    JSONObject jsonObj = new JSONObject(jsonData);
                    if(jsonObj.has(channel)) {
                        JSONArray array = jsonObj.getJSONArray(channel);
                        for (int i = 1; i <= array.length(); i++) {
                            if (array.getJSONObject(i - 1).getString("version").contains(appVersion)) {
                                b_exist = true;
                                if (array.getJSONObject(i - 1).has("tt"))
                                    tt_min = Integer.parseInt(array.getJSONObject(i - 1).getString("tt"));
                                break;
                            }
                        }
                    }
                }
                //广告配置
                if (config != null && !config.equals("0") && !config.equals(""))  //渠道配置
                {
                    JSONObject jsonObj = new JSONObject(config);
                    if (jsonObj.has(channel)) {
                        JSONObject chanSplashConfig = jsonObj.getJSONObject(channel);

                        // tt fullvideo config
                        if(chanSplashConfig.has("tt_app_id") && chanSplashConfig.has("tt_id"))
                        {
                            if (configParams.containsKey("tt_fullvideo_app_id"))
                            {
                                configParams.remove("tt_fullvideo_app_id");
                            }
                            configParams.put("tt_fullvideo_app_id",chanSplashConfig.getString("tt_app_id"));

                            if (configParams.containsKey("tt_fullvideo_id"))
                            {
                                configParams.remove("tt_fullvideo_id");
                            }
                            configParams.put("tt_fullvideo_id",chanSplashConfig.getString("tt_id"));
                        }

                        if (!b_exist){
                            if (chanSplashConfig.has("tt"))
                                tt_min = Integer.parseInt(chanSplashConfig.getString("tt"));
                        }
                        if (jsonObj.has("time"))time = jsonObj.getString("time");
                    }
                }

                if(tt_min > 0 && configParams.containsKey("tt_fullvideo_on") && configParams.get("tt_fullvideo_on").equals("0"))
                {
                    tt_min = 0;
                }

                setFullVideoChannel(tt_min,time);
                return true;
            }catch (JSONException e){
                setFullVideoChannel(0,"0");
                return false;
            }
        }
        else
        {
            setFullVideoChannel(0,"0");
            return false;
        }
    }
    /**
     * Only ttFullVideo counts; it is null until initFullVideo builds it.
     */
    public boolean isFullVideoReady(){
        return (ttFullVideo != null && ttFullVideo.isReady());
    }
    /**
     * Plays ttFullVideo when ready, attaching the listener only on its first play. A playback
     * failure is reported as "close", not "fail"; a close also calls reset() on currentFullVideo;
     * reward and reload events are ignored. When nothing is ready, Unity gets "fail".
     */
    public void showFullVideo(){
        if (isFullVideoReady()){
            currentFullVideo = ttFullVideo;
            if (currentFullVideo != null){
                if (!currentFullVideo.hasListener()){
                    currentFullVideo.setListener(new RewardVideoListener() {
                        @Override
                        public void onVideoShow(String msg) {
                            UnityMessenger.getInstance().sendMessage(gameObject,"onChangeFullVideoState","show");
                        }

                        @Override
                        public void onVideoFailed(String msg) {
                            UnityMessenger.getInstance().sendMessage(gameObject,"onChangeFullVideoState","close");
                        }

                        @Override
                        public void onVideoClose(String msg) {
                            UnityMessenger.getInstance().sendMessage(gameObject,"onChangeFullVideoState","close");
                            currentFullVideo.reset();
                        }

                        @Override
                        public void onVideoReward(String msg) {

                        }

                        @Override
                        public void onVideoReload(String msg) {

                        }
                    });
                }
                currentFullVideo.show();
            }else {
                UnityMessenger.getInstance().sendMessage(gameObject,"onChangeFullVideoState","fail");
            }
        }else {
            UnityMessenger.getInstance().sendMessage(gameObject,"onChangeFullVideoState","fail");
        }
    }
    /**
     * Builds and starts loading the tt full-screen video when fullVideoType is positive, with ids
     * from configParams; call it after parseFullVideoConfig.
     */
    public void initFullVideo(){
        if (fullVideoType > 0){
            ttFullVideo = new TTFullScreenAd();
            String ttapp_id = configParams.get("tt_fullvideo_app_id");
            String ttid = configParams.get("tt_fullvideo_id");
            ttFullVideo.init(ttapp_id,ttid);
            ttFullVideo.loadAd();
        }
    }
    /**
     * Tears down the active ads and the choice state. It cancels the timed restart, destroys the
     * banner, zeroes the banner, splash and native type codes and the video weights, and releases
     * the video and full-screen video last played. With bannerType 0, showBanner and the restart
     * check both stop until config is parsed again. ttVideo, gdtVideo and ttFullVideo keep their
     * objects.
     */
    public void release(){
        if (restartTimer!=null){
            restartTimer.cancel();
            restartTimer = null;
        }
        if (banner != null){
            banner.destroy();
        }
        banner = null;
        bannerType = 0;
        splashType = 0;
        nativeType = 0;

        if (currentVideo != null){
            currentVideo.release();
        }
        currentVideo = null;
        ttVideoWeight = 0;
        gdtVideoWeight = 0;
        unityVideoWeight = 0;

        if (currentFullVideo != null){
            currentFullVideo.release();
        }
        currentFullVideo = null;
    }
    /**
     * Stores the weight for initFullVideo and tells Unity on onChangeFullVideo: "1|time" when
     * positive and "0|time" otherwise, e.g. weight 2 and time "30" give "1|30".
     */
    public void setFullVideoChannel(int type,String time){
        fullVideoType = type;
        if (fullVideoType > 0){
            UnityMessenger.getInstance().sendMessage(gameObject,"onChangeFullVideo","1|"+time);

        }else {
            UnityMessenger.getInstance().sendMessage(gameObject,"onChangeFullVideo","0|"+time);
        }
    }
}

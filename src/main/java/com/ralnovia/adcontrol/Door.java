/*
 * One instance forwards each short-named call from the game to one of three singletons. Ad calls
 * go to AdManager; home buttons, download state and sharing go to GamePushManager; the parents
 * center, payment, community and image upload go to ParentalSocialBridge. Apart from the three
 * public static app ids, it holds no state of its own, and it passes arguments through unchanged.
 * Calls are not checked for order here; any order the parts need is kept by them.
 */
package com.ralnovia.adcontrol;

/**
 * The façade between Control, which Unity calls, and the plug-in's parts: the ads (AdManager),
 * the home buttons (GamePushManager) and the parents center (ParentalSocialBridge).
 */
public class Door {
    /** WeChat app id for the mini programs that Control.OpenWX opens. */
    public static String APPID = "";
    /** Mini-program app id from the remote "home" config. */
    public static String XCX_APPID = "";
    /** H5 game app id from the remote "home" config. */
    public static String H5Game_APPID = "";

    private static final Door INSTANCE = new Door();

    private Door() {
    }

    public static Door getInstance() {
        return INSTANCE;
    }

    public void init(String gameObject, boolean isShowSplash, String upw, boolean isShowADS) {
        AdManager.getInstance().initAds(gameObject, isShowSplash, upw, isShowADS);
    }

    public void showB(String adtype) {
        // Without a top value, the banner is shown with top 0.
        showB(adtype, 0);
    }

    public void showB(String adtype, int top) {
        AdManager.getInstance().showBanner(adtype, top);
    }

    /**
     * isHide is passed through as the banner's paused flag.
     */
    public void hideB(boolean isHide) {
        AdManager.getInstance().setBannerPaused(isHide);
    }

    public void destroyB() {
        AdManager.getInstance().destroyBanner();
    }

    public void showN(String adtype) {
        AdManager.getInstance().showNative(adtype);
    }

    public void showNA(String adtype, int startX, int startY, int width, int height) {
        AdManager.getInstance().updateExitNative(adtype, startX, startY, width, height);
    }

    public void closeNA(String adtype) {
        AdManager.getInstance().hideNativeExit(adtype);
    }

    public void clickReportN(String adtype, int index) {
        // The click report goes to AdManager.updateExitNativeSize, and the show report below goes
        // to updateExitNativeOffset.
        AdManager.getInstance().updateExitNativeSize(adtype, index);
    }

    public void showReportN(String adtype, int index) {
        AdManager.getInstance().updateExitNativeOffset(adtype, index);
    }

    public void showV() {
        AdManager.getInstance().playNextVideo();
    }

    /**
     * True when AdManager has any video ready, not a particular one.
     */
    public boolean isVideoReady() {
        return AdManager.getInstance().isAnyVideoReady();
    }

    public void initVideo() {
        AdManager.getInstance().initVideos();
    }

    public void showFV() {
        AdManager.getInstance().showFullVideo();
    }

    public boolean isFullVideoReady() {
        return AdManager.getInstance().isFullVideoReady();
    }

    public void initFullVideo() {
        AdManager.getInstance().initFullVideo();
    }

    public void clearADS() {
        AdManager.getInstance().release();
    }

    public void initHomeButton(String gameid, String normalUrl, String pressedUrl, String targetUrl) {
        GamePushManager.getInstance().requestHomeIcons(gameid, normalUrl, pressedUrl, targetUrl);
    }

    public void showHomeButtonLeft(int page) {
        GamePushManager.getInstance().openPage(page);
    }

    /**
     * Returns GamePushManager's download state string for the icon at index, unchanged.
     */
    public String homeButtonLeftState(int index) {
        return GamePushManager.getInstance().getDownloadState(index);
    }

    public void openShare(String imgurl, int clickIndex) {
        GamePushManager.getInstance().openWeChat(imgurl, clickIndex);
    }

    public void parentCenterInit(String token) {
        ParentalSocialBridge.getInstance().init(token);
    }

    public void showParentsCenter(boolean sex) {
        ParentalSocialBridge.getInstance().showParents(sex);
    }

    public void showPay() {
        ParentalSocialBridge.getInstance().openPayment();
    }

    public void showCommunity(boolean sex) {
        ParentalSocialBridge.getInstance().showSocial(sex);
    }

    public void uploadImg(String path, String fileid) {
        ParentalSocialBridge.getInstance().uploadUserImage(path, fileid);
    }
}

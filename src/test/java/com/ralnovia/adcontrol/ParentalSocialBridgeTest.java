package com.ralnovia.adcontrol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.calberex.tsone.Host;
import com.calberex.tsone.LocalServer;
import com.calberex.tsone.MainActivity;
import com.calberex.tsone.wxapi.WXPayEntryActivity;
import com.gq.hp.downloadlib.R;
import com.gq.hp.downloadlib.commen.LoginStateHolder;
import com.gq.hp.downloadlib.parentscenter.H5AndAndroidCaller;
import com.gq.hp.downloadlib.parentscenter.WxPayConstants;
import com.gq.hp.downloadlib.socialcenter.SocialCenter;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelpay.PayResp;
import com.unity3d.player.UnityPlayer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.awt.image.BufferedImage;
import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.imageio.ImageIO;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

/**
 * The parents center, community, VIP pay and uploads through ParentalSocialBridge, as Unity and
 * the H5 page call it, against the local service and a local OSS endpoint.
 */
@RunWith(RobolectricTestRunner.class)
public class ParentalSocialBridgeTest {
    /**
     * A successful prepay reply: pay() waits until WxPayConstants.APP_ID becomes its appId
     * "wxapp", and its orderid "o7" must come back in the pay_check query.
     */
    private static final String PREPAY = "{\"result\":\"ok\",\"content\":{\"appId\":\"wxapp\",\"partnerId\":\"p\","
            + "\"prepayId\":\"pp\",\"package\":\"Sign=WXPay\",\"nonceStr\":\"n\",\"timeStamp\":\"1\",\"sign\":\"s\",\"orderid\":\"o7\"}}";
    /**
     * Maps a path prefix to a reply body; it is concurrent because server threads read it while
     * tests put into it. If two keys were prefixes of one path, the reply would depend on map
     * iteration order.
     */
    private final Map<String, String> answers = new ConcurrentHashMap<>();
    /**
     * Each entry is "METHOD path" plus " body" when there is one; readers and the dispatcher lock
     * on the list itself.
     */
    private final List<String> paths = new ArrayList<>();
    /**
     * The same singleton in every test, so each test calls init("Game") before using it.
     */
    private final ParentalSocialBridge bridge = ParentalSocialBridge.getInstance();
    private MockWebServer service;
    private MockWebServer oss;
    private MainActivity host;
    private WebView web;

    @Before
    public void setUp() throws Exception {
        Dispatcher dispatcher = new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                String path = request.getPath();
                // The body is read once here; empty bodies are left out, so GET entries end at the
                // query while POST entries carry their form body after a space.
                String body = request.getBody().readUtf8();
                synchronized (paths) {
                    paths.add(request.getMethod() + " " + path + (body.isEmpty() ? "" : " " + body));
                }
                // Returns the first configured reply whose key prefixes the path, query included.
                for (Map.Entry<String, String> answer : answers.entrySet()) {
                    if (path.startsWith(answer.getKey())) {
                        return new MockResponse().setBody(answer.getValue());
                    }
                }
                // Unanswered PUTs succeed, so uploads to the local endpoint need no entry; any
                // other unanswered request gets 404.
                return new MockResponse().setResponseCode(request.getMethod().equals("PUT") ? 200 : 404);
            }
        };
        service = LocalServer.https("service.example");
        service.setDispatcher(dispatcher);
        oss = new MockWebServer();
        oss.setDispatcher(dispatcher);
        // Port 0 picks a free port, which uploadAnswer reads back through oss.getPort().
        oss.start(java.net.InetAddress.getByName("127.0.0.1"), 0);
        // The running MainActivity; tests use it for permission results, started activities and
        // saved login state.
        host = Host.launch();
    }

    @After
    public void tearDown() throws Exception {
        service.shutdown();
        oss.shutdown();
    }

    private void idle() {
        // Runs everything queued on the paused main looper, including bridge callbacks posted from
        // network threads.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The nth message (from 1) that Unity got for the method, waiting for it. */
    private String unity(String method, int n) throws InterruptedException {
        for (int i = 0; i < 400; i++) {
            List<String> got = sent(method);
            if (got.size() >= n) {
                return got.get(n - 1);
            }
            Thread.sleep(20);
        }
        return null;
    }

    private List<String> sent(String method) {
        idle();
        List<String> got = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(UnityPlayer.TAG)) {
            // "Game" matches the name passed to init. The offset 7 covers "Game." (5) and ": "
            // (2): "Game.onChangePC_VIP: video_1" becomes "video_1".
            if (item.msg.startsWith("Game." + method + ": ")) {
                got.add(item.msg.substring(method.length() + 7));
            }
        }
        return got;
    }

    /** The first request the servers got whose method and path start so, waiting for it. */
    private String request(String start) throws InterruptedException {
        // Returns the whole recorded entry, query and body included, so callers can compare it
        // exactly.
        for (int i = 0; i < 400; i++) {
            synchronized (paths) {
                for (String path : paths) {
                    if (path.startsWith(start)) {
                        return path;
                    }
                }
            }
            Thread.sleep(20);
            idle();
        }
        return null;
    }

    /**
     * Checks once without waiting, so it is only for asserting that a request did not happen.
     * Matching runs over the list's string form, so the text may occur anywhere, not only at the
     * start of an entry.
     */
    private boolean asked(String start) {
        synchronized (paths) {
            return paths.toString().contains(start);
        }
    }

    /** Lets the dialog about to show appear; returns the page's last JavaScript call. */
    private String shown() {
        // The 200 ms of looper time lets a delayed dialog appear. Its WebView, the first child of
        // R.id.rootview, is kept in web for caller().
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        Dialog dialog = ShadowDialog.getLatestDialog();
        web = (WebView) ((ViewGroup) dialog.findViewById(R.id.rootview)).getChildAt(0);
        return shadowOf(web).getLastEvaluatedJavascript();
    }

    /**
     * Opening the parents center must make the page call enterParentsPage(); the returned object
     * is the page's "android" interface.
     */
    private H5AndAndroidCaller parentsPage() {
        bridge.showParents(true);
        assertEquals("enterParentsPage()", shown());
        return (H5AndAndroidCaller) shadowOf(web).getJavascriptInterface("android");
    }

    private H5AndAndroidCaller caller() {
        return (H5AndAndroidCaller) shadowOf(web).getJavascriptInterface("android");
    }

    private void login(H5AndAndroidCaller page) {
        // Logs in as the page would, with sex "1", triggering whatever the bridge had parked until
        // login.
        page.saveLoginState("42", "", "Bo", "1", "2018-1-1", "13800000000");
    }

    private void loggedIn() {
        // Stores a login directly, with sex "0"; tests call it before init so init already sees
        // user 42.
        LoginStateHolder.saveLoginState(host, "42", "", "Bo", "0", "2018-1-1", "13800000000");
    }

    /** WeChat answers the app's request, as it does, to WXPayEntryActivity. */
    private void wechatAnswers(BaseResp resp) {
        // The bundle holds the response plus WeChat's message token. The ContextWrapper reports
        // WeChat's package name as the sender, and the intent that send starts is then run as
        // WXPayEntryActivity.
        Bundle bundle = new Bundle();
        resp.toBundle(bundle);
        bundle.putString(ConstantsAPI.Token.WX_TOKEN_KEY, ConstantsAPI.Token.WX_TOKEN_VALUE_MSG);
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = host.getPackageName();
        args.targetClassName = WXPayEntryActivity.class.getName();
        args.bundle = bundle;
        MMessageActV2.send(new ContextWrapper(host) {
            @Override
            public String getPackageName() {
                return ConstantsAPI.WXApp.WXAPP_PACKAGE_NAME;
            }
        }, args);
        Robolectric.buildActivity(WXPayEntryActivity.class, shadowOf(host).getNextStartedActivity()).setup();
    }

    /** Unity asks to pay; waits until the WeChat pay request is made. */
    private void pay() throws InterruptedException {
        // Clearing APP_ID first lets the loop tell when the bridge has taken the appId from the
        // prepay reply. Nothing is asserted if that never happens.
        WxPayConstants.APP_ID = "";
        bridge.openPayment();
        for (int i = 0; i < 400 && !WxPayConstants.APP_ID.equals("wxapp"); i++) {
            Thread.sleep(20);
            idle();
        }
    }

    private String image() throws Exception {
        // A 40×20 black PNG in a temporary file, enough to give uploads a real image.
        File file = File.createTempFile("work", ".png");
        file.deleteOnExit();
        ImageIO.write(new BufferedImage(40, 20, BufferedImage.TYPE_INT_RGB), "png", file);
        return file.getPath();
    }

    private String uploadAnswer(String filename, String filebucket) {
        // The endpoint points at the local server with bucket "kids". The assertions show where
        // the PUT lands: "/kids/uploadimg/headimg/me.jpg" for filename me.jpg with an empty
        // filebucket, and "/kids/works/w.jpg" for the works/ case.
        return "{\"filename\":\"" + filename + "\",\"filebucket\":\"" + filebucket + "\",\"filepath\":\"works/w.jpg\",\"stage\":\"3\","
                + "\"aliyun\":{\"endpoint\":\"http://127.0.0.1:" + oss.getPort() + "\",\"bucket\":\"kids\",\"accessKeyId\":\"id\","
                + "\"accessKeySecret\":\"secret\",\"securityToken\":\"token\"}}";
    }

    @Test
    public void initReportsEyeModeAndNoLikesWhenLoggedOut() throws Exception {
        // With no login saved, init reports eye mode "-1" and a like count of "0" without asking
        // the server.
        bridge.init("Game");
        assertEquals("-1", unity("onChangePC_EYE", 1));
        assertEquals("0", unity("onChangePC_MSG", 1));
    }

    @Test
    public void initWithoutAChannelKeyTakesTheGeneralChannel() throws Exception {
        // Removes the channel key from the app's meta-data; the page must still offer the account,
        // as on the general channel.
        shadowOf(host.getPackageManager()).getInternalMutablePackageInfo(host.getPackageName())
                .applicationInfo.metaData.remove("UMENG_CHANNEL");
        bridge.init("Game");
        assertTrue(parentsPage().isShowAccount());
    }

    @Test
    public void initAsksLikesWhenLoggedIn() throws Exception {
        // A login saved before init makes init fetch the like count. The from value is "app_"
        // followed by the package name.
        loggedIn();
        answers.put("/app/community/getlikenum", "{\"count\":\"7\"}");
        bridge.init("Game");
        assertEquals("7", unity("onChangePC_MSG", 1));
        assertEquals("GET /app/community/getlikenum?uid=42&from=app_com.calberex.tsone", request("GET /app/community/getlikenum"));
    }

    @Test
    public void eyeModeIsReportedAndKept() throws Exception {
        // The first eye message comes from init and the second from the page. The third, sent
        // after init runs again, shows that the value "1" was kept.
        bridge.init("Game");
        parentsPage().eyesModeChange("1");
        assertEquals("1", unity("onChangePC_EYE", 2));
        bridge.init("Game");
        assertEquals("1", unity("onChangePC_EYE", 3));
    }

    @Test
    public void parentsPageOffersAccountOnGeneralChannelAndLogsIn() throws Exception {
        bridge.init("Game");
        H5AndAndroidCaller page = parentsPage();
        assertTrue(page.isShowAccount());
        assertTrue(page.getInitSex());
        // Saving the login triggers the purchase check, so its reply must be in place first; isBuy
        // 1 is reported as "video_1".
        answers.put("/app/itemcheck", "{\"isBuy\":1}");
        page.saveLoginState("42", "", "Bo", "0", "2018-1-1", "13800000000");
        assertEquals("0", unity("onChangePC_SEX", 1));
        assertEquals("video_1", unity("onChangePC_VIP", 1));
        assertTrue(page.getLoginState().contains("\"uid\":\"42\""));
    }

    @Test
    public void feedbackIsPosted() throws Exception {
        bridge.init("Game");
        // A logged-out user posts as uid -1, and the content is form-encoded, with its space sent
        // as "+".
        parentsPage().sendFeed("2", "too slow");
        String feedback = request("POST /app/feedback ");
        assertTrue(feedback, feedback.contains("uid=-1") && feedback.contains("content=too+slow") && feedback.contains("type=2"));
    }

    @Test
    public void avatarWaitsForStorageThenUploadsAndReloads() throws Exception {
        // Changing the avatar first asks for storage permission. Granting it with the same request
        // code opens an ACTION_PICK picker. Returning the temporary image from the picker starts
        // the PUT, and the page is then asked to reloadIcon().
        loggedIn();
        bridge.init("Game");
        parentsPage().changeIcon(uploadAnswer("me.jpg", ""));
        idle();
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(host).getNextStartedActivity().getAction());
        String[] storage = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
        int code = shadowOf(host).getLastRequestedPermission().requestCode;
        host.onRequestPermissionsResult(code, storage, new int[] {PackageManager.PERMISSION_GRANTED});
        Intent picker = shadowOf(host).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, picker.getAction());
        shadowOf(host).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(new File(image()))));
        assertTrue(request("PUT /kids/uploadimg/headimg/me.jpg") != null);
        // The upload finishes on a server thread, so this loop keeps idling until the page gets
        // reloadIcon() or 200 tries pass.
        for (int i = 0; i < 200 && !"reloadIcon()".equals(shadowOf(web).getLastEvaluatedJavascript()); i++) {
            Thread.sleep(20);
            idle();
        }
        assertEquals("reloadIcon()", shadowOf(web).getLastEvaluatedJavascript());
    }

    @Test
    public void boughtReportsVipWithoutPrepay() throws Exception {
        // An item already bought is reported as VIP at once, and no prepay is requested.
        loggedIn();
        answers.put("/app/itemcheck", "{\"isBuy\":1}");
        bridge.init("Game");
        bridge.openPayment();
        assertEquals("video_1", unity("onChangePC_VIP", 1));
        assertFalse(asked("GET /app/pay_prepay"));
    }

    @Test
    public void payThroughWeChatIsCheckedWithServer() throws Exception {
        // The full pay flow: check, prepay, WeChat's success answer, then the server check using
        // the order id from PREPAY.
        loggedIn();
        answers.put("/app/itemcheck", "{\"isBuy\":0}");
        answers.put("/app/pay_prepay", PREPAY);
        answers.put("/app/pay_check", "{\"isPaySuccess\":1}");
        bridge.init("Game");
        pay();
        assertEquals("wxapp", bridge.getAppId());
        PayResp paid = new PayResp();
        paid.errCode = 0;
        wechatAnswers(paid);
        assertEquals("video_1", unity("onChangePC_VIP", 1));
        assertEquals("GET /app/pay_check?uid=42&itemid=v1&type=VIP&orderid=o7", request("GET /app/pay_check"));
    }

    @Test
    public void payFailuresReportNotBought() throws Exception {
        // A prepay reply whose result is not ok and one that is not JSON both end as "video_0".
        loggedIn();
        answers.put("/app/itemcheck", "{\"isBuy\":0}");
        answers.put("/app/pay_prepay", "{\"result\":\"fail\"}");
        bridge.init("Game");
        bridge.openPayment();
        assertEquals("video_0", unity("onChangePC_VIP", 1));
        answers.put("/app/pay_prepay", "<html>error</html>");
        bridge.openPayment();
        assertEquals("video_0", unity("onChangePC_VIP", 2));

        answers.put("/app/pay_prepay", PREPAY);
        answers.put("/app/pay_check", "{\"isPaySuccess\":0}");
        // WeChat's answer here is not a cancel, so the server is still asked, but isPaySuccess 0
        // keeps the user not bought.
        pay();
        PayResp resp = new PayResp();
        wechatAnswers(resp);
        assertEquals("video_0", unity("onChangePC_VIP", 3));
        assertTrue(request("GET /app/pay_check") != null);

        // Clearing the record makes the final asked check cover only the cancel answer and the
        // non-pay answer below.
        paths.clear();
        resp.errCode = BaseResp.ErrCode.ERR_USER_CANCEL;
        wechatAnswers(resp);
        assertEquals("video_0", unity("onChangePC_VIP", 4));
        // A login response rather than a pay response still reports "video_0", and it triggers no
        // pay check.
        SendAuth.Resp notPay = new SendAuth.Resp();
        wechatAnswers(notPay);
        assertEquals("video_0", unity("onChangePC_VIP", 5));
        assertFalse(asked("GET /app/pay_check"));
    }

    @Test
    public void payWhenLoggedOutCarriesOnAfterLogin() throws Exception {
        // Paying while logged out opens the login page; after login the prepay goes out for uid
        // 42.
        answers.put("/app/itemcheck", "{\"isBuy\":0}");
        answers.put("/app/pay_prepay", PREPAY);
        bridge.init("Game");
        bridge.openPayment();
        assertEquals("enterLoginPage()", shown());
        login(caller());
        assertEquals("GET /app/pay_prepay?uid=42&itemid=v1&type=VIP&from=app_com.calberex.tsone", request("GET /app/pay_prepay"));
    }

    @Test
    public void closingThePageReportsWaitingPayAndUploadAsFailed() throws Exception {
        // Both the pay and the upload wait on the login page; closing the page reports each as
        // failed and dismisses the dialog.
        bridge.init("Game");
        bridge.openPayment();
        bridge.uploadUserImage(image(), "g1");
        assertEquals("enterLoginPage()", shown());
        caller().closePage();
        assertEquals("video_0", unity("onChangePC_VIP", 1));
        assertEquals("0", unity("onChangePC_UPLOAD", 1));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void uploadUserImageThroughOss() throws Exception {
        // The upload uses the preupload reply to PUT the file. It then reports state 1 with the
        // reply's filepath and stage, and Unity gets "1".
        loggedIn();
        answers.put("/app/community/preupload", uploadAnswer("w.jpg", "works/"));
        answers.put("/app/community/uploadstate", "{\"result\":\"ok\"}");
        bridge.init("Game");
        bridge.uploadUserImage(image(), "g1");
        assertEquals("1", unity("onChangePC_UPLOAD", 1));
        assertTrue(request("PUT /kids/works/w.jpg") != null);
        assertEquals("GET /app/community/uploadstate?uid=42&img=works/w.jpg&gametype=g1&state=1&stage=3",
                request("GET /app/community/uploadstate"));
    }

    @Test
    public void uploadOfMissingFileFails() throws Exception {
        loggedIn();
        bridge.init("Game");
        // The ".gone" suffix names a file that does not exist, so the upload reports "0".
        bridge.uploadUserImage(new File(image() + ".gone").getPath(), "g1");
        assertEquals("0", unity("onChangePC_UPLOAD", 1));
    }

    @Test
    public void uploadParkedUntilLogin() throws Exception {
        // While logged out the upload is parked: nothing goes to preupload until the page logs in.
        answers.put("/app/community/preupload", uploadAnswer("w.jpg", "works/"));
        answers.put("/app/community/uploadstate", "{\"result\":\"ok\"}");
        bridge.init("Game");
        bridge.uploadUserImage(image(), "g1");
        assertEquals("enterLoginPage()", shown());
        assertFalse(asked("GET /app/community/preupload"));
        login(caller());
        assertEquals("1", unity("onChangePC_UPLOAD", 1));
    }

    @Test
    public void usedUpTimeLimitOpensCountdown() throws Exception {
        bridge.init("Game");
        // The JSON gives limit 1 and rest 5, and the looper then runs one minute. The countdown
        // call carries the rest's end time in milliseconds, which must fall between four and five
        // minutes from now.
        parentsPage().saveTimeLimit("{\"limit\":1,\"rest\":5}");
        idle();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
        String countdown = shown();
        // Stripping non-digits leaves only the end time, so this works only if the call holds no
        // other digits.
        long restEnd = Long.parseLong(countdown.replaceAll("\\D", ""));
        long now = System.currentTimeMillis();
        assertTrue(countdown, restEnd > now + 4 * 60 * 1000 && restEnd <= now + 5 * 60 * 1000);
        Dialog first = ShadowDialog.getLatestDialog();
        // Running init again brings no new dialog within 1900 ms of looper time. The 200 ms in
        // shown() then brings a new dialog with the same end time.
        bridge.init("Game");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1900));
        assertSame(first, ShadowDialog.getLatestDialog());
        assertEquals(countdown, shown());
        assertNotSame(first, ShadowDialog.getLatestDialog());
    }

    @Test
    public void communityGameLinksReachUnity() throws Exception {
        // The community page's playGame link reaches Unity unchanged as the PlayGame value.
        bridge.init("Game");
        bridge.showSocial(true);
        assertEquals("enterCommunityPage()", shown());
        ((SocialCenter.Caller) shadowOf(web).getJavascriptInterface("android")).playGame("2");
        assertEquals("2", unity("onChangePC_PlayGame", 1));
    }
}

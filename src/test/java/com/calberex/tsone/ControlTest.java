/*
 * Drives Control the way a Unity script would on a launched MainActivity under Robolectric, and
 * checks what reaches the game object through the log lines that Host.sent reads. setUp uses
 * reflection to reset the static and singleton state of Control and of the ad, push, download and
 * WeChat parts, so each test starts as a fresh process would, and then launches the host. Before
 * Init, config writes the remote config to a temporary file and names it through a StatConfig
 * system property. The consent screen is an AarPcActivity that the host starts, and tests click
 * pass or close on it. The main looper is idled by hand, so posted work runs before each assert.
 */
package com.calberex.tsone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.calberex.tsone.wxapi.WX;
import com.fm.gq.permissioncheck.AarPcActivity;
import com.gq.hp.downloadlib.GameActivity;
import com.qq.e.ads.banner.BannerView;
import com.qq.e.ads.nativ.NativeExpressADView;
import com.ralnovia.adcontrol.AdManager;
import com.ralnovia.adcontrol.GamePushManager;
import com.tencent.stat.StatConfig;
import com.umeng.analytics.MobclickAgent;
import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

/** Control as a Unity script calls it, on the game's launcher activity. */
@RunWith(RobolectricTestRunner.class)
public class ControlTest {
    /**
     * Each test gets its own folder, so config files from one test are never read by another and
     * are removed afterwards.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Tests never hand this activity to Control; they only read its started activities, shared
     * preferences, finishing state and window views.
     */
    private MainActivity host;

    @Before
    public void setUp() throws Exception {
        // Control keeps its state in statics, which outlive a test.
        set(null, "isSetData", false, Control.class);
        // So do the parts' singletons: each test starts them as a fresh process would.
        AdManager ads = AdManager.getInstance();
        // Releasing alone is not relied on: the banner state and container are forced back as
        // well, so a banner from an earlier test cannot show up in views() or in banner-state
        // messages.
        ads.release();
        ads.bannerState = AdManager.AdState.NONE;
        set(ads, "adContainer", null);
        // A new instance is built through each class's private no-argument constructor and stored
        // in the static field named after the class with its first letter lowered, e.g. PushAar
        // goes into pushAar.
        for (String part : Arrays.asList("PushAar", "DownLoadManager", "TurnToManager")) {
            Class<?> type = Class.forName("com.gq.hp.downloadlib." + part);
            Constructor<?> fresh = type.getDeclaredConstructor();
            fresh.setAccessible(true);
            set(null, part.substring(0, 1).toLowerCase() + part.substring(1), fresh.newInstance(), type);
        }
        set(GamePushManager.getInstance(), "pushAar", null);
        set(GamePushManager.getInstance(), "initialized", false);
        set(WX.getInstance(), "iwxapi", null);
        // The launch comes after the reset so the activity's start-up sees fresh parts, and the
        // log is cleared afterwards so nothing logged during launch is counted by sent().
        host = Host.launch();
        ShadowLog.clear();
    }

    /**
     * Reads the field from the target's runtime class, so target must be non-null; static fields
     * go through the four-argument form with a null target.
     */
    private static void set(Object target, String name, Object value) throws Exception {
        set(target, name, value, target.getClass());
    }

    private static void set(Object target, String name, Object value, Class<?> type) throws Exception {
        // getDeclaredField searches only the given class, not its superclasses, so the field must
        // be declared on exactly that type.
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(target, value);
    }

    /** Writes the remote config and points StatConfig at it. */
    private void config(String... lines) throws Exception {
        // A new file on each call: calling config again mid-test, as the tri test does, points the
        // property at new content rather than rewriting the old file.
        File file = tmp.newFile();
        try (Writer w = new OutputStreamWriter(new FileOutputStream(file), "UTF-8")) {
            // Each argument becomes one newline-terminated line, e.g. "ad=1" then a
            // "splash_channel=" JSON line.
            for (String line : lines) {
                w.write(line + "\n");
            }
        }
        // The property is set only after the writer is closed, so whatever reads the path sees the
        // complete file.
        System.setProperty(StatConfig.CONFIG_FILE_PROPERTY, file.getPath());
    }

    /**
     * Values come back in the order they were logged, for the game object "Game" that every Init
     * here names.
     */
    private static List<String> sent(String method) {
        return Host.sent("Game", method);
    }

    private AarPcActivity consentScreen() {
        // Consumes the start intent, so it can be checked only once per test; Init must have asked
        // for page type 2 and screen type 1.
        Intent started = shadowOf(host).getNextStartedActivity();
        assertEquals(AarPcActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(2, started.getIntExtra("pageType", 0));
        assertEquals(1, started.getIntExtra("screenType", 0));
        // setup() runs create, start and resume, so the pass and close views exist before tests
        // click them.
        return Robolectric.buildActivity(AarPcActivity.class, started).setup().get();
    }

    private static void idle() {
        // Runs only tasks already due on the main looper; it does not advance the clock, which is
        // why the dialog checks below use idleFor instead.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void firstLaunchAcceptStartsTheAdsWithTheSplash() throws Exception {
        config("ad=1", "splash_channel={\"general\":{\"tt_app_id\":\"a\",\"tt_id\":\"ts\",\"tt\":\"1\"}}");
        new Control().Init("Game", "upw");
        consentScreen().findViewById(com.fm.gq.permissioncheck.R.id.pass).performClick();
        idle();
        // Accepting stores "1" under "open" in the "user_privacy" prefs; the later-launch tests
        // seed that same value to skip the screen.
        assertEquals("1", host.getSharedPreferences("user_privacy", 0).getString("open", ""));
        assertEquals(Arrays.asList("0"), sent("onChangePay"));
        assertEquals(Arrays.asList("show"), sent("onChangeSplashState"));
    }

    @Test
    public void firstLaunchWithAdsOffSendsFail() throws Exception {
        config("ad=0");
        // The three-argument Init must lead to the same consent screen, since consentScreen checks
        // the same extras.
        new Control().Init("Game", "upw", true);
        consentScreen().findViewById(com.fm.gq.permissioncheck.R.id.pass).performClick();
        idle();
        assertEquals(Arrays.asList("fail"), sent("onChangeSplashState"));
        // With ads off, the splash reports fail and onChangePay is never sent.
        assertTrue(sent("onChangePay").isEmpty());
    }

    @Test
    public void closingTheConsentScreenEndsTheGame() throws Exception {
        config("ad=1");
        new Control().Init("Game", "upw");
        consentScreen().findViewById(com.fm.gq.permissioncheck.R.id.close).performClick();
        // Closing finishes the host, stores no consent and sends nothing at all to Unity.
        assertTrue(host.isFinishing());
        assertEquals("", host.getSharedPreferences("user_privacy", 0).getString("open", ""));
        assertTrue(ShadowLog.getLogsForTag(UnityPlayer.TAG).isEmpty());
    }

    @Test
    public void laterLaunchSkipsTheScreen() throws Exception {
        config("ad=1");
        // commit() is synchronous, so the stored consent is in place before Init reads it.
        host.getSharedPreferences("user_privacy", 0).edit().putString("open", "1").commit();
        new Control().Init("Game", "upw");
        idle();
        assertNull(shadowOf(host).getNextStartedActivity());
        assertEquals(Arrays.asList("0"), sent("onChangePay"));
    }

    @Test
    public void triStartsTheAdsLateWithoutSplashOnce() throws Exception {
        // An empty "ad=" value leaves the ads unstarted: Init reports a failed splash and tri
        // returns false.
        config("ad=");
        host.getSharedPreferences("user_privacy", 0).edit().putString("open", "1").commit();
        Control control = new Control();
        control.Init("Game", "upw");
        assertEquals(Arrays.asList("fail"), sent("onChangeSplashState"));
        assertFalse(control.tri());

        // Once the config turns ads on, tri returns true and starts them; onChangePay arrives
        // once, but the splash list stays at the single earlier "fail", so no splash runs this
        // late.
        config("ad=1", "splash_channel={\"general\":{\"tt_app_id\":\"a\",\"tt_id\":\"ts\",\"tt\":\"1\"}}");
        assertTrue(control.tri());
        idle();
        assertEquals(Arrays.asList("0"), sent("onChangePay"));
        assertEquals(Arrays.asList("fail"), sent("onChangeSplashState"));
        config("ad=0");
        // With ads off again tri still returns true, yet onChangePay stays at one message, so the
        // ads are started once.
        assertTrue(control.tri());
        assertEquals(1, sent("onChangePay").size());
    }

    private <T extends View> List<T> views(Class<T> type) {
        return Host.views(host, type);
    }

    @Test
    public void eachCallReachesItsPartThroughDoor() throws Exception {
        // One channel per ad type: banner and native through gdt, video and full video through tt,
        // with the native ad keyed by the "exit" position used below.
        config("ad=1",
                "banner_channel={\"general\":{\"gdt_app_id\":\"g\",\"gdt_id\":\"gb\",\"gdt\":\"1\"}}",
                "native_channel={\"general\":{\"exit\":{\"gdt_app_id\":\"g\",\"gdt_id\":\"gn\",\"gdt\":\"1\"}}}",
                "video_channel={\"general\":{\"tt_app_id\":\"a\",\"tt_id\":\"tv\",\"tt\":\"1\"}}",
                "fullvideo_channel={\"general\":{\"tt_app_id\":\"a\",\"tt_id\":\"fv\",\"tt\":\"1\"}}");
        host.getSharedPreferences("user_privacy", 0).edit().putString("open", "1").commit();
        Control control = new Control();
        control.Init("Game", "upw");
        idle();

        // The ads: AdManager.
        control.ShowB("TOP");
        // The banner is attached on a posted task; get(0) fails if none reached the window.
        idle();
        BannerView banner = views(BannerView.class).get(0);
        // HideB hides the existing banner and ShowBD shows that same view again, while DestroyB
        // removes it from the window.
        control.HideB(true);
        assertEquals(View.GONE, banner.getVisibility());
        control.ShowBD("BOTTOM", 20);
        assertEquals(View.VISIBLE, banner.getVisibility());
        control.DestroyB();
        assertTrue(views(BannerView.class).isEmpty());
        control.ShowN("exit");
        idle();
        assertEquals(Arrays.asList("view"), sent("onChangeNativeState"));
        control.ClickNReport("exit", 1);
        control.ShowNReport("exit", 10);
        // ShowNA attaches the "exit" native ad, given here as 0, 20, 300, 200, and CloseNA must
        // leave it no longer shown.
        control.ShowNA("exit", 0, 20, 300, 200);
        idle();
        NativeExpressADView exit = views(NativeExpressADView.class).get(0);
        assertTrue(exit.isShown());
        control.CloseNA("exit");
        assertFalse(exit.isShown());
        control.InitVideo();
        control.InitFullVideo();
        idle();
        assertTrue(control.IsVideoReady());
        assertTrue(control.IsFullVideoReady());
        control.ShowV();
        control.ShowFV();
        idle();
        assertEquals(Arrays.asList("show"), sent("onChangeVideoState"));
        assertEquals(Arrays.asList("show"), sent("onChangeFullVideoState"));
        // After clearADS, a later ShowB reports "0" as the latest banner state.
        control.clearADS();
        control.ShowB("TOP");
        assertEquals("0", sent("onChangeBannerState").get(sent("onChangeBannerState").size() - 1));

        // The home buttons: GamePushManager.
        MockWebServer api = LocalServer.https("api.example");
        // LocalServer binds port 443 on the address api.example resolves to; the finally block
        // frees that port even if the request check fails.
        try {
            // A 500 reply makes the push-data fetch fail; takeRequest waits up to ten seconds for
            // it and confirms the GetPushData path.
            api.enqueue(new MockResponse().setResponseCode(500));
            control.InitHomeButton("1", "1", "1", "1");
            assertTrue(api.takeRequest(10, TimeUnit.SECONDS).getPath().startsWith("/app/GetPushData?"));
        } finally {
            api.shutdown();
        }
        // After the failed fetch the left button reports "error", and buttons without data answer
        // with toasts.
        assertEquals("error", control.HomeButtonLeftState(0));
        control.ShowHomeButtonLeft(3);
        assertEquals("暂无资源", ShadowToast.getTextOfLatestToast());
        control.OpenShare("/sdcard/share.png", 0);
        assertEquals("尚未获得跳转信息", ShadowToast.getTextOfLatestToast());
        control.ShowHomeButtonLeft(1);
        // This start is read from the application's shadow, not the host's.
        assertEquals(GameActivity.class.getName(), shadowOf(host.getApplication()).getNextStartedActivity().getComponent().getClassName());

        // The parents center: ParentalSocialBridge.
        control.ParentCenterInit("Parents");
        // ParentCenterInit talks to its own game object, "Parents", starting with "-1" on
        // onChangePC_EYE.
        assertEquals(Arrays.asList("-1"), Host.sent("Parents", "onChangePC_EYE"));
        control.showParentsCenter(true);
        // The dialog appears only after the clock has moved 200 ms, which idle() alone would not
        // do.
        shadowOf(Looper.getMainLooper()).idleFor(200, TimeUnit.MILLISECONDS);
        Dialog parents = ShadowDialog.getLatestDialog();
        assertTrue(parents.isShowing());
        control.ShowPay();
        assertEquals("请您先进行登录", ShadowToast.getTextOfLatestToast());
        control.UploadImg("/sdcard/none.png", "g1");
        assertEquals("请先进行登录", ShadowToast.getTextOfLatestToast());
        control.ShowCommunity(true);
        shadowOf(Looper.getMainLooper()).idleFor(200, TimeUnit.MILLISECONDS);
        // The community dialog must be a second dialog, distinct from the parents center, and
        // showing.
        assertTrue(ShadowDialog.getLatestDialog() != parents && ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void bridgeBasics() throws Exception {
        // Needs no config or Init: each call here works on a fresh Control right after launch.
        Control control = new Control();
        control.toast("hello");
        idle();
        assertEquals("hello", ShadowToast.getTextOfLatestToast());
        control.openBrowser("https://example.org/a?b=1");
        Intent browser = shadowOf(host).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://example.org/a?b=1", browser.getDataString());
        assertEquals("general", control.getUMengChannel());
        assertEquals("5.5.1", control.getAppVersion());
        assertEquals(host.getFilesDir().getAbsolutePath(), control.getFilesDir());
        assertTrue(control.IsSupportH5());
        control.Statistics("level", "3");
        control.count("play", "menu", 7);
        List<String> events = new ArrayList<>();
        // Collects every MobclickAgent log line; containsAll allows other events, and the list is
        // printed if the check fails.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(MobclickAgent.TAG)) {
            events.add(item.msg);
        }
        assertTrue(events.toString(), events.containsAll(Arrays.asList("event level 3", "event play {scene=menu} 7")));

        // OpenWX hands the mini program to the WeChat SDK under Door.APPID; no WeChat app is here.
        ShadowLog.clear();
        // Only log lines whose tag starts with MicroMsg.SDK are kept: the SDK's init line must be
        // among them and the last must report that sendReq failed.
        control.OpenWX("gh_1", "pages/a");
        List<String> wechat = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            if (item.tag.startsWith("MicroMsg.SDK")) {
                wechat.add(item.msg);
            }
        }
        assertTrue(wechat.toString(), wechat.contains("<init>, appId = , checkSignature = true, launchMode = 2")
                && wechat.get(wechat.size() - 1).startsWith("sendReq failed"));
    }

    @Test
    public void wechatCallbackBeforeAnyOpenIsHandled() {
        // setUp cleared WX's iwxapi, so this callback arrives with no earlier OpenWX; the last
        // WXApiImplV10 line reports the empty intent as not from WeChat.
        WX.getInstance().getIntent(new Intent());
        List<ShadowLog.LogItem> wechat = ShadowLog.getLogsForTag("MicroMsg.SDK.WXApiImplV10");
        assertEquals("handleIntent fail, intent not from weixin msg", wechat.get(wechat.size() - 1).msg);
    }
}

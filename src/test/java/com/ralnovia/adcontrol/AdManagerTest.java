/*
 * Tests AdManager as the game calls it. Each test writes its remote config to a Properties file,
 * points the system property "tsone.config" at it, then calls initAds. It then checks the messages
 * sent to the Unity object "Game", the analytics events logged under MobclickAgent.TAG, and the ad
 * views added to the activity. The ad SDK classes finish on delayed main-looper callbacks
 * (SHOW_MS, PLAY_MS), so tests advance the looper clock with idleFor. Banner restarts and the
 * activation report use real sleeps or waits instead. setUp clears the singleton's fields by hand,
 * because the instance lives through every test.
 */
package com.ralnovia.adcontrol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.TextView;

import com.bytedance.sdk.openadsdk.TTFullScreenVideoAd;
import com.bytedance.sdk.openadsdk.TTRewardVideoAd;
import com.bytedance.sdk.openadsdk.TTSplashAd;
import com.calberex.tsone.Host;
import com.calberex.tsone.LocalServer;
import com.calberex.tsone.MainActivity;
import com.qq.e.ads.banner.BannerView;
import com.qq.e.ads.banner2.UnifiedBannerView;
import com.qq.e.ads.nativ.NativeExpressADView;
import com.qq.e.ads.rewardvideo.RewardVideoAD;
import com.qq.e.ads.splash.SplashAD;
import com.umeng.analytics.MobclickAgent;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

/** The ad layer through AdManager, as Door calls it, with remote config from a file per test. */
@RunWith(RobolectricTestRunner.class)
public class AdManagerTest {
    /**
     * A new folder per test, so each config() call writes a fresh file.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private final AdManager ads = AdManager.getInstance();
    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        activity = Host.launch();
        // AdManager is a process-wide singleton: each test starts it afresh on its own activity.
        ads.release();
        ads.bannerState = AdManager.AdState.NONE;
        // Nulled video slots are what playNextVideo reports as "fail" when nothing has been
        // loaded.
        ads.ttVideo = ads.gdtVideo = ads.ttFullVideo = null;
        ads.channelOrder = null;
        // Rotation starts again at the first network of the order.
        ads.videoRotationIndex = 0;
        field("adContainer").set(ads, null);
        ((Map<?, ?>) field("configParams").get(ads)).clear();
        // sent(), events() and logs() all read the log, so they must start empty.
        ShadowLog.clear();
    }

    @After
    public void tearDown() {
        ads.release();
    }

    private static Field field(String name) throws NoSuchFieldException {
        Field f = AdManager.class.getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }

    /** Writes the remote config (single quotes stand for double ones) and points StatConfig at it. */
    private void config(String... pairs) throws Exception {
        Properties p = new Properties();
        // A daily config without "on" switches the daily ids off, unless the test gives one.
        p.setProperty("ttadc", "{}");
        p.setProperty("gdtadc", "{}");
        for (int i = 0; i < pairs.length; i += 2) {
            // Properties.store escapes the JSON, and loading the file restores it as written.
            p.setProperty(pairs[i], pairs[i + 1].replace('\'', '"'));
        }
        File file = tmp.newFile();
        try (Writer w = new OutputStreamWriter(new FileOutputStream(file), "UTF-8")) {
            p.store(w, null);
        }
        // Read when initAds runs, so a later config() takes effect at the next init, as several
        // tests rely on.
        System.setProperty("tsone.config", file.getPath());
    }

    private void init(boolean manual, boolean exceedTime) {
        // "Game" is the Unity object name that sent() queries; the empty string and exceedTime
        // pass straight through.
        ads.initAds("Game", manual, "", exceedTime);
        // Runs what initAds posted to the main thread before the test looks at Unity messages.
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Moves the looper's clock forward, firing callbacks scheduled up to that point without
     * waiting in real time.
     */
    private static void idleFor(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(ms, TimeUnit.MILLISECONDS);
    }

    private static List<String> logs(String tag, String prefix) {
        List<String> out = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            if (item.msg.startsWith(prefix)) {
                // Keeps only matching messages, with the prefix removed.
                out.add(item.msg.substring(prefix.length()));
            }
        }
        return out;
    }

    /** What reached Unity's game object through the given method. */
    private static List<String> sent(String method) {
        return Host.sent("Game", method);
    }

    private static List<String> events() {
        return logs(MobclickAgent.TAG, "event ");
    }

    private <T extends View> List<T> views(Class<T> type) {
        return Host.views(activity, type);
    }

    private boolean shown(String text) {
        for (TextView v : views(TextView.class)) {
            // isShown also requires every ancestor to be visible, so a hidden ad container hides
            // its Close text.
            if (text.contentEquals(v.getText()) && v.isShown()) {
                return true;
            }
        }
        return false;
    }

    private void click(String text) {
        for (TextView v : views(TextView.class)) {
            // Clicks the first shown match only.
            if (text.contentEquals(v.getText()) && v.isShown()) {
                v.performClick();
                return;
            }
        }
        throw new AssertionError("no shown view " + text);
    }

    private DisplayMetrics metrics() {
        return activity.getResources().getDisplayMetrics();
    }

    /**
     * Slots map as xcx, h5game, app and app2 to lefttop1 to lefttop4; the test below receives 1,
     * 1, 0, 0.
     */
    private static final String HOME = "{'xcx':{'on':'1','extra':'','extrac':'','id':'wxmini'},"
            + "'h5game':{'on':'1','extra':'','extrac':'','id':'h5'},'app':{'on':'0','extra':'','extrac':''},"
            + "'app2':{'on':'1','extra':'5.5.1','extrac':'general'}}";

    @Test
    public void initAdsSendsTheConfigToUnityAndShowsTheSplash() throws Exception {
        config("pay", "{'vip':{'on':'1','extra':'','extrac':''}}",
                "home", HOME,
                "game_parameter", "{'rest_idletime':{'general':'300'}}",
                "video_channel", "{'general':{'tt_app_id':'a','tt_id':'tv','tt':'1'},'percent':'50','hint':'1'}",
                "fullvideo_channel", "{'general':{'tt_app_id':'a','tt_id':'fv','tt':'1'},'time':'30'}",
                "splash_channel", "{'general':{'tt_app_id':'a','tt_id':'ts','tt':'1'}}");
        // Manual start with exceedTime true lets every channel through, and the splash shows at
        // once.
        init(true, true);

        assertEquals(Arrays.asList("1"), sent("onChangePay"));
        assertEquals(Arrays.asList("{\"lefttop1\":\"1\",\"lefttop2\":\"1\",\"lefttop3\":\"0\",\"lefttop4\":\"0\"}"),
                sent("onChangeHomeButton"));
        assertEquals("wxmini", Door.XCX_APPID);
        assertEquals("h5", Door.H5Game_APPID);
        assertEquals(Arrays.asList("300"), sent("onChangeIdleTime"));
        assertEquals(Arrays.asList("1|50|1|0|0|0"), sent("onChangeVideo"));
        assertEquals(Arrays.asList("1|30"), sent("onChangeFullVideo"));
        assertEquals(Arrays.asList("show"), sent("onChangeSplashState"));
        idleFor(TTSplashAd.SHOW_MS);
        // The splash closes after its show time runs out on the looper clock.
        assertEquals(Arrays.asList("show", "close"), sent("onChangeSplashState"));

        // The SDK version is reported once per install.
        init(false, true);
        assertEquals(Arrays.asList("ADCONTROL 610"), events());
    }

    @Test
    public void exceedTimeFalseBlanksTheAdChannels() throws Exception {
        config("banner_channel", "{'general':{'gdt_app_id':'g','gdt_id':'gb','gdt':'1'}}",
                "video_channel", "{'general':{'tt_app_id':'a','tt_id':'tv','tt':'1'}}",
                "fullvideo_channel", "{'general':{'tt_app_id':'a','tt_id':'fv','tt':'1'},'time':'30'}",
                "splash_channel", "{'general':{'tt_app_id':'a','tt_id':'ts','tt':'1'}}");
        // exceedTime false zeroes every video field and fails the splash despite a configured
        // channel.
        init(true, false);
        assertEquals(Arrays.asList("0|0|0|0|0|0"), sent("onChangeVideo"));
        assertEquals(Arrays.asList("0|0"), sent("onChangeFullVideo"));
        assertEquals(Arrays.asList("fail"), sent("onChangeSplashState"));
        ads.showBanner("TOP", 0);
        // The banner reports height 0 and adds no view.
        assertEquals(Arrays.asList("0"), sent("onChangeBannerState"));
        assertTrue(views(BannerView.class).isEmpty());
    }

    @Test
    public void ttAndQttChannelsSendTheActivationReport() throws Exception {
        // Only the default daily entries; this test needs no ad channels.
        config();
        MockWebServer server = LocalServer.https("api.example");
        try {
            server.enqueue(new MockResponse().setBody("activated"));
            server.enqueue(new MockResponse().setBody("activated2"));
            String pkg = activity.getPackageName();
            // The UMENG_CHANNEL meta-data picks the report: "tt01" goes to /app/login below and
            // "qtt01" to /app/login2.
            shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(pkg)
                    .applicationInfo.metaData.putString("UMENG_CHANNEL", "tt01");
            init(false, true);
            RecordedRequest login = server.takeRequest(10, TimeUnit.SECONDS);
            assertTrue(login.getPath(), login.getPath().startsWith("/app/login?IMEI="));
            assertTrue(login.getPath(), login.getPath().contains("&Channel=tt01&")
                    && login.getPath().endsWith("&Version=5.5.1&PkgName=" + pkg));

            shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(pkg)
                    .applicationInfo.metaData.putString("UMENG_CHANNEL", "qtt01");
            init(false, true);
            RecordedRequest login2 = server.takeRequest(10, TimeUnit.SECONDS);
            assertTrue(login2.getPath(), login2.getPath().startsWith("/app/login2?IMEI="));
            long end = System.currentTimeMillis() + 10000;
            // The replies are logged off the main thread, so the test polls in real time for up to
            // 10 s instead of idling the looper.
            while (logs("unity", "login " + pkg + ": ").size() < 2 && System.currentTimeMillis() < end) {
                Thread.sleep(50);
            }
            assertEquals(Arrays.asList("activated", "activated2"), logs("unity", "login " + pkg + ": "));
        } finally {
            server.shutdown();
        }
    }

    @Test
    public void gdtSplashShowsItsInterstitialBeforeClosing() throws Exception {
        config("ad", "{'gdt_interstitial':{'app_id':'g','id':'gi','on':'1'}}",
                "splash_channel", "{'general':{'gdt_app_id':'g','gdt_id':'gs','gdt_interstitial_id':'gi','gdt':'1'}}");
        init(true, true);
        assertEquals(Arrays.asList("show"), sent("onChangeSplashState"));
        // The splash time is up, but the state stays "show" until the interstitial is closed.
        idleFor(SplashAD.SHOW_MS);
        // The splash is over; the interstitial now shows and the splash closes with it.
        assertEquals(Arrays.asList("show"), sent("onChangeSplashState"));
        click("Close");
        assertEquals(Arrays.asList("show", "close"), sent("onChangeSplashState"));

        // Cleared between rounds so sent() lists only the current round's states.
        ShadowLog.clear();
        config("ad", "{'gdt2_interstitial':{'app_id':'g','id':'gi2','on':'1'}}",
                "splash_channel", "{'general':{'gdt_app_id':'g','gdt_id':'gs','gdt2_interstitial_id':'gi2','gdt':'1'}}");
        init(true, true);
        idleFor(SplashAD.SHOW_MS);
        assertEquals(Arrays.asList("show"), sent("onChangeSplashState"));
        click("Close");
        assertEquals(Arrays.asList("show", "close"), sent("onChangeSplashState"));

        ShadowLog.clear();
        // An empty splash id fails at once, with no show.
        config("splash_channel", "{'general':{'gdt_app_id':'g','gdt_id':'','gdt':'1'}}");
        init(true, true);
        assertEquals(Arrays.asList("fail"), sent("onChangeSplashState"));
    }

    @Test
    public void gdtBannerShowsPausesClicksClosesAndIsDestroyed() throws Exception {
        config("banner_channel", "{'general':{'gdt_app_id':'g','gdt_id':'gb','gdt':'1'}}");
        init(false, true);
        ads.showBanner("BOTTOM", 0);
        idle();
        // The banner is 50 dp tall in pixels, 50 × densityDpi / 160, so 100 at 320 dpi.
        String height = String.valueOf(50 * metrics().densityDpi / 160);
        assertEquals(Arrays.asList(height), sent("onChangeBannerState"));
        BannerView banner = views(BannerView.class).get(0);
        // Pausing hides the view and resuming shows it again, with no new state message.
        ads.setBannerPaused(true);
        assertEquals(View.GONE, banner.getVisibility());
        ads.setBannerPaused(false);
        assertEquals(View.VISIBLE, banner.getVisibility());
        banner.performClick();
        assertEquals(Arrays.asList(""), sent("onClickBanner"));
        click("Close");
        assertEquals(Arrays.asList(""), sent("onCloseBanner"));
        assertEquals(Arrays.asList(height, "0"), sent("onChangeBannerState"));

        ads.showBanner("TOP", 0);
        idle();
        assertEquals(1, views(BannerView.class).size());
        ads.destroyBanner();
        assertTrue(views(BannerView.class).isEmpty());
        ads.showBanner("TOP", 0);
        idle();
        assertEquals(1, views(BannerView.class).size());
        // The banner shown after destroyBanner reports its height again, so destroy itself sends
        // no 0.
        assertEquals(Arrays.asList(height, "0", height, height), sent("onChangeBannerState"));
    }

    @Test
    public void failedBannerStartsAgainAfterTenSeconds() throws Exception {
        // An empty banner id makes every load fail.
        config("banner_channel", "{'general':{'gdt_app_id':'g','gdt_id':'','gdt':'1'}}");
        init(false, true);
        ads.showBanner("TOP", 0);
        idle();
        assertEquals(Arrays.asList("0"), sent("onChangeBannerState"));
        assertTrue(events().contains("BANNER_FAIL 1"));
        // The restart is timed on the wall clock, not the looper's, so the test sleeps for real:
        // nothing at 9 s, a restart between 9 and 11 s.
        Thread.sleep(9000);
        assertFalse(events().contains("BANNER_RESTART 1"));
        Thread.sleep(2000);
        // Idling runs the restart that was posted back to the main thread.
        idle();
        assertTrue(events().contains("BANNER_RESTART 1"));
        assertEquals(Arrays.asList("0", "0"), sent("onChangeBannerState"));
        // The restart failed again; DestroyB drops its next restart.
        ads.destroyBanner();
        // After destroyBanner no further 0 arrives even after another full restart period.
        Thread.sleep(11000);
        idle();
        assertEquals(Arrays.asList("0", "0"), sent("onChangeBannerState"));
    }

    @Test
    public void ttBannerDestroyedWhileLoadingStaysAwayAndShowsAgain() throws Exception {
        config("banner_channel", "{'general':{'tt_app_id':'a','tt_id':'tb','tt':'1'}}");
        init(false, true);
        ads.showBanner("BOTTOM", 0);
        // Destroyed before the main looper delivers the load, so the late result must not put a
        // banner on screen.
        ads.destroyBanner();
        idle();
        assertFalse(shown("Close"));
        ads.showBanner("BOTTOM", 0);
        idle();
        assertTrue(shown("Close"));
    }

    @Test
    public void nativeExitLoadsShowsAndHides() throws Exception {
        config("native_channel", "{'general':{'exit':{'gdt_app_id':'g','gdt_id':'gn','gdt':'1'}}}");
        init(false, true);
        ads.showNative("exit");
        idle();
        assertEquals(Arrays.asList("view"), sent("onChangeNativeState"));
        // Size and offset are set before the frame that updateExitNative gives, with width 300 and
        // height 200.
        ads.updateExitNativeSize("exit", 1);
        ads.updateExitNativeOffset("exit", 10);
        ads.updateExitNative("exit", 0, 20, 300, 200);
        idle();
        List<NativeExpressADView> shown = views(NativeExpressADView.class);
        assertEquals(1, shown.size());
        // The width given to updateExitNative lands on the ad's parent container.
        assertEquals(300, ((View) shown.get(0).getParent()).getLayoutParams().width);
        assertTrue(shown.get(0).isShown());
        ads.hideNativeExit("exit");
        assertFalse(shown.get(0).isShown());

        config("native_channel", "{'general':{'exit':{'tt_app_id':'t','tt_id':'tn','tt':'1'}}}");
        init(false, true);
        ads.showNative("exit");
        idle();
        assertEquals(Arrays.asList("view", "view"), sent("onChangeNativeState"));
        // The tt native ad stays off screen until updateExitNative places it.
        assertFalse(shown("Close"));
        ads.updateExitNative("exit", 0, 20, 300, 200);
        idle();
        assertTrue(shown("Close"));
        ads.hideNativeExit("exit");
        assertFalse(shown("Close"));

        config("native_channel", "{'general':{'exit':{'gdt_app_id':'g','gdt_id':'','gdt':'1'}}}");
        init(false, true);
        ads.showNative("exit");
        idle();
        // An empty id reports "error" right after showNative.
        assertEquals(Arrays.asList("view", "view", "error"), sent("onChangeNativeState"));
    }

    /**
     * The %s takes extra keys, such as a seq order, after the general entry.
     */
    private static final String VIDEOS = "{'general':{'tt_app_id':'a','tt_id':'tv','gdt_app_id':'g','gdt_id':'gv',"
            + "'tt':'1','gdt':'1'}%s}";
    /**
     * One advance long enough for whichever network plays longer.
     */
    private static final long PLAY_MS = Math.max(TTRewardVideoAd.PLAY_MS, RewardVideoAD.PLAY_MS);

    @Test
    public void rewardVideoShowsRewardsAndLoadsAgainAfterClosing() throws Exception {
        config("video_channel", String.format(VIDEOS, ""));
        init(false, true);
        assertFalse(ads.isAnyVideoReady());
        ads.initVideos();
        idle();
        // Ads load only after initVideos and an idle, not at initAds.
        assertTrue(ads.isAnyVideoReady());
        ads.playNextVideo();
        idle();
        assertSame(ads.ttVideo, ads.currentVideo);
        assertEquals(Arrays.asList("show"), sent("onChangeVideoState"));
        // A click on the video's bar is no reward; watching it to the end is.
        clickBar(ads.ttVideo);
        assertEquals(Arrays.asList("show"), sent("onChangeVideoState"));
        idleFor(PLAY_MS);
        assertEquals(Arrays.asList("show", "reward"), sent("onChangeVideoState"));
        // The spent ad was replaced by a fresh one, which plays.
        ads.videoRotationIndex = 0;
        ads.playNextVideo();
        idle();
        assertSame(ads.ttVideo, ads.currentVideo);
        assertEquals(Arrays.asList("show", "reward", "show"), sent("onChangeVideoState"));
    }

    private static void clickBar(Object video) throws Exception {
        // Reaches the listener held by the TTRewardVideoAd inside the wrapper's rewardAd field and
        // fires a bar click directly.
        Field ad = video.getClass().getDeclaredField("rewardAd");
        ad.setAccessible(true);
        Field listener = TTRewardVideoAd.class.getDeclaredField("listener");
        listener.setAccessible(true);
        ((TTRewardVideoAd.RewardAdInteractionListener) listener.get(ad.get(video))).onAdVideoBarClick();
    }

    private List<Object> playThree() {
        ads.initVideos();
        idle();
        ads.videoRotationIndex = 0;
        List<Object> played = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            ads.playNextVideo();
            played.add(ads.currentVideo);
            // Each play is run to its end so the spent ad is replaced before the next pick.
            idleFor(PLAY_MS);
        }
        return played;
    }

    @Test
    public void videoRotationFollowsSeqOrFallsBackInFixedOrder() throws Exception {
        config("video_channel", String.format(VIDEOS, ""));
        init(false, true);
        List<Object> played = playThree();
        // Without seq, rotation alternates starting with tt.
        assertEquals(Arrays.asList(ads.ttVideo, ads.gdtVideo, ads.ttVideo), played);

        config("video_channel", String.format(VIDEOS, "").replace("'tt_id':'tv'", "'tt_id':''"));
        init(false, true);
        played = playThree();
        // With no tt id, every slot of the rotation falls to gdt.
        assertEquals(Arrays.asList(ads.gdtVideo, ads.gdtVideo, ads.gdtVideo), played);

        config("video_channel", String.format(VIDEOS, ",'seq':'gdt|tt'"));
        init(false, true);
        played = playThree();
        // seq sets the order: gdt first, then tt, then gdt again.
        assertEquals(Arrays.asList(ads.gdtVideo, ads.ttVideo, ads.gdtVideo), played);

        // A network of the order without an ad is passed over, whatever slot the rotation is at.
        config("video_channel", String.format(VIDEOS, ",'seq':'tt|gdt'").replace("'gdt_id':'gv'", "'gdt_id':''"));
        init(false, true);
        ShadowLog.clear();
        played = playThree();
        assertEquals(Arrays.asList(ads.ttVideo, ads.ttVideo, ads.ttVideo), played);
        assertFalse(sent("onChangeVideoState").contains("fail"));

        // With both video slots empty, playNextVideo reports "fail" at once, with no idle needed.
        ads.release();
        ads.ttVideo = ads.gdtVideo = null;
        ShadowLog.clear();
        ads.playNextVideo();
        assertEquals(Arrays.asList("fail"), sent("onChangeVideoState"));
    }

    @Test
    public void fullScreenVideoShowsClosesAndLoadsAgain() throws Exception {
        config("fullvideo_channel", "{'general':{'tt_app_id':'a','tt_id':'fv','tt':'1'},'time':'30'}");
        init(false, true);
        ads.showFullVideo();
        // Before initFullVideo there is no ad, so the show fails at once.
        assertEquals(Arrays.asList("fail"), sent("onChangeFullVideoState"));
        ads.initFullVideo();
        idle();
        assertTrue(ads.isFullVideoReady());
        ads.showFullVideo();
        idle();
        assertEquals(Arrays.asList("fail", "show"), sent("onChangeFullVideoState"));
        idleFor(TTFullScreenVideoAd.PLAY_MS);
        assertEquals(Arrays.asList("fail", "show", "close"), sent("onChangeFullVideoState"));
        // A new ad is loaded after the close, ready without another initFullVideo.
        assertTrue(ads.isFullVideoReady());
    }

    @Test
    public void aShowWhileShowingFailsAndLoadsAFreshAd() throws Exception {
        config("video_channel", String.format(VIDEOS, ""),
                "fullvideo_channel", "{'general':{'tt_app_id':'a','tt_id':'fv','tt':'1'}}");
        init(false, true);
        ads.initVideos();
        ads.initFullVideo();
        idle();
        ads.playNextVideo();
        idle();
        // Shown again while already showing: the video reports "fail" and drops its ad until the
        // next idle loads a new one.
        ads.ttVideo.show();
        assertEquals(Arrays.asList("show", "fail"), sent("onChangeVideoState"));
        assertFalse(ads.ttVideo.isReady());
        idle();
        assertTrue(ads.ttVideo.isReady());

        ads.showFullVideo();
        idle();
        // For the full-screen ad the second show is reported as "close" instead, and the ad is
        // reloaded on the next idle.
        ads.showFullVideo();
        assertEquals(Arrays.asList("show", "close"), sent("onChangeFullVideoState"));
        assertFalse(ads.isFullVideoReady());
        idle();
        assertTrue(ads.isFullVideoReady());
    }

    @Test
    public void dailyConfigsReplaceTheVideoIds() throws Exception {
        // %1$s puts the same id in both "v" and "fv", so one daily entry feeds the reward video
        // and the full-screen video.
        String day = "{'on':'1','appid':'dayapp','day1':{'b':'','s':'','v':'%1$s','n':'','fv':'%1$s'}}";
        config("ttadc", String.format(day, "dtv"), "gdtadc", String.format(day, "dgv"),
                "video_channel", "{'general':{'tt_app_id':'a','tt_id':'','gdt_app_id':'g','gdt_id':'','tt':'1','gdt':'1'}}",
                "fullvideo_channel", "{'general':{'tt_app_id':'a','tt_id':'','tt':'1'}}");
        init(false, true);
        ads.initVideos();
        ads.initFullVideo();
        idle();
        assertTrue(ads.ttVideo.isReady());
        assertTrue(ads.gdtVideo.isReady());
        assertTrue(ads.isFullVideoReady());
    }

    @Test
    public void dayCounterAddsElapsedDaysAndReusesDayFiveFromDaySix() throws Exception {
        StringBuilder days = new StringBuilder("{'on':'1','appid':'dayapp'");
        for (int d = 1; d <= 5; d++) {
            days.append(",'day").append(d).append("':{'b':'b").append(d).append("','s':'s','v':'v").append(d)
                    .append("','n':'n'}");
        }
        DailyAdConfig daily = DailyAdConfig.getInstance();
        // Loaded directly, with no initAds, so only DailyAdConfig and its "tt_adc" preferences
        // take part.
        daily.loadConfig(days.append('}').toString().replace('\'', '"'));
        SharedPreferences prefs = activity.getSharedPreferences("tt_adc", Context.MODE_PRIVATE);
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
        String today = sdf.format(new Date());
        String yesterday = sdf.format(new Date(System.currentTimeMillis() - 24 * 3600 * 1000L));

        assertEquals("v1", daily.getDayValue("v"));
        // The first read starts the counter at day 1 and stores today's date.
        assertEquals(1, prefs.getInt("day", 0));
        assertEquals("b1", daily.getDayValue("b"));
        prefs.edit().putInt("day", 2).putString("date", yesterday).commit();
        // A stored day 2 dated yesterday moves on by one elapsed day to 3, and the date is set to
        // today.
        assertEquals("v3", daily.getDayValue("v"));
        assertEquals(3, prefs.getInt("day", 0));
        assertEquals(today, prefs.getString("date", ""));
        prefs.edit().putInt("day", 5).putString("date", yesterday).commit();
        // Day 5 plus one day gives 6; there is no day6 entry, so day 5's values are used.
        assertEquals("v5", daily.getDayValue("v"));
        assertEquals(6, prefs.getInt("day", 0));
        // Clears the singleton's daily config so later tests do not inherit it.
        daily.loadConfig("{}");
    }

    @Test
    public void chooseChannelFollowsTheWeights() {
        // With all weights zero the result is "none", whatever the number of arguments.
        assertEquals("none", ads.chooseChannel(0, 0, 0));
        assertEquals("none", ads.chooseChannel(0, 0, 0, 0));
        assertEquals("none", ads.chooseChannel(0, 0, 0, 0, 0));
        // With one non-zero weight the pick is fixed, which shows the name each position maps to:
        // three arguments give gdt second; four give bd, oppo and tt at positions one, three and
        // four; five give gdt2 fourth and tt fifth.
        assertEquals("gdt", ads.chooseChannel(0, 3, 0));
        assertEquals("bd", ads.chooseChannel(2, 0, 0, 0));
        assertEquals("oppo", ads.chooseChannel(0, 0, 1, 0));
        assertEquals("tt", ads.chooseChannel(0, 0, 0, 4));
        assertEquals("gdt2", ads.chooseChannel(0, 0, 0, 5, 0));
        assertEquals("tt", ads.chooseChannel(0, 0, 0, 0, 1));
    }

    @Test
    public void versionEntryBeatsTheChannelEntry() throws Exception {
        config("banner_channel", "{'general':{'gdt_app_id':'g','gdt_id':'gb','tt_app_id':'t','tt_id':'tb','gdt':'1','tt':'0'}}",
                "banner_extra", "{'general':[{'version':'1.0','gdt':'1'},{'version':'5.5.1','gdt':'0','tt':'1'}]}");
        init(false, true);
        ads.showBanner("CUSTOM_TOP", 10);
        idle();
        assertTrue(views(BannerView.class).isEmpty());
        // CUSTOM_TOP reports heightPixels × 100 / 640, so 100 on a screen 640 pixels tall.
        String height = String.valueOf((int) (metrics().heightPixels * 100f / 640f));
        assertEquals(Arrays.asList(height), sent("onChangeBannerState"));
        for (TextView v : views(TextView.class)) {
            if ("Close".contentEquals(v.getText())) {
                ((View) v.getParent()).performClick();
            }
        }
        assertEquals(Arrays.asList(""), sent("onClickBanner"));
        click("Close");
        assertEquals(Arrays.asList(""), sent("onCloseBanner"));
        assertEquals(Arrays.asList(height, "0"), sent("onChangeBannerState"));
    }

    @Test
    public void onZeroSwitchesANetworkOffAndReleaseEndsTheBanner() throws Exception {
        // "on":"0" under ad.gdt_banner switches gdt off even with weight 1000, so gdt2's
        // UnifiedBannerView is shown.
        config("ad", "{'gdt_banner':{'app_id':'g','id':'gb','on':'0'}}",
                "banner_channel", "{'general':{'gdt_app_id':'g','gdt_id':'gb','gdt2_app_id':'g','gdt2_id':'gb2','gdt':'1000','gdt2':'1'}}");
        init(false, true);
        ads.showBanner("TOP", 0);
        idle();
        assertTrue(views(BannerView.class).isEmpty());
        assertEquals(1, views(UnifiedBannerView.class).size());
        // This banner reports heightPixels / 6.4, so 100 on a screen 640 pixels tall.
        String height = String.valueOf((int) (metrics().heightPixels / 6.4f));
        assertEquals(Arrays.asList(height), sent("onChangeBannerState"));

        ads.release();
        idle();
        assertTrue(views(UnifiedBannerView.class).isEmpty());
        ads.showBanner("TOP", 0);
        // After release, showBanner reports 0 at once, without an idle and without adding a view.
        assertEquals(Arrays.asList(height, "0"), sent("onChangeBannerState"));
    }
}

/*
 * Runs GamePushManager against two local servers: `api` answers only the push-data responses each
 * test enqueues, and `files` serves a three-game list, 404s and a seeded 300000-byte APK with
 * Range support. setUp rebuilds the plug-in singletons and clears static caches by reflection, so
 * each test starts with no push data. A test first asks for home icons, which fetches push data
 * and initialises the game and ad SDKs. It then checks what reached Unity (read back from the log
 * under UnityPlayer.TAG), started intents, toasts, notifications and the APK files on external
 * storage. Work runs on background threads, so waitFor pumps the main looper until a condition
 * holds.
 */
package com.gq.hp.downloadlib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.calberex.tsone.Host;
import com.calberex.tsone.LocalServer;
import com.calberex.tsone.MainActivity;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.cmcm.cmgame.CmGameSdk;
import com.cmcm.cmgame.utils.SdkConfig;
import com.gq.hp.downloadlib.download.db.DbHolder;
import com.ralnovia.adcontrol.GamePushManager;
import com.unity3d.player.UnityPlayer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Random;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

@RunWith(RobolectricTestRunner.class)
public class PushAarTest {
    /**
     * Filled from Random(3) in setUp, so the served APK has the same bytes on every run; 300000
     * bytes is what the notification shows as 0.29M (300000 / 1048576 ≈ 0.286).
     */
    private static final byte[] APK = new byte[300000];
    /**
     * Written by the test thread and read on the server's dispatcher thread, hence volatile; when
     * set, the body is throttled to 16384 bytes per 100 ms, so the whole APK takes about 1.8 s and
     * a pause can land mid-file.
     */
    private volatile boolean slow;
    /**
     * HTTPS server that LocalServer binds for the host the plug-in calls; it answers in the order
     * responses are enqueued.
     */
    private MockWebServer api;
    private MockWebServer files;
    // Read once: files.url() waits on the server's lock, which shutdown() holds until each request is answered.
    private String url;
    /**
     * Its pause and resume are what move a finished download from the settings page on to the
     * installer.
     */
    private MainActivity host;
    private Application app;
    /**
     * Shared across tests; setUp clears its cached plug-in and initialised flag.
     */
    private final GamePushManager push = GamePushManager.getInstance();

    @Before
    public void setUp() throws Exception {
        // The singletons outlive a test; each test starts the plug-in afresh.
        fresh(PushAar.class, "pushAar");
        fresh(DownLoadManager.class, "downLoadManager");
        fresh(TurnToManager.class, "turnToManager");
        set(push, "pushAar", null);
        set(push, "initialized", false);
        // Emptied so the game-list wait in gamePageListsTheRecommendedGamesTheSdkHas counts only
        // games from this test's server.
        setStatic(CmGameSdk.class, "games", new ArrayList<>());
        // Dropping the helper makes the download database open again for the new application.
        setStatic(DbHolder.class, "helper", null);
        // FileProvider keeps path strategies per authority in this static map; clearing it makes
        // the install URI resolve against this test's application.
        setStatic(FileProvider.class, "sCache", new HashMap<>());
        new Random(3).nextBytes(APK);
        api = LocalServer.https("api.example");
        files = new MockWebServer();
        files.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                String path = request.getPath();
                // The game SDK asks for its list under this path, with its app id as the query.
                if (path.startsWith("/gamelist")) {
                    return new MockResponse().setBody(gameList());
                }
                // Icon URLs and anything else that is not an APK get a 404.
                if (!path.endsWith(".apk")) {
                    return new MockResponse().setResponseCode(404);
                }
                String range = request.getHeader("Range");
                // Only the open-ended form "bytes=N-" is parsed: substring(6, length - 1) strips
                // "bytes=" and the trailing "-", so "bytes=65536-" gives 65536.
                int from = range == null ? 0 : Integer.parseInt(range.substring(6, range.length() - 1));
                // A ranged request gets 206 with the bytes from that offset onward, so a resumed
                // file ends up byte-for-byte equal to APK.
                MockResponse response = new MockResponse().setResponseCode(range == null ? 200 : 206)
                        .setBody(new Buffer().write(APK, from, APK.length - from));
                return slow ? response.throttleBody(16384, 100, TimeUnit.MILLISECONDS) : response;
            }
        });
        files.start();
        // Ends in "/", so pushData and gameList append file names straight onto it.
        url = files.url("/").toString();
        host = Host.launch();
        app = RuntimeEnvironment.getApplication();
        // Every message to Unity is then logged as "Home.<method>: <json>", the form the
        // assertions expect.
        push.setUnityObject("Home");
        // Makes the first APK of the push data count as installed, so it never takes an icon slot.
        shadowOf(app.getPackageManager()).addPackage("com.installed");
    }

    @After
    public void tearDown() throws Exception {
        api.shutdown();
        files.shutdown();
    }

    @Test
    public void homeIconsSkipInstalledAndEscapingApksAndBlankZeroSlots() throws Exception {
        // Push data holds six APKs: com.installed is installed and "../x.apk" would leave the
        // download folder, so b and c fill slots three and four. The "0" for slot two yields an
        // empty sprite.
        api.enqueue(new MockResponse().setBody(pushData()));
        push.requestHomeIcons("1", "0", "1", "1");
        waitFor(() -> unity().size() == 1);
        assertEquals("Home.onChangeHomeIcon: {\"lefttop1Sprite\":\"" + url + "game.png\",\"lefttop2Sprite\":\"\","
                + "\"lefttop3Sprite\":\"" + url + "b.png\",\"lefttop4Sprite\":\"" + url + "c.png\"}", unity().get(0));
        // The push-data request names this app's package, version and channel.
        assertEquals("/app/GetPushData?packageName=com.calberex.tsone&version=1.2.0&channel=general",
                api.takeRequest().getPath());
        // The game entry's ids reach both SDKs during the same request.
        assertEquals("tt1", TTAdSdk.getConfig().getAppId());
        assertEquals("cm1", SdkConfig.getAppId());
        assertEquals(app, SdkConfig.getApplication());

        // A second request keeps the APKs of the first: their slots stay empty.
        api.enqueue(new MockResponse().setBody(pushData()));
        push.requestHomeIcons("1", "1", "1", "1");
        waitFor(() -> unity().size() == 2);
        // With slot two switched on it now carries the mini-program icon.
        assertEquals("Home.onChangeHomeIcon: {\"lefttop1Sprite\":\"" + url + "game.png\",\"lefttop2Sprite\":\"" + url + "xcx.png\","
                + "\"lefttop3Sprite\":\"\",\"lefttop4Sprite\":\"\"}", unity().get(1));
    }

    @Test
    public void anEmptySecondApkIconLeavesSlotFourEmpty() throws Exception {
        // With d and e installed, only b and c remain usable after the skipped ones.
        shadowOf(app.getPackageManager()).addPackage("com.d");
        shadowOf(app.getPackageManager()).addPackage("com.e");
        // Only c's icon is blanked; its package, name and URL stay.
        api.enqueue(new MockResponse().setBody(pushData().replace(url + "c.png", "")));
        push.requestHomeIcons("1", "1", "1", "1");
        waitFor(() -> unity().size() == 1);
        assertTrue(unity().get(0).endsWith("\"lefttop3Sprite\":\"" + url + "b.png\",\"lefttop4Sprite\":\"\"}"));
    }

    @Test
    public void allApksInstalledLeaveSlotThreeEmpty() throws Exception {
        // Together with com.installed and the escaping entry, no APK of the push data is left for
        // slots three or four.
        for (String pkg : new String[] {"com.b", "com.c", "com.d", "com.e"}) {
            shadowOf(app.getPackageManager()).addPackage(pkg);
        }
        api.enqueue(new MockResponse().setBody(pushData()));
        push.requestHomeIcons("1", "1", "1", "1");
        waitFor(() -> unity().size() == 1);
        assertTrue(unity().get(0).endsWith("\"lefttop3Sprite\":\"\",\"lefttop4Sprite\":\"\"}"));
    }

    @Test
    public void beforePushDataNothingOpens() throws Exception {
        // A failed push-data request leaves the plug-in with nothing to open.
        api.enqueue(new MockResponse().setResponseCode(500));
        push.requestHomeIcons("1", "1", "1", "1");
        waitFor(() -> api.getRequestCount() == 1);
        // The sleep lets the failed call finish on its thread before the main looper is drained
        // and Unity is checked.
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(unity().isEmpty());
        push.openPage(2);
        assertEquals("尚未获得跳转信息", ShadowToast.getTextOfLatestToast());
        push.openWeChat("/sdcard/share.png", 0);
        // openWeChat without push data also shows a toast, the second of the test.
        assertEquals(2, ShadowToast.shownToastCount());
        push.openPage(3);
        assertEquals("暂无资源", ShadowToast.getTextOfLatestToast());
        // Without an APK list any index reports "error".
        assertEquals("error", push.getDownloadState(0));
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void miniProgramAndShareGoToWeChatWithTheFirstAppId() throws Exception {
        loadPushData();
        // Cleared after loading so only the WeChat SDK lines from the two calls below are
        // collected.
        ShadowLog.clear();
        push.openPage(2);
        // A real 20×10 PNG on disk, so the share has an image file to send.
        File image = new File(app.getFilesDir(), "share.png");
        Bitmap.createBitmap(20, 10, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, new FileOutputStream(image));
        push.openWeChat(image.getPath(), 1);
        List<String> wechat = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            // The WeChat SDK logs under tags starting with this prefix.
            if (item.tag.startsWith("MicroMsg.SDK")) {
                wechat.add(item.msg);
            }
        }
        // No WeChat app is installed here: the SDK takes the requests and refuses them.
        assertEquals(Arrays.asList("<init>, appId = wxapp, checkSignature = true, launchMode = 2",
                "sendReq failed for wechat app signature check failed",
                "<init>, appId = wxapp, checkSignature = true, launchMode = 2",
                "register app failed for wechat app signature check failed",
                "sendReq failed for wechat app signature check failed"), wechat);
    }

    @Test
    public void gamePageListsTheRecommendedGamesTheSdkHas() throws Exception {
        loadPushData();
        // Loading push data starts the game SDK fetching its list from app_host, with sdk_id cm1
        // as the app id.
        waitFor(() -> CmGameSdk.getGameInfoList().size() == 3);
        // takeRequest skips the icon fetches that reach the same server.
        assertEquals("/gamelist?app_id=cm1", takeRequest("/gamelist").getPath());
        push.openPage(1);
        Intent started = shadowOf(app).getNextStartedActivity();
        GameActivity page = Robolectric.buildActivity(GameActivity.class, started).setup().get();
        RecyclerView rv = page.findViewById(R.id.recommend_rv);
        shadowOf(Looper.getMainLooper()).idle();
        // recgamelist names g1, "gone" and g2; "gone" is not in the SDK's list, so two rows
        // remain.
        assertEquals(2, rv.getAdapter().getItemCount());
        View second = rv.getLayoutManager().findViewByPosition(1);
        assertEquals("Two", ((TextView) second.findViewById(R.id.item_recommend_name)).getText().toString());
        // playNumbers for the second game is 2 × 60 = 120.
        assertEquals("120人在玩", ((TextView) second.findViewById(R.id.item_recommend_num)).getText().toString());
        second.performClick();
        assertEquals(files.url("/play/g2").toString(), shadowOf(app).getNextStartedActivity().getDataString());

        // Opened without the plug-in's intent, the page hides both recommendation views.
        GameActivity none = Robolectric.buildActivity(GameActivity.class, new Intent(app, GameActivity.class)).setup().get();
        assertEquals(View.GONE, none.findViewById(R.id.recommend_tv).getVisibility());
        assertEquals(View.GONE, none.findViewById(R.id.recommend_rv).getVisibility());
    }

    @Test
    public void apkDownloadsWithNotificationAndInstalls() throws Exception {
        // An installer activity that accepts ACTION_VIEW for the APK MIME type, so the install
        // intent resolves.
        ComponentName installer = new ComponentName("com.android.packageinstaller", "Installer");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(installer);
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addDataType("application/vnd.android.package-archive");
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(installer, filter);
        loadPushData();
        // openPage(3) and openPage(4) below download indexes 0 and 1, which are b.apk and c.apk,
        // the APKs behind icon slots three and four.
        assertEquals("未下载", push.getDownloadState(0));
        assertEquals("error", push.getDownloadState(3));

        push.openPage(3);
        // The state turns done on the download thread, before the notification hears of it.
        waitFor(() -> "下载完成".equals(push.getDownloadState(0)) && notified(1, "完成"));
        // The APK is saved under download/ on external storage.
        assertTrue(Arrays.equals(APK, read(apkFile("b.apk"))));
        View view = notification(1);
        assertEquals("b.apk", text(view, R.id.noti_name));
        assertEquals("0.29M/0.29M  ( 100% )", text(view, R.id.noti_des));
        assertEquals("完成", text(view, R.id.noti_btn));
        // No install permission yet: the settings page first, the installer once the user is back.
        Intent settings = shadowOf(app).getNextStartedActivity();
        assertEquals(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, settings.getAction());
        assertEquals("package:com.calberex.tsone", settings.getDataString());
        // Granting the permission and cycling the host through pause and resume makes the plug-in
        // start the installer.
        shadowOf(app.getPackageManager()).setCanRequestPackageInstalls(true);
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(host);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(host);
        assertInstaller("b.apk");

        // The permission is now held, so c.apk goes straight to the installer once its download
        // finishes.
        push.openPage(4);
        waitFor(() -> "下载完成".equals(push.getDownloadState(1)));
        assertInstaller("c.apk");
    }

    @Test
    public void pauseAndContinueFromTheNotificationResumeTheFile() throws Exception {
        // Throttled so the download is still running when the notification's button is pressed.
        slow = true;
        loadPushData();
        push.openPage(3);
        waitFor(() -> "下载中".equals(push.getDownloadState(0)));
        // Gives the throttled body time to write some bytes before the pause.
        Thread.sleep(100);
        shadowOf(Looper.getMainLooper()).idle();
        // A second open while downloading only shows a toast and does not start a second download.
        push.openPage(3);
        assertEquals("下载中..", ShadowToast.getTextOfLatestToast());
        notification(1).findViewById(R.id.noti_btn).performClick();
        waitFor(() -> "已暂停".equals(push.getDownloadState(0)) && notified(1, "继续"));
        assertEquals("继续", text(notification(1), R.id.noti_btn));
        // The partial file is kept on pause; its length is the offset the resume must ask for.
        long paused = apkFile("b.apk").length();
        assertTrue(paused > 0 && paused < APK.length);

        slow = false;
        notification(1).findViewById(R.id.noti_btn).performClick();
        waitFor(() -> "下载完成".equals(push.getDownloadState(0)));
        assertTrue(Arrays.equals(APK, read(apkFile("b.apk"))));
        // The first APK request is the original full download; the second is the resume.
        takeRequest(".apk");
        assertEquals("bytes=" + paused + "-", takeRequest(".apk").getHeader("Range"));
    }

    private void loadPushData() throws Exception {
        api.enqueue(new MockResponse().setBody(pushData()));
        // All four slots are switched on, and the one Unity message marks push data as parsed.
        push.requestHomeIcons("1", "1", "1", "1");
        waitFor(() -> unity().size() == 1);
    }

    private void assertInstaller(String apk) {
        // Takes the next started activity, so a settings intent must already have been consumed.
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("content://com.calberex.tsone.installProvider/download/" + apk, install.getDataString());
        assertEquals("application/vnd.android.package-archive", install.getType());
    }

    private View notification(int id) {
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Inflates the notification's RemoteViews into a throwaway FrameLayout so its texts can be
        // read; a notification must already be posted under this id.
        return shadowOf(manager).getNotification(id).contentView.apply(app, new FrameLayout(app));
    }

    private boolean notified(int id, String button) {
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Checks that the notification exists before inflating it, so waitFor can poll this before
        // anything is posted.
        return shadowOf(manager).getNotification(id) != null && button.equals(text(notification(id), R.id.noti_btn));
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /**
     * Where the plug-in saves downloads: download/ under external storage.
     */
    private static File apkFile(String name) {
        return new File(Environment.getExternalStorageDirectory(), "download/" + name);
    }

    private static byte[] read(File file) throws IOException {
        return Files.readAllBytes(file.toPath());
    }

    /**
     * Skips requests whose path lacks pathPart, such as icon fetches; returns null once no request
     * arrives within 5 s.
     */
    private RecordedRequest takeRequest(String pathPart) throws InterruptedException {
        RecordedRequest request;
        do {
            request = files.takeRequest(5, TimeUnit.SECONDS);
        } while (request != null && !request.getPath().contains(pathPart));
        return request;
    }

    /**
     * Order matters: the installed and escaping entries come first, so b and c are the first
     * usable APKs. app_host is the server root without its trailing slash, and "gone" in
     * recgamelist has no match in gameList.
     */
    private String pushData() {
        return "{\"apklist\":["
                + apk("com.installed", "a.apk", url, "a")
                + "," + apk("com.escape", "../x.apk", url, "x")
                + "," + apk("com.b", "b.apk", url, "b")
                + "," + apk("com.c", "c.apk", url, "c")
                + "," + apk("com.d", "d.apk", url, "d")
                + "," + apk("com.e", "e.apk", url, "e") + "],"
                + "\"xcxlist\":[{\"app_id\":\"wxapp\",\"xcx_id\":\"gh_1\",\"to_url\":\"pages/a\",\"btn_icon_url\":\"" + url + "xcx.png\"}],"
                + "\"gamelist\":[{\"app_id\":\"tt1\",\"sdk_id\":\"cm1\",\"insert_ad\":\"ins\",\"app_host\":\"" + url.substring(0, url.length() - 1)
                + "\",\"btn_icon_url\":\"" + url + "game.png\"}],"
                + "\"recgamelist\":[{\"game_id\":\"g1\"},{\"game_id\":\"gone\"},{\"game_id\":\"g2\"}]}";
    }

    /**
     * Builds games g1 to g3 with icon and play URLs on the files server and playNumbers i × 60,
     * that is 60, 120 and 180.
     */
    private String gameList() {
        StringBuilder list = new StringBuilder("[");
        String[] names = {"One", "Two", "Three"};
        for (int i = 1; i <= 3; i++) {
            list.append(i > 1 ? "," : "").append("{\"gameId\":\"g").append(i).append("\",\"name\":\"").append(names[i - 1])
                    .append("\",\"iconUrl\":\"").append(url).append("g").append(i).append(".png\",\"gameUrl\":\"")
                    .append(url).append("play/g").append(i).append("\",\"playNumbers\":").append(i * 60).append("}");
        }
        return list.append("]").toString();
    }

    private static String apk(String pkg, String name, String url, String icon) {
        return "{\"pg_name\":\"" + pkg + "\",\"app_name\":\"" + name + "\",\"apk_url\":\"" + url + name
                + "\",\"btn_icon_url\":\"" + url + icon + ".png\"}";
    }

    /**
     * UnityPlayer logs each message it receives under its TAG, so the list holds Unity calls in
     * order of arrival.
     */
    private static List<String> unity() {
        List<String> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(UnityPlayer.TAG)) {
            messages.add(item.msg);
        }
        return messages;
    }

    /**
     * Polls up to 500 times at 20 ms, about 10 s, draining the main looper each round so callbacks
     * posted by background threads run before the condition is checked.
     */
    private static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("timed out");
    }

    /**
     * Needs a declared no-argument constructor; a private one is made accessible.
     */
    private static void fresh(Class<?> type, String field) throws Exception {
        Constructor<?> constructor = type.getDeclaredConstructor();
        constructor.setAccessible(true);
        setStatic(type, field, constructor.newInstance());
    }

    private static void setStatic(Class<?> type, String field, Object value) throws Exception {
        Field f = type.getDeclaredField(field);
        f.setAccessible(true);
        // A null target is what sets a static field.
        f.set(null, value);
    }

    private static void set(Object target, String field, Object value) throws Exception {
        // Looks up the field on the target's runtime class only, so an inherited field would not
        // be found.
        Field f = target.getClass().getDeclaredField(field);
        f.setAccessible(true);
        f.set(target, value);
    }
}

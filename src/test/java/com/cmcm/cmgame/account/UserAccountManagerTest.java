/*
 * Tests UserAccountManager's guest login, its auth login from a restore payload and its once-a-day
 * token refresh against a MockWebServer on a random local port. setUp starts CmGameSdk with app id
 * "app-7" and routes game-account callbacks into payloads. It also clears the stored login and the
 * private restorePayload stash and points the three ApiConfig URLs at the server. Replies are
 * handled off the test thread, so tests poll with await for a callback, an ErrorReporter log entry
 * or a stored pref. savedAccount seeds the prefs keys that a restarted app would find.
 */
package com.cmcm.cmgame.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.cmcm.cmgame.CmGameSdk;
import com.cmcm.cmgame.gamedata.CmGameAppInfo;
import com.cmcm.cmgame.report.ErrorReporter;
import com.cmcm.cmgame.utils.PrefsUtils;
import com.cmcm.cmgame.utils.SdkConfig;
import com.gm.commonlib.gpvm;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

@RunWith(RobolectricTestRunner.class)
public class UserAccountManagerTest {
    /**
     * Format arguments are token, uid and restore payload; ret 0 is the reply the tests treat as
     * success.
     */
    private static final String LOGIN = "{\"respCommon\":{\"ret\":0},\"userInfo\":{\"token\":\"%s\",\"uid\":%d,\"restorePayLoad\":\"%s\"}}";

    /**
     * Copy-on-write because the callback appends from another thread while the test thread reads.
     */
    private final List<String> payloads = new CopyOnWriteArrayList<>();
    /**
     * The same singleton serves every test, which is why setUp resets it.
     */
    private final UserAccountManager manager = UserAccountManager.getInstance();
    private MockWebServer server;

    @Before
    public void setUp() throws Exception {
        // The plug-in starts the SDK when the push data names a game (TurnToManager).
        CmGameAppInfo appInfo = new CmGameAppInfo();
        appInfo.setAppId("app-7");
        appInfo.setAppHost("http://localhost:1");
        CmGameSdk.initCmGameSdk(RuntimeEnvironment.getApplication(), appInfo, null, false);
        // Each payload the manager reports to the game is appended here, in order.
        SdkConfig.setGameAccountCallback(payloads::add);
        // The singleton outlives a test: start each one from a fresh install.
        manager.clearLoginInfo();
        // The field is private, hence reflection; a payload left by an earlier setRestorePayload
        // would otherwise send the next ensureLoggedIn to /auth, as stashedPayloadLogsInWithAuth
        // shows.
        Field stash = UserAccountManager.class.getDeclaredField("restorePayload");
        stash.setAccessible(true);
        stash.set(manager, null);
        // A new server per test means a new port, so the URLs are set again each time.
        server = new MockWebServer();
        server.start();
        ApiConfig.guestLoginUrl = server.url("/guest").toString();
        ApiConfig.authLoginUrl = server.url("/auth").toString();
        ApiConfig.refreshTokenUrl = server.url("/refresh").toString();
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    /**
     * Polls up to 500 times at 10 ms, about five seconds, then asserts once more so a timeout
     * fails.
     */
    private static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
        }
        assertTrue(condition.getAsBoolean());
    }

    private static int reports() {
        return ShadowLog.getLogsForTag(ErrorReporter.TAG).size();
    }

    private JsonObject common(RecordedRequest request) {
        // Reading consumes the body buffer, so this works once per request unless the caller
        // clones first.
        return JsonParser.parseString(request.getBody().readUtf8()).getAsJsonObject().getAsJsonObject("common");
    }

    /** A restarted app whose prefs hold an account. */
    private static void savedAccount(String token, String payload) {
        PrefsUtils.putString("key_biz_token_cache", token);
        // The uid is fixed at 5; only the token and the payload vary between tests.
        PrefsUtils.putLong("key_user_id_cache", 5L);
        PrefsUtils.putString("key_restore_payload_cache", payload);
    }

    @Test
    public void guestLoginKeepsAccountAndTellsTheGame() throws Exception {
        server.enqueue(new MockResponse().setBody(String.format(LOGIN, "t1", 42, "p1")));
        manager.ensureLoggedIn();
        await(() -> !payloads.isEmpty());

        RecordedRequest request = server.takeRequest();
        assertEquals("/guest", request.getPath());
        String body = request.getBody().clone().readUtf8();
        // The signature header must equal gpvm.stringFromJNI over the exact body and its length;
        // the body was cloned so common() can read it again.
        assertEquals(gpvm.stringFromJNI(body, body.length()), request.getHeader("X-Md5-Secret"));
        assertEquals("app-7", request.getHeader("X-Cf-Appid"));
        assertEquals("app-7", common(request).get("appId").getAsString());
        assertEquals("[p1]", payloads.toString());
        assertTrue(manager.isLoggedIn());
        assertEquals("t1", manager.getToken2());
        assertEquals(42L, manager.getUid2());
        assertEquals("p1", manager.getRestorePayload());
        assertEquals("t1", PrefsUtils.getString("key_biz_token_cache", ""));
        assertEquals(42L, PrefsUtils.getLong("key_user_id_cache", 0L));
        assertEquals("p1", PrefsUtils.getString("key_restore_payload_cache", ""));

        // Already logged in, a second call sends nothing: no request arrives within 200 ms.
        manager.ensureLoggedIn();
        assertNull(server.takeRequest(200, TimeUnit.MILLISECONDS));
    }

    @Test
    public void guestLoginServerErrorsAreReportedAndChangeNothing() throws Exception {
        // Four failure shapes: a nonzero ret, an empty object, HTTP 500, and success with an empty
        // token.
        server.enqueue(new MockResponse().setBody("{\"respCommon\":{\"ret\":7}}"));
        server.enqueue(new MockResponse().setBody("{}"));
        server.enqueue(new MockResponse().setResponseCode(500));
        server.enqueue(new MockResponse().setBody(String.format(LOGIN, "", 42, "p1")));
        for (int i = 1; i <= 4; i++) {
            manager.ensureLoggedIn();
            final int n = i;
            // Waiting for the n-th report before the next call keeps the attempts from
            // overlapping, and shows each one reports exactly once.
            await(() -> reports() == n);
        }
        // None of the failures stored anything: uid is 0, the payload is "" and the game got no
        // callback.
        assertFalse(manager.isLoggedIn());
        assertEquals(0L, manager.getUid2());
        assertEquals("", manager.getRestorePayload());
        assertTrue(payloads.isEmpty());
    }

    @Test
    public void stashedPayloadLogsInWithAuth() throws Exception {
        savedAccount("t0", "p0");
        // Stashing a payload without keeping the login leaves the saved account logged out, so the
        // next login goes to /auth carrying the stash.
        manager.setRestorePayload(false, "stashed");
        assertFalse(manager.isLoggedIn());
        server.enqueue(new MockResponse().setBody(String.format(LOGIN, "t2", 8, "p2")));
        manager.ensureLoggedIn();
        await(() -> !payloads.isEmpty());

        RecordedRequest request = server.takeRequest();
        assertEquals("/auth", request.getPath());
        assertEquals("stashed", common(request).get("restorePayload").getAsString());
        assertEquals("t2", manager.getToken2());
        assertEquals("p2", manager.getRestorePayload());
    }

    @Test
    public void newRestorePayloadReplacesTheAccount() throws Exception {
        savedAccount("t1", "p1");
        // Repeating the current payload, or passing "", keeps the saved account logged in.
        manager.setRestorePayload(true, "p1");
        manager.setRestorePayload(true, "");
        assertTrue(manager.isLoggedIn());

        server.enqueue(new MockResponse().setBody("{\"respCommon\":{\"ret\":3}}"));
        // A different payload drops the login at once and keeps "p2" before the auth reply
        // arrives.
        manager.setRestorePayload(true, "p2");
        assertFalse(manager.isLoggedIn());
        assertEquals("p2", manager.getRestorePayload());
        RecordedRequest request = server.takeRequest();
        assertEquals("/auth", request.getPath());
        assertEquals("p2", common(request).get("restorePayload").getAsString());
        // The failed auth (ret 3) is reported once, nothing is retried, and "p2" stays stored.
        await(() -> reports() == 1);
        assertFalse(manager.isLoggedIn());
        assertEquals("p2", manager.getRestorePayload());
        assertEquals(1, server.getRequestCount());
    }

    @Test
    public void authLoginWithoutUserIsReported() throws Exception {
        server.enqueue(new MockResponse().setBody("{\"respCommon\":{\"ret\":0}}"));
        manager.setRestorePayload(true, "p1");
        await(() -> reports() == 1);
        // A successful ret with no user info counts as empty data and is reported with this
        // message.
        assertEquals("request 4 type 2: 请求到的数据为空", ShadowLog.getLogsForTag(ErrorReporter.TAG).get(0).msg);
        assertFalse(manager.isLoggedIn());
    }

    @Test
    public void refreshRunsOnceADayWhenLoggedIn() throws Exception {
        // Not logged in, refreshToken sends no request.
        manager.refreshToken();
        assertEquals(0, server.getRequestCount());

        savedAccount("t1", "p1");
        // A reply with no refreshToken field is reported and leaves the token unchanged.
        server.enqueue(new MockResponse().setBody("{\"respCommon\":{\"ret\":0}}"));
        manager.refreshToken();
        assertEquals("t1", common(server.takeRequest()).get("token").getAsString());
        await(() -> reports() == 1);
        assertEquals("t1", manager.getToken2());

        server.enqueue(new MockResponse().setBody("{\"respCommon\":{\"ret\":0},\"refreshToken\":\"t2\"}"));
        manager.refreshToken();
        server.takeRequest();
        // The stored refresh time is the sign that the second refresh finished; after it the token
        // is "t2" and the payload is kept.
        await(() -> PrefsUtils.getLong("key_last_refresh_token", 0L) > 0L);
        assertEquals("t2", manager.getToken2());
        assertEquals("p1", manager.getRestorePayload());
        // Within the same day a further refresh sends nothing.
        manager.refreshToken();
        assertNull(server.takeRequest(200, TimeUnit.MILLISECONDS));

        // Backdating the stamp by one day lets the next refresh go out; its restorePayload
        // replaces "p1" and is passed to the game.
        PrefsUtils.putLong("key_last_refresh_token", System.currentTimeMillis() - TimeUnit.DAYS.toMillis(1));
        server.enqueue(new MockResponse().setBody("{\"respCommon\":{\"ret\":0},\"refreshToken\":\"t3\",\"restorePayload\":\"p3\"}"));
        manager.refreshToken();
        await(() -> !payloads.isEmpty());
        assertEquals("t3", manager.getToken2());
        assertEquals("p3", manager.getRestorePayload());
        assertEquals(3, server.getRequestCount());
    }
}

package com.calberex.tsone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.fm.gq.permissioncheck.AarPcActivity;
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
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Control as a Unity script calls it, on the game's launcher activity. */
@RunWith(RobolectricTestRunner.class)
public class ControlTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private MainActivity host;

    @Before
    public void setUp() throws Exception {
        // Control keeps its state in statics, which outlive a test.
        Field isSetData = Control.class.getDeclaredField("isSetData");
        isSetData.setAccessible(true);
        isSetData.set(null, false);
        host = Host.launch();
        ShadowLog.clear();
    }

    /** Writes the remote config and points StatConfig at it. */
    private void config(String... lines) throws Exception {
        File file = tmp.newFile();
        try (Writer w = new OutputStreamWriter(new FileOutputStream(file), "UTF-8")) {
            for (String line : lines) {
                w.write(line + "\n");
            }
        }
        System.setProperty(StatConfig.CONFIG_FILE_PROPERTY, file.getPath());
    }

    /** What reached Unity's game object through the given method. */
    private static List<String> sent(String method) {
        List<String> out = new ArrayList<>();
        String prefix = "Game." + method + ": ";
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(UnityPlayer.TAG)) {
            if (item.msg.startsWith(prefix)) {
                out.add(item.msg.substring(prefix.length()));
            }
        }
        return out;
    }

    private AarPcActivity consentScreen() {
        Intent started = shadowOf(host).getNextStartedActivity();
        assertEquals(AarPcActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(2, started.getIntExtra("pageType", 0));
        assertEquals(1, started.getIntExtra("screenType", 0));
        return Robolectric.buildActivity(AarPcActivity.class, started).setup().get();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void firstLaunchAcceptStartsTheAdsWithTheSplash() throws Exception {
        config("ad=1", "splash_channel={\"general\":{\"tt_app_id\":\"a\",\"tt_id\":\"ts\",\"tt\":\"1\"}}");
        new Control().Init("Game", "upw");
        consentScreen().findViewById(com.fm.gq.permissioncheck.R.id.pass).performClick();
        idle();
        assertEquals("1", host.getSharedPreferences("user_privacy", 0).getString("open", ""));
        assertEquals(Arrays.asList("0"), sent("onChangePay"));
        assertEquals(Arrays.asList("show"), sent("onChangeSplashState"));
    }

    @Test
    public void firstLaunchWithAdsOffSendsFail() throws Exception {
        config("ad=0");
        new Control().Init("Game", "upw", true);
        consentScreen().findViewById(com.fm.gq.permissioncheck.R.id.pass).performClick();
        idle();
        assertEquals(Arrays.asList("fail"), sent("onChangeSplashState"));
        assertTrue(sent("onChangePay").isEmpty());
    }

    @Test
    public void closingTheConsentScreenEndsTheGame() throws Exception {
        config("ad=1");
        new Control().Init("Game", "upw");
        consentScreen().findViewById(com.fm.gq.permissioncheck.R.id.close).performClick();
        assertTrue(host.isFinishing());
        assertEquals("", host.getSharedPreferences("user_privacy", 0).getString("open", ""));
        assertTrue(ShadowLog.getLogsForTag(UnityPlayer.TAG).isEmpty());
    }

    @Test
    public void laterLaunchSkipsTheScreen() throws Exception {
        config("ad=1");
        host.getSharedPreferences("user_privacy", 0).edit().putString("open", "1").commit();
        new Control().Init("Game", "upw");
        idle();
        assertNull(shadowOf(host).getNextStartedActivity());
        assertEquals(Arrays.asList("0"), sent("onChangePay"));
    }

    @Test
    public void triStartsTheAdsLateWithoutSplashOnce() throws Exception {
        config("ad=");
        host.getSharedPreferences("user_privacy", 0).edit().putString("open", "1").commit();
        Control control = new Control();
        control.Init("Game", "upw");
        assertEquals(Arrays.asList("fail"), sent("onChangeSplashState"));
        assertFalse(control.tri());

        config("ad=1", "splash_channel={\"general\":{\"tt_app_id\":\"a\",\"tt_id\":\"ts\",\"tt\":\"1\"}}");
        assertTrue(control.tri());
        idle();
        assertEquals(Arrays.asList("0"), sent("onChangePay"));
        assertEquals(Arrays.asList("fail"), sent("onChangeSplashState"));
        config("ad=0");
        assertTrue(control.tri());
        assertEquals(1, sent("onChangePay").size());
    }

    @Test
    public void bridgeBasics() throws Exception {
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
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(MobclickAgent.TAG)) {
            events.add(item.msg);
        }
        assertTrue(events.toString(), events.containsAll(Arrays.asList("event level 3", "event play {scene=menu} 7")));
    }
}

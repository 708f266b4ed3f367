package com.calberex.tsone;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.fm.gq.permissioncheck.AarPcActivity;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.concurrent.TimeUnit;

/**
 * The start example (README): launches the game's activity as the device does, calls the
 * plug-in as a Unity script would, accepts the consent screen and prints what reaches Unity.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    @Test
    public void start() {
        MainActivity host = Host.launch();
        Control control = new Control();
        control.Init("Game", "");
        AarPcActivity consent = Robolectric.buildActivity(AarPcActivity.class,
                shadowOf(host).getNextStartedActivity()).setup().get();
        consent.findViewById(com.fm.gq.permissioncheck.R.id.pass).performClick();
        // Let the splash run its course, then load a reward video.
        shadowOf(Looper.getMainLooper()).idleFor(10, TimeUnit.SECONDS);
        control.InitVideo();
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("video ready: " + control.IsVideoReady());
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(UnityPlayer.TAG)) {
            System.out.println("to Unity: " + item.msg);
        }
    }
}

package com.calberex.tsone;

import static org.robolectric.Shadows.shadowOf;

import com.fm.gq.permissioncheck.AarPcActivity;
import com.fm.gq.permissioncheck.PCM;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/**
 * The start example (README): launches the game's activity as the device does and calls the
 * plug-in as the game would, then prints what reached Unity.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    @Test
    public void start() {
        MainActivity host = Host.launch();
        PCM.lunchPC(host, 2, 1, new PCM.Result() {
            @Override
            public void onPass() {
                System.out.println("consent accepted");
            }

            @Override
            public void onClose() {
                System.out.println("consent closed");
            }
        });
        AarPcActivity consent = Robolectric.buildActivity(AarPcActivity.class,
                shadowOf(host).getNextStartedActivity()).setup().get();
        consent.findViewById(com.fm.gq.permissioncheck.R.id.pass).performClick();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(UnityPlayer.TAG)) {
            System.out.println("to Unity: " + item.msg);
        }
    }
}

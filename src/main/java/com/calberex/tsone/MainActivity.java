package com.calberex.tsone;

import com.ralnovia.adcontrol.GamePushManager;
import com.unity3d.player.UnityPlayerActivity;

/**
 * The game's launcher activity: Unity's activity, through which the host's callbacks reach the
 * parts of the plug-in that wait for them.
 */
public class MainActivity extends UnityPlayerActivity {
    @Override
    protected void onResume() {
        super.onResume();
        GamePushManager.getInstance().reenterGame();
    }
}

package com.calberex.tsone;

import android.content.Intent;

import com.ralnovia.adcontrol.GamePushManager;
import com.ralnovia.adcontrol.ParentalSocialBridge;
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

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        ParentalSocialBridge.getInstance().forwardActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        ParentalSocialBridge.getInstance().forwardPermissionResult(requestCode, permissions, grantResults);
    }
}

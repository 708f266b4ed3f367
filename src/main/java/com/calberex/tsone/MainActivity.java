package com.calberex.tsone;

import com.unity3d.player.UnityPlayerActivity;

/**
 * The game's launcher activity: Unity's activity, through which the host's callbacks reach the
 * parts of the plug-in that wait for them.
 */
public class MainActivity extends UnityPlayerActivity {
}

package com.calberex.tsone;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Starts the game's launcher activity as the device would. */
public final class Host {
    private Host() {
    }

    public static MainActivity launch() {
        Context app = RuntimeEnvironment.getApplication();
        // The device's package manager serves the app's own icon; Robolectric's serves only
        // icons registered with it.
        shadowOf(app.getPackageManager()).setApplicationIcon(app.getPackageName(), app.getDrawable(R.drawable.app_icon));
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }
}

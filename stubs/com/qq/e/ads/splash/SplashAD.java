/*
 * Stand-in for the GDT ad SDK's splash ad (an ad service, not rebuilt here): fetchAndShowIn
 * answers on the main looper. With a non-empty placement id it puts a plain view with a skip
 * button into the container, which is dismissed when skipped or after SHOW_MS; with an empty one
 * it reports an error.
 */
package com.qq.e.ads.splash;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.qq.e.comm.util.AdError;
import com.qq.e.comm.util.StandIn;

public class SplashAD {
    public static final long SHOW_MS = 5000;

    private final Activity activity;
    private final String posId;
    private final SplashADListener listener;
    private final Handler main = new Handler(Looper.getMainLooper());

    public SplashAD(Activity activity, String appId, String posId, SplashADListener listener) {
        this.activity = activity;
        this.posId = posId;
        this.listener = listener;
    }

    public void fetchAndShowIn(final ViewGroup container) {
        StandIn.load(posId, new StandIn.Load() {
            @Override
            public void ad() {
                final FrameLayout view = new FrameLayout(activity);
                view.setBackgroundColor(Color.rgb(0x20, 0x70, 0x40));
                TextView skip = StandIn.corner(view, "Skip");
                container.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT));
                final Runnable dismiss = new Runnable() {
                    @Override
                    public void run() {
                        container.removeView(view);
                        listener.onADDismissed();
                    }
                };
                skip.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        main.removeCallbacks(dismiss);
                        dismiss.run();
                    }
                });
                listener.onADPresent();
                main.postDelayed(dismiss, SHOW_MS);
            }

            @Override
            public void noAD(AdError error) {
                listener.onNoAD(error);
            }
        });
    }
}

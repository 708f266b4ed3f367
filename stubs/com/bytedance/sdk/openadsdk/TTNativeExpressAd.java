/*
 * Stand-in for the TT ad SDK's TTNativeExpressAd (an ad service, not rebuilt here): a plain view
 * with a close button. render() answers on the main looper with a rendered, shown ad; a click on
 * the view is an ad click and one on the close button the dislike choice.
 */
package com.bytedance.sdk.openadsdk;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

public class TTNativeExpressAd {
    public static final int INTERACTION_TYPE = 2;

    public interface ExpressAdInteractionListener {
        void onAdClicked(View view, int type);

        void onAdShow(View view, int type);

        void onRenderFail(View view, String message, int code);

        void onRenderSuccess(View view, float width, float height);
    }

    private final float widthDp;
    private final float heightDp;
    private final Handler main = new Handler(Looper.getMainLooper());
    private FrameLayout view;
    private TextView close;
    private ExpressAdInteractionListener listener;
    private int slideIntervalMs;

    TTNativeExpressAd(Context context, float widthDp, float heightDp) {
        this.widthDp = widthDp;
        this.heightDp = heightDp;
        view = new FrameLayout(context);
        view.setBackgroundColor(Color.rgb(0x30, 0x80, 0x30));
        close = new TextView(context);
        close.setText("Close");
        close.setTextColor(Color.WHITE);
        view.addView(close, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onAdClicked(view, INTERACTION_TYPE);
                }
            }
        });
    }

    public View getExpressAdView() {
        return view;
    }

    /**
     * The interval is stored but nothing ever rotates, unlike the SDK, where a banner ad changes
     * at this interval.
     */
    public void setSlideIntervalTime(int intervalMs) {
        slideIntervalMs = intervalMs;
    }

    public void setExpressInteractionListener(ExpressAdInteractionListener listener) {
        this.listener = listener;
    }

    /**
     * Ignores the activity and shows no dislike dialog: a tap on the close button selects position
     * 0 at once, unlike the SDK, which lets the user pick a reason first.
     */
    public void setDislikeCallback(Activity activity, final TTAdDislike.DislikeInteractionCallback callback) {
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callback.onSelected(0, "close");
            }
        });
    }

    /**
     * Always reports success once a view and listener are set, unlike the SDK, whose render can
     * fail and report through onRenderFail.
     */
    public void render() {
        main.post(new Runnable() {
            @Override
            public void run() {
                if (view == null || listener == null) {
                    return;
                }
                listener.onRenderSuccess(view, widthDp, heightDp);
                listener.onAdShow(view, INTERACTION_TYPE);
            }
        });
    }

    public void destroy() {
        view = null;
    }
}

/*
 * Stand-in for the GDT ad SDK's BannerView (an ad service, not rebuilt here): a plain view. loadAD
 * answers on the main looper, with an ad that is then shown when the placement id is non-empty and
 * an error when it is empty. A click on the view is an ad click, one on its close button closes it.
 */
package com.qq.e.ads.banner;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.qq.e.comm.util.AdError;

public class BannerView extends FrameLayout {
    private final String posId;
    private final TextView close;
    private AbstractBannerADListener listener;
    private int refreshSeconds;
    private boolean destroyed = false;

    public BannerView(Activity activity, ADSize size, String appId, String posId) {
        super(activity);
        this.posId = posId;
        setBackgroundColor(Color.rgb(0x80, 0x30, 0x30));
        setMinimumHeight(1);
        close = new TextView(activity);
        close.setText("Close");
        close.setTextColor(Color.WHITE);
        close.setVisibility(GONE);
        addView(close, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
        close.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onADClosed();
            }
        });
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onADClicked();
            }
        });
    }

    public void setRefresh(int seconds) {
        refreshSeconds = seconds;
    }

    public void setShowClose(boolean show) {
        close.setVisibility(show ? VISIBLE : GONE);
    }

    public void setADListener(AbstractBannerADListener listener) {
        this.listener = listener;
    }

    public void loadAD() {
        final Handler main = new Handler(Looper.getMainLooper());
        main.post(new Runnable() {
            @Override
            public void run() {
                if (destroyed) {
                    return;
                }
                AdError error = AdError.forPosId(posId);
                if (error != null) {
                    listener.onNoAD(error);
                    return;
                }
                listener.onADReceiv();
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        if (!destroyed) {
                            listener.onADExposure();
                        }
                    }
                });
            }
        });
    }

    public void destroy() {
        destroyed = true;
    }
}

/*
 * Stand-in for the GDT ad SDK's NativeExpressADView (an ad service, not rebuilt here): a plain
 * view of its ADSize (dp); render() answers on the main looper with a rendered, shown ad, and a
 * click is an ad click.
 */
package com.qq.e.ads.nativ;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

public class NativeExpressADView extends FrameLayout {
    private final NativeExpressAD.NativeExpressADListener listener;
    private ADSize adSize;
    private boolean destroyed = false;

    NativeExpressADView(Context context, ADSize adSize, NativeExpressAD.NativeExpressADListener listener) {
        super(context);
        this.adSize = adSize;
        this.listener = listener;
        setBackgroundColor(Color.rgb(0x30, 0x30, 0x80));
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                NativeExpressADView.this.listener.onADClicked(NativeExpressADView.this);
            }
        });
    }

    /**
     * Always reports success and then exposure on the next main-loop turn, while GDT's rendering
     * can fail and exposure waits until the ad is seen.
     */
    public void render() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (destroyed) {
                    return;
                }
                listener.onRenderSuccess(NativeExpressADView.this);
                listener.onADExposure(NativeExpressADView.this);
            }
        });
    }

    public void setAdSize(ADSize adSize) {
        this.adSize = adSize;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float density = getResources().getDisplayMetrics().density;
        super.onMeasure(MeasureSpec.makeMeasureSpec(Math.round(adSize.getWidth() * density), MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(Math.round(adSize.getHeight() * density), MeasureSpec.EXACTLY));
    }

    public ADSize getAdSize() {
        return adSize;
    }

    /**
     * Only stops a pending render callback, while GDT's destroy also frees the ad.
     */
    public void destroy() {
        destroyed = true;
    }
}

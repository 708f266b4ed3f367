/*
 * Stand-in for the GDT ad SDK's UnifiedBannerView (an ad service, not rebuilt here): a plain view
 * with a close button, its width 6.4 times its height. loadAD answers on the main looper, with an
 * ad that is then shown when the placement id is non-empty and an error when it is empty.
 */
package com.qq.e.ads.banner2;

import android.app.Activity;
import android.graphics.Color;
import android.widget.FrameLayout;

import com.qq.e.comm.util.AdError;
import com.qq.e.comm.util.StandIn;

public class UnifiedBannerView extends FrameLayout {
    private final String posId;
    private final StandIn.Banner banner;

    public UnifiedBannerView(Activity activity, String appId, String posId, final UnifiedBannerADListener listener) {
        super(activity);
        this.posId = posId;
        banner = new StandIn.Banner() {
            @Override
            public void ad() {
                listener.onADReceive();
            }

            @Override
            public void noAD(AdError error) {
                listener.onNoAD(error);
            }

            @Override
            public void shown() {
                listener.onADExposure();
            }

            @Override
            public void clicked() {
                listener.onADClicked();
            }

            @Override
            public void closed() {
                listener.onADClosed();
            }
        };
        StandIn.closable(this, Color.rgb(0x80, 0x50, 0x20), banner);
    }

    public void loadAD() {
        banner.load(posId);
    }

    public void destroy() {
        banner.destroy();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = (int) (MeasureSpec.getSize(widthMeasureSpec) / 6.4f);
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
    }
}

/*
 * Stand-in for the GDT ad SDK's BannerView (an ad service, not rebuilt here): a plain view, 50 dp
 * high. loadAD answers on the main looper, with an ad that is then shown when the placement id is
 * non-empty and an error when it is empty. A click on the view is an ad click, one on its close
 * button closes it.
 */
package com.qq.e.ads.banner;

import android.app.Activity;
import android.graphics.Color;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.qq.e.comm.util.AdError;
import com.qq.e.comm.util.StandIn;

public class BannerView extends FrameLayout {
    private final String posId;
    private final TextView close;
    private AbstractBannerADListener listener;
    private int refreshSeconds;
    private final StandIn.Banner banner = new StandIn.Banner() {
        @Override
        public void ad() {
            listener.onADReceiv();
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

    public BannerView(Activity activity, ADSize size, String appId, String posId) {
        super(activity);
        this.posId = posId;
        setMinimumHeight(1);
        close = StandIn.closable(this, Color.rgb(0x80, 0x30, 0x30), banner);
        close.setVisibility(GONE);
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
        banner.load(posId);
    }

    public void destroy() {
        banner.destroy();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = (int) (50 * getResources().getDisplayMetrics().density);
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
    }
}

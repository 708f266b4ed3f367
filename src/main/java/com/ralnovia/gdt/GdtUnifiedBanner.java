/*
 * Shows a banner from the com.qq.e unified banner SDK in a FrameLayout that the caller supplies,
 * and passes its ready, show, click, close and failure events to the listener with GDTBanner2
 * tags. init stores the ids and lets a non-empty day value under key b replace them. loadBanner
 * builds the view, adds it and starts loading, all on the UI thread. setPosition and the exposure
 * callback re-run updateLayout, which turns the position string into gravity and margins, while
 * setHidden only toggles visibility. The view field is cleared on failure, close or destroy.
 */
package com.ralnovia.gdt;

import android.app.Activity;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import com.ralnovia.base.BannerAdBase;
import com.ralnovia.adcontrol.DailyAdConfig;
import com.ralnovia.adcontrol.UnityMessenger;
import com.qq.e.ads.banner2.UnifiedBannerADListener;
import com.qq.e.ads.banner2.UnifiedBannerView;
import com.qq.e.comm.util.AdError;

public class GdtUnifiedBanner extends BannerAdBase {
	/**
	 * Null until the UI task in loadBanner builds it, and null again after failure, close or
	 * destroy; destroy, setHidden and updateLayout do nothing while it is null.
	 */
	private UnifiedBannerView unifiedBannerView;
	private Activity activity;
	/**
	 * Read in loadBanner before the view is built, so updateLayout never sees the initial 0;
	 * updateLayout uses it as the layout width.
	 */
	private int screenHeight = 0;

	/**
	 * Removal and destroy run on the UI thread, and any exception there is caught and dropped.
	 */
	@Override
	public void destroy() {
		if (unifiedBannerView != null) {
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					try {
						container.removeView(unifiedBannerView);
						unifiedBannerView.destroy();
						unifiedBannerView = null;
					} catch (Exception e) {
					}
				}
			});
		}
	}

	/**
	 * Here the height is a fraction of the screen height, not a fixed dp value. screenHeight and
	 * height are set before the view is built so that updateLayout and onBannerShow can use them.
	 * An exception from the constructor or the SDK is reported through onBannerFailed instead of
	 * being thrown.
	 */
	@Override
	public void loadBanner(FrameLayout group) {
		container = group;
		activity = UnityMessenger.getInstance().getActivity();
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				DisplayMetrics dm = activity.getResources().getDisplayMetrics();
				screenHeight = dm.heightPixels;
				float barHeight = (screenHeight / 6.4f);
				// One 6.4th of screen height: 1080 px gives 168.75, truncated to 168, which
				// onBannerShow reports.
				height = (int) (barHeight);
				try {
					unifiedBannerView = new UnifiedBannerView(activity, appId, codeId, new UnifiedBannerADListener() {
						@Override
						public void onNoAD(AdError error) {
							container.removeView(unifiedBannerView);
							if (unifiedBannerView != null) {
								unifiedBannerView.destroy();
							}
							unifiedBannerView = null;
							listener.onBannerFailed("GDTBanner2:OnFailed");
						}

						@Override
						public void onADReceive() {
							listener.onBannerEvent("GDTBanner2:OnReady");
						}

						@Override
						public void onADClosed() {
							container.removeView(unifiedBannerView);
							unifiedBannerView.destroy();
							unifiedBannerView = null;
							listener.onBannerClose("GDTBanner2:OnClose");
						}

						@Override
						public void onADOpenOverlay() {
						}

						@Override
						public void onADLeftApplication() {
						}

						@Override
						public void onADExposure() {
							listener.onBannerShow("GDTBanner2:OnShow", height);

							updateLayout();
						}

						@Override
						public void onADClicked() {
							listener.onBannerClick("GDTBanner2:OnClick");
						}

						@Override
						public void onADCloseOverlay() {
						}
					});
					unifiedBannerView.loadAD();
					container.addView(unifiedBannerView);
					// Reset here so that each newly loaded banner starts visible.
					hidden = false;
					updateLayout();
				} catch (Exception e) {
					listener.onBannerFailed("GDTBanner2:OnFailed : dex failed");
				}
			}
		});
	}

	/**
	 * Any reposition also unhides the banner.
	 */
	@Override
	public void setPosition(String inpos, int marginValue) {
		hidden = false;
		position = inpos;
		this.marginValue = marginValue;
		updateLayout();
	}

	/**
	 * When the day value for key b is non-empty, it overrides the passed id and appId is taken
	 * from DailyAdConfig; an empty value keeps the ids that were passed in.
	 */
	@Override
	public void init(String appId, String id) {
		this.appId = appId;
		this.codeId = id;

		DailyAdConfig config = DailyAdConfig.getInstance();
		String value = config.getDayValue("b");
		if (!value.equals("")) {
			this.appId = DailyAdConfig.getInstance().appId;
			this.codeId = value;
		}
	}

	/**
	 * The null check is repeated in the task because the view can be cleared between posting and
	 * running.
	 */
	@Override
	public void setHidden(final boolean _hidden) {
		hidden = _hidden;
		if (unifiedBannerView != null) {
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (unifiedBannerView != null) {
						unifiedBannerView.setVisibility(_hidden ? View.GONE : View.VISIBLE);
					}
				}
			});
		}
	}

	/**
	 * Builds the params on the caller's thread and applies them on the UI thread. TOP and any
	 * unknown string share a horizontally centred layout with no vertical gravity, which
	 * FrameLayout puts at the top. The CUSTOM variants add marginValue pixels of top or bottom
	 * margin. position must be non-null.
	 */
	public void updateLayout() {
		if (unifiedBannerView != null) {
			final FrameLayout.LayoutParams layoutParams;
			if (position.equals("TOP")) {
				layoutParams = new FrameLayout.LayoutParams(screenHeight, FrameLayout.LayoutParams.WRAP_CONTENT,
						Gravity.CENTER_HORIZONTAL);
			} else if (position.equals("BOTTOM")) {
				layoutParams = new FrameLayout.LayoutParams(screenHeight, FrameLayout.LayoutParams.WRAP_CONTENT,
						Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
			} else if (position.equals("CUSTOM_TOP")) {
				layoutParams = new FrameLayout.LayoutParams(screenHeight, FrameLayout.LayoutParams.WRAP_CONTENT,
						Gravity.TOP | Gravity.CENTER_HORIZONTAL);
				layoutParams.setMargins(0, marginValue, 0, 0);
			} else if (position.equals("CUSTOM_BOTTOM")) {
				layoutParams = new FrameLayout.LayoutParams(screenHeight, FrameLayout.LayoutParams.WRAP_CONTENT,
						Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
				layoutParams.setMargins(0, 0, 0, marginValue);
			} else {
				layoutParams = new FrameLayout.LayoutParams(screenHeight, FrameLayout.LayoutParams.WRAP_CONTENT,
						Gravity.CENTER_HORIZONTAL);
			}

			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (unifiedBannerView != null) {
						unifiedBannerView.setLayoutParams(layoutParams);
						unifiedBannerView.setVisibility(hidden ? View.GONE : View.VISIBLE);
					}

				}
			});

		}
	}
}

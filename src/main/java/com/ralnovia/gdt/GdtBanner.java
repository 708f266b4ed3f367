/*
 * Shows a fixed-size banner from the com.qq.e banner SDK inside a FrameLayout that the caller
 * supplies, and passes its ready, show, click, close and failure events to the listener as tagged
 * strings. init stores the app and slot ids. loadBanner then builds the view on the UI thread,
 * adds it to the container and starts loading. setPosition and the exposure callback both re-run
 * updateLayout, which turns the position string into gravity and margins, while setHidden only
 * toggles visibility. The view field is cleared when the ad fails, is closed, or is destroyed.
 */
package com.ralnovia.gdt;

import android.app.Activity;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import com.ralnovia.base.BannerAdBase;
import com.ralnovia.adcontrol.UnityMessenger;
import com.qq.e.ads.banner.ADSize;
import com.qq.e.ads.banner.AbstractBannerADListener;
import com.qq.e.ads.banner.BannerView;
import com.qq.e.comm.util.AdError;

public class GdtBanner extends BannerAdBase {
	/**
	 * Null until the UI-thread task in loadBanner builds it, and null again after failure, close
	 * or destroy; destroy, setHidden and updateLayout do nothing while it is null.
	 */
	private BannerView bannerView;
	private Activity activity;
	/**
	 * Read in loadBanner before the view is built, so updateLayout, which only acts once a view
	 * exists, never sees the initial 0; updateLayout uses it as the banner's layout width.
	 */
	private int screenHeight = 0;

	/**
	 * Posted to the UI thread because it removes a view from the container; any exception inside
	 * is caught and dropped.
	 */
	@Override
	public void destroy() {

		if (bannerView != null) {
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					try {
						container.removeView(bannerView);
						bannerView.destroy();
						bannerView = null;
					} catch (Exception e) {
					}
				}
			});
		}
	}

	/**
	 * Stores the container and the activity, then does all view work on the UI thread in this
	 * order: height and screenHeight are set first, the listener is attached before loadAD, and
	 * the view is added and laid out only after loading starts. An exception while building the
	 * view is reported through onBannerFailed instead of being thrown.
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
				float densityDpi = dm.densityDpi;
				// 50dp banner height converted to pixels
				float barHeight = ((50 * densityDpi) / DisplayMetrics.DENSITY_DEFAULT);
				// With densityDpi 480 this is 50 * 480 / 160 = 150 px; the cast truncates, and
				// onBannerShow reports this value.
				height = (int) (barHeight);
				try {
					bannerView = new BannerView(activity, ADSize.BANNER, appId, codeId);
					bannerView.setRefresh(30);
					bannerView.setShowClose(true);
					bannerView.setADListener(new AbstractBannerADListener() {
						@Override
						public void onADReceiv() {
							listener.onBannerEvent("GDTBanner:OnReady");
						}

						@Override
						public void onNoAD(AdError error) {
							container.removeView(bannerView);
							bannerView.destroy();
							bannerView = null;
							listener.onBannerFailed("GDTBanner:OnFailed");
						}

						@Override
						public void onADExposure() {
							// Reports the pixel height computed in loadBanner, then applies the
							// current position and visibility again.
							listener.onBannerShow("GDTBanner:OnShow", height);

							updateLayout();
						}

						@Override
						public void onADClosed() {
							container.removeView(bannerView);
							bannerView.destroy();
							bannerView = null;
							listener.onBannerClose("GDTBanner:OnClose");
						}

						@Override
						public void onADClicked() {
							listener.onBannerClick("GDTBanner:OnClick");
						}
					});
					bannerView.loadAD();
					container.addView(bannerView);
					// Reset here so that each newly loaded banner starts visible.
					hidden = false;
					updateLayout();
				} catch (Exception e) {
					listener.onBannerFailed("GDTBanner:OnFailed : dex failed");
				}
			}
		});
	}

	@Override
	public void setPosition(String inpos, int marginValue) {
		// Moving the banner also unhides it.
		hidden = false;
		position = inpos;
		this.marginValue = marginValue;
		updateLayout();
	}

	@Override
	public void init(String appId, String id) {
		this.appId = appId;
		this.codeId = id;
	}

	@Override
	public void setHidden(final boolean _hidden) {
		hidden = _hidden;
		if (bannerView != null) {
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (bannerView != null) {
						bannerView.setVisibility(_hidden ? View.GONE : View.VISIBLE);
					}
				}
			});
		}
	}

	/**
	 * Builds the params on the calling thread and applies them on the UI thread. TOP and any
	 * unrecognised string are both centred horizontally with no vertical gravity, which
	 * FrameLayout places at the top. CUSTOM_TOP and CUSTOM_BOTTOM add marginValue pixels above or
	 * below. position must be non-null because equals is called on it.
	 */
	public void updateLayout() {
		if (bannerView != null) {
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
					if (bannerView != null) {
						bannerView.setLayoutParams(layoutParams);

						bannerView.setVisibility(hidden ? View.GONE : View.VISIBLE);
					}
				}
			});

		}
	}
}

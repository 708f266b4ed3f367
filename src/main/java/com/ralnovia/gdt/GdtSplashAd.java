package com.ralnovia.gdt;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.ralnovia.adcontrol.DailyAdConfig;
import com.ralnovia.adcontrol.UnityMessenger;
import com.ralnovia.base.AdLoaderBase;
import com.ralnovia.base.SplashAdBase;
import com.qq.e.ads.splash.SplashAD;
import com.qq.e.ads.splash.SplashADListener;
import com.qq.e.comm.util.AdError;

/**
 * GDT splash over the activity content. init takes the splash ids, setInterstitial the gdt
 * interstitial ids and setUnifiedInterstitial the gdt2 ones. The configured interstitial loads while the splash shows and is shown by release()
 * once the splash ends; it then tells the listener of the close.
 */
public class GdtSplashAd extends SplashAdBase {
	private Activity activity;
	private FrameLayout splashContainer;
	private AdLoaderBase interstitial;

	@Override
	public void setInterstitial(String appId, String codeId) {
		this.interstitialAppId = appId;
		this.interstitialCodeId = codeId;
	}

	@Override
	public void setUnifiedInterstitial(String appId, String codeId) {
		this.unifiedInterstitialAppId = appId;
		this.unifiedInterstitialCodeId = codeId;
	}

	@Override
	public void init(String appId, String adid) {
		this.appId = appId;
		this.codeId = adid;

		// 有当日配置时替换广告ID
		String day_adid = DailyAdConfig.getInstance().getDayValue("s");
		if (!day_adid.equals("")) {
			this.appId = DailyAdConfig.getInstance().appId;
			this.codeId = day_adid;
		}
	}

	@Override
	public void setTimeout(int timeout) {
		this.timeout = timeout;
	}

	private void removeContainer() {
		if (splashContainer != null) {
			ViewGroup parent = (ViewGroup) splashContainer.getParent();
			if (parent != null) {
				parent.removeView(splashContainer);
			}
		}
		splashContainer = null;
	}

	@Override
	public void showIn(FrameLayout container) {
		activity = UnityMessenger.getInstance().getActivity();
		// The gdt interstitial is taken when both are on.
		if (!"0".equals(interstitialAppId)) {
			interstitial = new GdtSplashInterstitial();
			interstitial.init(interstitialAppId, interstitialCodeId);
		} else if (!"0".equals(unifiedInterstitialAppId)) {
			interstitial = new GdtUnifiedSplash();
			interstitial.init(unifiedInterstitialAppId, unifiedInterstitialCodeId);
		}
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				splashContainer = new FrameLayout(activity);
				activity.addContentView(splashContainer, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT, Gravity.TOP));
				if (interstitial != null) {
					interstitial.setCallback(listener);
				}
				new SplashAD(activity, appId, codeId, new SplashADListener() {
					@Override
					public void onADPresent() {
						listener.onSplashShow("GDTSplash:OnShow");
					}

					@Override
					public void onADDismissed() {
						removeContainer();
						if (interstitial != null) {
							// The interstitial reports the close once it is done.
							interstitial.release();
							return;
						}
						activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
						listener.onSplashClose("GDTSplash:OnClose");
					}

					@Override
					public void onNoAD(AdError error) {
						removeContainer();
						activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
						listener.onSplashFailed("GDTSplash:OnFailed :" + error.getErrorMsg());
					}
				}).fetchAndShowIn(splashContainer);
			}
		});
	}
}

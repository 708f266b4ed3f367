/*
 * Wraps a GDT reward video behind RewardVideoAdBase and swaps in the day's ad id from
 * DailyAdConfig when one is set. loadAd builds and loads the SDK ad on the UI thread. The SDK
 * callbacks then move adState and pass show, reward, close and failure on to the listener. isReady
 * starts a new load for an idle or spent ad, and show plays only a loaded ad, so callers poll
 * isReady before show.
 */
package com.ralnovia.gdt;

import android.util.Log;

import com.ralnovia.adcontrol.DailyAdConfig;
import com.ralnovia.adcontrol.UnityMessenger;
import com.ralnovia.base.RewardVideoAdBase;
import com.qq.e.ads.rewardvideo.RewardVideoAD;
import com.qq.e.ads.rewardvideo.RewardVideoADListener;
import com.qq.e.comm.util.AdError;

/**
 * GDT reward video with the same states and listener calls as RewardVideoAd: adState is 0 idle,
 * 1 loading, 2 loaded, -1 failed or spent.
 */
public class GdtRewardVideoAd extends RewardVideoAdBase {
	private boolean rewardShowing = false;
	private RewardVideoAD rewardAd;

	// 有当日配置时替换广告ID
	private void applyDayValue() {
		String day_adid = DailyAdConfig.getInstance().getDayValue("v");
		// An empty day value keeps the ids given to init.
		if (!day_adid.equals("")) {
			this.appId = DailyAdConfig.getInstance().appId;
			this.codeId = day_adid;
		}
	}

	@Override
	public void init(String appId, String codeId) {
		this.appId = appId;
		this.codeId = codeId;
		applyDayValue();
	}

	@Override
	public void loadAd() {
		applyDayValue();
		// A load in flight or a loaded ad is kept, so repeated isReady polls never start a second
		// request.
		if (adState == 1 || adState == 2) {
			return;
		}
		// This is set before the UI-thread post, so a call made before the post runs already sees
		// loading.
		adState = 1;
		UnityMessenger.getInstance().getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				final RewardVideoAD ad = new RewardVideoAD(UnityMessenger.getInstance().getActivity(), appId, codeId,
						new RewardVideoADListener() {
							@Override
							public void onADLoad() {
								Log.i("unity", "GDTVideoReady");
								adState = 2;
							}

							@Override
							public void onADShow() {
								rewardShowing = true;
								if (listener != null)
									listener.onVideoShow("GDTVideo:OnShow");
							}

							@Override
							public void onReward() {
								if (listener != null)
									listener.onVideoReward("GDTVideo:OnComplete");
							}

							@Override
							public void onADClose() {
								rewardShowing = false;
								// A closed ad is spent, so the next isReady call loads a fresh
								// one.
								adState = -1;
								if (listener != null)
									listener.onVideoReload("GDTVideo:OnReload");
							}

							@Override
							public void onError(AdError error) {
								// A load error only marks the state; an error at or during play
								// also reaches the listener.
								boolean loading = adState == 1;
								adState = -1;
								rewardShowing = false;
								if (!loading && listener != null)
									listener.onVideoFailed("GDTVideo:OnFailed " + error.getErrorMsg());
							}
						});
				rewardAd = ad;
				ad.loadAD();
			}
		});
	}

	@Override
	public void show() {
		if (adState != 2 || rewardAd == null) {
			// A loaded state with no ad object is marked spent, so isReady reloads it.
			if (adState == 2)
				adState = -1;
			if (listener != null)
				listener.onVideoFailed("GDTVideo:OnFailed");
			return;
		}
		// A show while the previous one still runs fails, and a fresh ad is loaded.
		if (rewardShowing) {
			if (listener != null)
				listener.onVideoFailed("GDTVideo:OnFailed");
			rewardShowing = false;
			adState = -1;
			rewardAd = null;
			loadAd();
			return;
		}
		final RewardVideoAD ad = rewardAd;
		UnityMessenger.getInstance().getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				ad.showAD();
			}
		});
	}

	@Override
	public boolean isReady() {
		if (adState == 2) {
			return true;
		}
		if (adState == 0 || adState == -1) {
			// The old ad is dropped before reloading, while state 1 just waits for onADLoad or
			// onError.
			rewardAd = null;
			loadAd();
		}
		return false;
	}

	@Override
	public void reset() {
		// Forcing state 0 makes loadAd start a new request even while a load is running.
		adState = 0;
		rewardAd = null;
		loadAd();
	}

	@Override
	public void release() {
		rewardAd = null;
	}

	@Override
	public boolean hasListener() {
		return listener != null;
	}
}

/*
 * Loads a batch of native express ads and rotates them one at a time in a box laid over the
 * activity's content. load or setContainer fixes the app and slot ids, setContainer starts the
 * request, and onADLoaded stores the returned views and their count. setLayout gives the box its
 * position and size in pixels. setRunning(true) shows the next view and starts a chain of 4-second
 * timer ticks, each of which advances the index with wraparound; setRunning(false) stops the chain
 * and hides the current view. destroy stops the rotation and destroys the loaded views on the UI
 * thread.
 */
package com.ralnovia.gdt;

import android.app.Activity;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.ralnovia.base.InterstitialAdBase;
import com.ralnovia.base.InterstitialListener;
import com.ralnovia.adcontrol.DailyAdConfig;
import com.ralnovia.adcontrol.UnityMessenger;
import com.qq.e.ads.nativ.ADSize;
import com.qq.e.ads.nativ.NativeExpressAD;
import com.qq.e.ads.nativ.NativeExpressADView;
import com.qq.e.comm.util.AdError;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class GdtNativeFeed extends InterstitialAdBase {
	private Activity activity;

	/**
	 * Set by setListener. The load results from setContainer are reported through it, so it must
	 * be set before the request completes.
	 */
	private InterstitialListener callback;

	private FrameLayout feedContainer;
	private NativeExpressADView currentView;
	/**
	 * Views from the most recent onADLoaded, indexed by currentIndex; adCount holds the size of
	 * this list, and neither is set until a load succeeds.
	 */
	private List<NativeExpressADView> adViews;
	private int adCount;
	private int intervalSeconds = 4; // 间隔
	private Timer timer;
	/**
	 * Starts at -1 so that the first advance in setRunning lands on index 0.
	 */
	private int currentIndex = -1; // 当前正在显示第几个广告
	// state: 0 init, 1 loading, 2 loaded
	private int loadState = 0;

	/**
	 * Written by setRunning and destroy, and read on the timer thread before each advance.
	 */
	private boolean running = false;

	/**
	 * Box size and margins in pixels, supplied by setLayout; all are 0 until it is called, which
	 * gives a 0 by 0 box.
	 */
	private int width = 0;
	private int height = 0;
	private int leftMargin = 0;
	private int bottomMargin = 0;

	/**
	 * Also called from inside a tick, where it cancels the very timer that is running that tick;
	 * this is why scheduleNext always creates a fresh Timer.
	 */
	private void cancelTimer() {
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
	}

	/**
	 * Each task cancels and clears its timer, shows the next ad and schedules the one after it. The
	 * rotation is a chain of one-shot timers, and clearing running stops it at the next tick.
	 */
	private void scheduleNext() {
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		timer = new Timer();
		TimerTask mTimerTask = new TimerTask() {
			@Override
			public void run() {
				cancelTimer();
				if (running) {
					// With 3 ads the index runs 0, 1, 2 and then wraps back to 0.
					currentIndex++;
					if (currentIndex >= adCount) {
						currentIndex = 0;
					}
					showCurrentAd();
					scheduleNext();
				}
			}
		};
		// The delay is intervalSeconds * 1000, which is 4000 ms with the default.
		timer.schedule(mTimerTask, intervalSeconds * 1000);
	}

	/**
	 * Runs on the UI thread and creates the box over the activity's content the first time it is
	 * needed. Any exception is only logged under the tag unity, for example when adViews is null
	 * or when the list is empty and index 0 does not exist.
	 */
	private void showCurrentAd() {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try {
					if (feedContainer == null) {
						feedContainer = new FrameLayout(activity);
						activity.addContentView(feedContainer,
								new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
										ViewGroup.LayoutParams.MATCH_PARENT));
					}

					DisplayMetrics dm = new DisplayMetrics();
					Display display = activity.getWindowManager().getDefaultDisplay();
					display.getMetrics(dm);
					int screenHeight = dm.heightPixels;
					FrameLayout.LayoutParams boxParams = new FrameLayout.LayoutParams(width, height,
							Gravity.CENTER_HORIZONTAL);
					boxParams.leftMargin = leftMargin;
					boxParams.bottomMargin = bottomMargin;
					// Places the box by its top edge: with a 1080 px screen, bottomMargin 20 and
					// height 300, the top margin is 1080 - 20 - 300 = 760.
					boxParams.topMargin = screenHeight - bottomMargin - height;
					feedContainer.setLayoutParams(boxParams);
					// The previous view is only hidden, so it stays in the box behind the new one.
					if (currentView != null) {
						currentView.setVisibility(View.INVISIBLE);
					}
					currentView = adViews.get(currentIndex);
					// A view shown in an earlier round still has the box as its parent, so it is
					// detached first; addView throws on a child that already has a parent.
					ViewGroup parent = (ViewGroup) currentView.getParent();
					if (parent != null) {
						parent.removeView(currentView);
					}
					float density = dm.density;
					// Converts pixels to dp with rounding: 960 px at density 3.0 gives 320 + 0.5,
					// which truncates to 320.
					int adWidth = (int) (width / density + 0.5f);
					int adHeight = (int) (height / density + 0.5f);

					FrameLayout.LayoutParams mlp = new FrameLayout.LayoutParams(
							FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
					currentView.setLayoutParams(mlp);
					currentView.setVisibility(View.VISIBLE);
					feedContainer.addView(currentView, mlp);

					currentView.render();
					currentView.setAdSize(new ADSize(adWidth, adHeight));
				} catch (Exception e) {
					Log.i("unity", e.toString());
				}
			}
		});
	}

	/**
	 * Requires setContainer to have run first, because it posts through the activity stored there.
	 */
	@Override
	public void destroy() {
		// The timer is cancelled first so that no more ads are posted. Views are destroyed on the
		// UI thread at indices 0 to adCount-1. Clearing running stops a tick already under way.
		running = false;
		cancelTimer();
		currentView = null;
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (feedContainer != null) {
					feedContainer.removeAllViews();
					ViewGroup parent = (ViewGroup) feedContainer.getParent();
					if (parent != null) {
						parent.removeView(feedContainer);
					}
				}
				feedContainer = null;
				try {
					// If destroying one view throws, the remaining views are skipped, clear is not
					// reached and adViews stays set.
					if (adViews != null) {
						for (int i = 1; i <= adCount; i++) {
							adViews.get(i - 1).destroy();
						}
						adViews.clear();
						adViews = null;
					}
				} catch (Exception e) {

				}
			}
		});
	}

	// 设定显示的所处位置
	public void setLayout(int x, int y, int inwidth, int inheight) {
		leftMargin = x;
		bottomMargin = y;
		width = inwidth;
		height = inheight;
	}

	/**
	 * A non-empty day value under key n replaces both ids before the request. The request is built
	 * on the UI thread, where loadState becomes 1; it becomes 2 only in onADLoaded. SDK failures
	 * and construction failures are both reported as OnFailed events carrying codeId and extra.
	 */
	@Override
	public void setContainer(FrameLayout group) {
		DailyAdConfig config = DailyAdConfig.getInstance();
		String value = config.getDayValue("n");
		if (!value.equals("")) {
			appId = DailyAdConfig.getInstance().appId;
			codeId = value;
		}

		activity = UnityMessenger.getInstance().getActivity();
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try {
					loadState = 1;
					// Requests ADSize(640, 360); showCurrentAd later resets each view's size from
					// the setLayout values.
					NativeExpressAD nativeExpressAD = new NativeExpressAD(activity, new ADSize(640, 360), appId,
							codeId, new NativeExpressAD.NativeExpressADListener() {

								@Override
								public void onNoAD(AdError error) {
									callback.onAdEvent("GDTNativeView:OnFailed", codeId, extra);
								}

								@Override
								public void onADLoaded(List<NativeExpressADView> views) {
									adViews = views;
									adCount = adViews.size();
									loadState = 2;
									callback.onAdEventWithExtra("GDTNativeView:OnReady", "android", codeId, extra);

								}

								@Override
								public void onADOpenOverlay(NativeExpressADView view) {

								}

								@Override
								public void onADExposure(NativeExpressADView view) {

								}

								@Override
								public void onADClosed(NativeExpressADView view) {

								}

								@Override
								public void onADClicked(NativeExpressADView view) {

								}

								@Override
								public void onADCloseOverlay(NativeExpressADView view) {

								}

								@Override
								public void onADLeftApplication(NativeExpressADView view) {

								}

								@Override
								public void onRenderSuccess(NativeExpressADView view) {

								}

								@Override
								public void onRenderFail(NativeExpressADView view) {

								}
							});

					// Passes a count of 5; adCount is taken from the list that actually comes
					// back.
					nativeExpressAD.loadAD(5);
				} catch (Exception e) {
					callback.onAdEvent("GDTNativeView:OnFailed is null ", codeId, extra);
					currentView = null;
					return;
				}
			}
		});
	}

	@Override
	public void setListener(InterstitialListener _callback) {
		callback = _callback;
	}

	/**
	 * Only stores the ids and extra, and the request starts later in setContainer. A non-empty day
	 * value under key n overrides both ids.
	 */
	@Override
	public void load(String appId, String id, String extraFlag) {
		this.appId = appId;
		this.codeId = id;
		extra = extraFlag;
		DailyAdConfig config = DailyAdConfig.getInstance();
		String value = config.getDayValue("n");
		if (!value.equals("")) {
			this.appId = DailyAdConfig.getInstance().appId;
			this.codeId = value;
		}
	}

	/**
	 * Starting advances from currentIndex, so a stop followed by a restart resumes with the ad
	 * after the one last shown. Calling it with true twice restarts the chain, because
	 * scheduleNext cancels any pending timer. Stopping hides the current view but leaves it in the
	 * box.
	 */
	public void setRunning(boolean isRunning) {
		running = isRunning;
		if (running) {
			currentIndex++;
			if (currentIndex >= adCount) {
				currentIndex = 0;
			}
			showCurrentAd();
			scheduleNext();
		} else {
			cancelTimer();
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (currentView != null) {
						try {
							currentView.setVisibility(View.INVISIBLE);
						} catch (Exception e) {

						}
					}
				}
			});
		}
	}
}

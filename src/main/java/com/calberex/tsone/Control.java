/*
 * Bridges a Unity game to Android services: toasts, browser launch, manifest and version lookups,
 * analytics events, and an ad layer reached through Door. Init stores its settings in static
 * fields. On the first run it shows a PCM consent screen: passing saves "1" under "open" in the
 * "user_privacy" prefs, and closing finishes the activity. Either way it then runs a permission
 * check. Door is set up only when the StatConfig custom property "ad" is non-empty and not "0".
 * That happens either in Init's permission callback or later through tri, and isSetData stops a
 * second setup. Outcomes go back to the Unity object named in unityADobjectName through
 * UnitySendMessage.
 */
package com.calberex.tsone;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.util.Log;
import android.widget.Toast;

import com.ralnovia.adcontrol.Door;
import com.ralnovia.adcontrol.PermissionsUtils;
import com.fm.gq.permissioncheck.PCM;
import com.calberex.tsone.wxapi.WX;
import com.tencent.stat.StatConfig;
import com.umeng.analytics.MobclickAgent;
import com.unity3d.player.UnityPlayer;

import java.util.HashMap;
import java.util.Map;

public class Control {
	
	/**
	 * Holds the value given to Init and is forwarded to every Door init call; static, so shared by
	 * all Control instances.
	 */
	private static String upw = "";
	/**
	 * Becomes true once Door has been initialised by Init's callback or by tri; tri returns early
	 * while it is true, and Init's failure paths reset it to false.
	 */
	private static boolean isSetData = false;
	private static boolean isShowSplash = true;
	/**
	 * Defaults to true until Init sets it; passed unchanged to each Door init call.
	 */
	private static boolean isShowADS = true;
	/**
	 * Set by Init from manifest meta-data; stays "" if Init never runs, and becomes null if the
	 * key is absent because Init reads it without a default.
	 */
	public static String UMChannel = "";
	/**
	 * Target object for every UnitySendMessage state callback, so Init must run before any call
	 * that reports back.
	 */
	public static String unityADobjectName = "";
	
	/**
	 * The toast is posted through runOnUiThread so this can be called from a thread other than the
	 * UI thread.
	 */
	public void toast(final String obj){
		final Activity activity = UnityPlayer.currentActivity;
		activity.runOnUiThread(new Runnable() {
			public void run() {
				Toast.makeText(activity.getApplicationContext(), obj, Toast.LENGTH_SHORT).show(); 
			}
		});
	}
	
	/**
	 * Opens the URI with ACTION_VIEW and lets the system choose the handling app; the intent is
	 * built on the UI thread.
	 */
	public void openBrowser(final String url){
		final Activity activity = UnityPlayer.currentActivity;
		activity.runOnUiThread(new Runnable() {
			public void run() {
				Intent intent = new Intent(Intent.ACTION_VIEW);
				Uri content_url = Uri.parse(url);
				intent.setData(content_url);
				activity.startActivity(intent);
			}
		});
	}
	
	/**
	 * Reads UMENG_CHANNEL from the application meta-data, returning "" when the key is missing or
	 * the package lookup throws, and logs the value under the tag "unity".
	 */
	public String getUMengChannel() {
		String channel = "";
		Activity activity = UnityPlayer.currentActivity;
		try {
			ApplicationInfo appInfo = activity.getPackageManager().getApplicationInfo(activity.getPackageName(), PackageManager.GET_META_DATA);
			channel = appInfo.metaData.getString("UMENG_CHANNEL", "");
			Log.i("unity", channel);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return channel;
	}
	
	/**
	 * Returns this package's versionName; the "1.0.0" fallback is used only when the package
	 * lookup throws.
	 */
	public String getAppVersion(){
		Activity activity = UnityPlayer.currentActivity;
		String versionName = "1.0.0";
		try {
			PackageInfo pi = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0);
			versionName = pi.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return versionName;
	}
	
	public void Statistics(String eventId, String label) {
		Activity activity = UnityPlayer.currentActivity;
		MobclickAgent.onEvent(activity, eventId, label);
	}
	
	/**
	 * Sends one event whose only attribute is scene and whose numeric value is label; for example
	 * count("level", "menu", 3) reports event "level" with scene=menu and value 3.
	 */
	public void count(String tag, String scene, int label) {
		Activity activity = UnityPlayer.currentActivity;
		Map<String, String> map = new HashMap<String, String>();
		map.put("scene", scene);
		MobclickAgent.onEventValue(activity, tag, map, label);
	}
	
	/**
	 * Absolute path of the app-private internal files directory.
	 */
	public String getFilesDir() {
		Activity activity = UnityPlayer.currentActivity;
		return activity.getFilesDir().getAbsolutePath();
	}
	
	/**
	 * Same as the three-argument Init with ads enabled.
	 */
	public void Init(final String unityADobject, final String upw) {
		Init(unityADobject, upw, true);
	}
	
	public void Init(final String unityADobject, final String upw, final boolean isShowADS) {
		final Activity activity = UnityPlayer.currentActivity;
		// The statics are written before any callback runs because the callbacks and tri read
		// them. The qualified Control.upw is needed because the parameter of the same name shadows
		// the field.
		Control.isShowADS = isShowADS;
		Control.upw = upw;
		WX.getInstance().init();
		unityADobjectName = unityADobject;
		try {
			ApplicationInfo appInfo = activity.getPackageManager().getApplicationInfo(activity.getPackageName(), PackageManager.GET_META_DATA);
			// Unlike getUMengChannel, this uses getString without a default, so a missing key
			// leaves UMChannel null.
			UMChannel = appInfo.metaData.getString("UMENG_CHANNEL");
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		// An empty "open" value means the consent screen has not yet been passed on this install.
		final SharedPreferences sp = UnityPlayer.currentActivity.getSharedPreferences("user_privacy", Context.MODE_PRIVATE);
		String isOpen = sp.getString("open", "");
		if(isOpen.equals("")){
			PCM.lunchPC(UnityPlayer.currentActivity, 2, 1, new PCM.Result() {
				@Override
				public void onPass() {
					// commit writes synchronously, so the flag is stored before the permission
					// check starts and later launches take the else branch.
					SharedPreferences.Editor editor = sp.edit();
					editor.putString("open","1");
					editor.commit();
					PermissionsUtils.IPermissionsResult permissionsResult = new PermissionsUtils.IPermissionsResult(){
						@Override
						public void passPermissons() {

							// The remote switch counts as off when the property is null, "" or
							// "0"; any other value enables ads.
							String isgo = StatConfig.getCustomProperty(activity, "ad");
							if(isgo == null || isgo.equals("0") || isgo.equals("")){
								isShowSplash = false;
								isSetData = false;
								// Sending "fail" lets the Unity side continue without a splash.
								UnityPlayer.UnitySendMessage(unityADobjectName, "onChangeSplashState", "fail");
							}else{
								isSetData = true;
								isShowSplash = true;
								// The splash flag is true here because setup happens during
								// startup, unlike tri's late setup.
								Door.getInstance().init(unityADobject, isShowSplash, Control.upw, isShowADS);
							}
						}

						@Override
						public void forbitPermissons() {
							isShowSplash = false;
							isSetData = false;
							UnityPlayer.UnitySendMessage(unityADobjectName, "onChangeSplashState", "fail");
						}
					};
					PermissionsUtils.getInstance().chekPermissions(UnityPlayer.currentActivity, null, permissionsResult);
				}

				@Override
				public void onClose() {
					// Closing the consent screen ends the activity, so the game cannot continue
					// without consent.
					UnityPlayer.currentActivity.finish();
				}
			});
		}else{
			// Consent was already given, so the screen is skipped and the permission check runs
			// directly; its callbacks match those of the first-run branch.
			PermissionsUtils.IPermissionsResult permissionsResult = new PermissionsUtils.IPermissionsResult(){
				@Override
				public void passPermissons() {

					String isgo = StatConfig.getCustomProperty(activity, "ad");
					if(isgo == null || isgo.equals("0") || isgo.equals("")){
						isShowSplash = false;
						isSetData = false;
						UnityPlayer.UnitySendMessage(unityADobjectName, "onChangeSplashState", "fail");
					}else{
						isSetData = true;
						isShowSplash = true;
						Door.getInstance().init(unityADobject, isShowSplash, Control.upw, isShowADS);
					}
				}

				@Override
				public void forbitPermissons() {
					isShowSplash = false;
					isSetData = false;
					UnityPlayer.UnitySendMessage(unityADobjectName, "onChangeSplashState", "fail");
				}
			};
			PermissionsUtils.getInstance().chekPermissions(UnityPlayer.currentActivity, null, permissionsResult);
		}
	}
	
	// Initializes ads on demand once the remote "ad" property is set to something other than "0"
	public boolean tri(){
		// Once Door has been initialised, later ad calls skip the property lookup and the second
		// init.
		if(isSetData)return true;
		Activity activity = UnityPlayer.currentActivity;
		String isgo = StatConfig.getCustomProperty(activity, "ad");
		if(isgo == null || isgo.equals("0") || isgo.equals("")){
			return false;
		}else{
			// A late setup passes false for the splash flag, because startup has already passed.
			Door.getInstance().init(unityADobjectName, false, upw, isShowADS);
			isSetData = true;
			return true;
		}
	}

	/**
	 * On API 21 and 22 this falls back to the PCM screen and ignores sex; other levels go to Door.
	 */
	public void showParentsCenter(boolean sex) {
		if(Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP||Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP_MR1){
			showParentsCenter();
		}else{
			Door.getInstance().showParentsCenter(sex);
		}

	}

	public boolean  isShowRelax() {
			return true;
	}

	/**
	 * Shows the PCM screen with a no-op pass callback; closing it finishes the activity, as in
	 * Init.
	 */
	public void showParentsCenter(){
		PCM.lunchPC(UnityPlayer.currentActivity, 1, 2, new PCM.Result() {
			@Override
			public void onPass() {

			}

			@Override
			public void onClose() {
				UnityPlayer.currentActivity.finish();
			}
		});
	}

	/**
	 * Runs the permission check, then tri; if the permission is denied or ads are off, nothing is
	 * shown and Unity gets no message.
	 */
	public void ShowB(final String adtype){
		PermissionsUtils.IPermissionsResult permissionsResult = new PermissionsUtils.IPermissionsResult(){
			@Override
			public void passPermissons() {
				if(tri()){
					Door.getInstance().showB(adtype);
				}
			}

			@Override
			public void forbitPermissons() {

			}
		};
		PermissionsUtils.getInstance().chekPermissions(UnityPlayer.currentActivity, null, permissionsResult);
	}
	
	public void ShowB(final String adtype, final int top){
		PermissionsUtils.IPermissionsResult permissionsResult = new PermissionsUtils.IPermissionsResult(){
			@Override
			public void passPermissons() {
				if(tri()){
					Door.getInstance().showB(adtype, top);
				}
			}

			@Override
			public void forbitPermissons() {

			}
		};
		PermissionsUtils.getInstance().chekPermissions(UnityPlayer.currentActivity, null, permissionsResult);
	}
	
	/**
	 * Makes the same Door.showB call as ShowB, behind the same permission and tri gates.
	 */
	public void ShowBD(final String adtype){
		PermissionsUtils.IPermissionsResult permissionsResult = new PermissionsUtils.IPermissionsResult(){
			@Override
			public void passPermissons() {
				if(tri()){
					Door.getInstance().showB(adtype);
				}
			}

			@Override
			public void forbitPermissons() {

			}
		};
		PermissionsUtils.getInstance().chekPermissions(UnityPlayer.currentActivity, null, permissionsResult);
	}

	public void ShowBD(final String adtype, final int top){
		PermissionsUtils.IPermissionsResult permissionsResult = new PermissionsUtils.IPermissionsResult(){
			@Override
			public void passPermissons() {
				if(tri()){
					Door.getInstance().showB(adtype, top);
				}
			}

			@Override
			public void forbitPermissons() {

			}
		};
		PermissionsUtils.getInstance().chekPermissions(UnityPlayer.currentActivity, null, permissionsResult);
	}
	
	/**
	 * Hiding or showing the banner also passes the permission and tri gates, so it does nothing
	 * while ads are off.
	 */
	public void HideB(final boolean isHide) {
		PermissionsUtils.IPermissionsResult permissionsResult = new PermissionsUtils.IPermissionsResult(){
			@Override
			public void passPermissons() {
				if(tri()){
					Door.getInstance().hideB(isHide);
				}
			}

			@Override
			public void forbitPermissons() {

			}
		};
		PermissionsUtils.getInstance().chekPermissions(UnityPlayer.currentActivity, null, permissionsResult);
	}
	
	public void DestroyB(){
		PermissionsUtils.IPermissionsResult permissionsResult = new PermissionsUtils.IPermissionsResult(){
			@Override
			public void passPermissons() {
				if(tri()){
					Door.getInstance().destroyB();
				}
			}

			@Override
			public void forbitPermissons() {

			}
		};
		PermissionsUtils.getInstance().chekPermissions(UnityPlayer.currentActivity, null, permissionsResult);
	}
	
	/**
	 * Unlike the banner calls, this reports "error" through onChangeNativeState both when tri
	 * fails and when the permission is denied.
	 */
	public void ShowN(final String adtype) {
		PermissionsUtils.IPermissionsResult permissionsResult = new PermissionsUtils.IPermissionsResult(){
			@Override
			public void passPermissons() {
				if(tri()){
					Door.getInstance().showN(adtype);
				}else{
					UnityPlayer.UnitySendMessage(unityADobjectName, "onChangeNativeState", "error");
				}
			}

			@Override
			public void forbitPermissons() {
				UnityPlayer.UnitySendMessage(unityADobjectName, "onChangeNativeState", "error");
			}
		};
		PermissionsUtils.getInstance().chekPermissions(UnityPlayer.currentActivity, null, permissionsResult);
	}
	
	/**
	 * Called directly, with no permission check or tri, so reporting does not depend on the remote
	 * switch.
	 */
	public void ClickNReport(String adtype, int index) {
		Door.getInstance().clickReportN(adtype, index);
	}
	
	public void ShowNReport(String adtype, int index) {
		Door.getInstance().showReportN(adtype, index);
	}
	
	/**
	 * Passes the placement rectangle unchanged to Door after the same gates as the banner calls.
	 */
	public void ShowNA(final String adtype, final int startX, final int startY, final int width, final int height) {
		PermissionsUtils.IPermissionsResult permissionsResult = new PermissionsUtils.IPermissionsResult(){
			@Override
			public void passPermissons() {
				if(tri()){
					Door.getInstance().showNA(adtype, startX, startY, width, height);
				}
			}

			@Override
			public void forbitPermissons() {

			}
		};
		PermissionsUtils.getInstance().chekPermissions(UnityPlayer.currentActivity, null, permissionsResult);
	}
	
	public void CloseNA(final String adtype) {
		PermissionsUtils.IPermissionsResult permissionsResult = new PermissionsUtils.IPermissionsResult(){
			@Override
			public void passPermissons() {
				if(tri()){
					Door.getInstance().closeNA(adtype);
				}
			}

			@Override
			public void forbitPermissons() {

			}
		};
		PermissionsUtils.getInstance().chekPermissions(UnityPlayer.currentActivity, null, permissionsResult);
	}

	/**
	 * Needs only the permission check; the "ad" switch is not consulted.
	 */
	public void OpenWX(final String id, final String path) {
		PermissionsUtils.IPermissionsResult permissionsResult = new PermissionsUtils.IPermissionsResult(){
			@Override
			public void passPermissons() {
				WX.getInstance().openS(id, path);
			}

			@Override
			public void forbitPermissons() {

			}
		};
		PermissionsUtils.getInstance().chekPermissions(UnityPlayer.currentActivity, null, permissionsResult);
	}

	/**
	 * Calls Door once the permission is granted without consulting tri or the "ad" property; a
	 * denied permission reports "fail" through onChangeVideoState.
	 */
	public void ShowV() {
		PermissionsUtils.IPermissionsResult permissionsResult = new PermissionsUtils.IPermissionsResult(){
			@Override
			public void passPermissons() {
				Door.getInstance().showV();
			}

			@Override
			public void forbitPermissons() {
				UnityPlayer.UnitySendMessage(unityADobjectName, "onChangeVideoState", "fail");
			}
		};
		PermissionsUtils.getInstance().chekPermissions(UnityPlayer.currentActivity, null, permissionsResult);
	}
	
	/**
	 * Returns Door's answer directly, with no permission check.
	 */
	public boolean IsVideoReady(){
		return Door.getInstance().isVideoReady();
		
	}
	
	public void InitVideo(){
		Door.getInstance().initVideo();
	}


	public void InitHomeButton(String gameid, String normalUrl, String pressedUrl, String targetUrl) {
		Door.getInstance().initHomeButton(gameid, normalUrl, pressedUrl, targetUrl);
	}


	public void ShowHomeButtonLeft(final int page) {
		Door.getInstance().showHomeButtonLeft(page);
	}


	/**
	 * Returns Door's state string for the given index unchanged.
	 */
	public String HomeButtonLeftState(int index) {
		return Door.getInstance().homeButtonLeftState(index);
	}
	public void OpenShare(final String imgurl, final int clickIndex){
		Door.getInstance().openShare(imgurl,clickIndex);
	}


	/**
	 * Skipped on API 21 and 22, the same levels where showParentsCenter uses the PCM screen and
	 * IsSupportH5 returns false.
	 */
	public void ParentCenterInit(final String token) {
		if(Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP||Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP_MR1){
			return;
		}
		Door.getInstance().parentCenterInit(token);
	}

	public void clearADS(){
		Door.getInstance().clearADS();
	}

	public void ShowPay() {
		 Door.getInstance().showPay();
	}

	public void ShowCommunity(boolean sex) {
		Door.getInstance().showCommunity(sex);
	}

	public void UploadImg(final String path, final String fileid) {
		Door.getInstance().uploadImg(path,fileid);
	}

	/**
	 * Returns false exactly when the API level is 21 or 22, and true on every other level.
	 */
	public boolean IsSupportH5() {
		if(Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP||Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP_MR1){
			return false;
		}else {
			return true;
		}
	}

	/**
	 * Follows ShowV's pattern: it calls Door once the permission is granted, and a denial reports
	 * "fail" through onChangeFullVideoState.
	 */
	public void ShowFV(){
		PermissionsUtils.IPermissionsResult permissionsResult = new PermissionsUtils.IPermissionsResult(){
			@Override
			public void passPermissons() {
				Door.getInstance().showFV();
			}

			@Override
			public void forbitPermissons() {
				UnityPlayer.UnitySendMessage(unityADobjectName, "onChangeFullVideoState", "fail");
			}
		};
		PermissionsUtils.getInstance().chekPermissions(UnityPlayer.currentActivity, null, permissionsResult);
	}
	
	/**
	 * Returns Door's full-video readiness directly, with no permission check.
	 */
	public boolean IsFullVideoReady(){
		return Door.getInstance().isFullVideoReady();
		
	}
	
	public void InitFullVideo(){
		Door.getInstance().initFullVideo();
	}

	public void onDestroy() {
	}
}

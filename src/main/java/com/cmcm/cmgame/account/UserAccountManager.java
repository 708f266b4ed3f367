/*
 * Manages the SDK's login account by keeping the current user in memory under a lock and mirroring
 * its token, uid and restore payload into preferences, so every getter falls back to preferences
 * when memory is empty. ensureLoggedIn starts an auth login when a restore payload is known,
 * either saved or held from before init, and otherwise a guest login. Both requests post a body of
 * the form {"common": …} with signed headers, and an accepted response goes through
 * updateLoginInfo, which stores the user, informs the host's account callback and notifies
 * AccountSync. setRestorePayload either holds a payload until the SDK is initialized or restarts
 * login when it differs from the stored one. refreshToken replaces the token at most once per
 * calendar day.
 */
package com.cmcm.cmgame.account;

import android.text.TextUtils;
import android.util.Log;

import com.cmcm.cmgame.IGameAccountCallback;
import com.cmcm.cmgame.bean.LoginInfoBean;
import com.cmcm.cmgame.bean.RefreshTokenBean;
import com.cmcm.cmgame.bean.UserInfoBean;
import com.cmcm.cmgame.account.common.CommonParams;
import com.cmcm.cmgame.report.ErrorReporter;
import com.cmcm.cmgame.utils.DateUtils;
import com.cmcm.cmgame.utils.HttpUtils;
import com.cmcm.cmgame.utils.PrefsUtils;
import com.cmcm.cmgame.utils.SdkConfig;
import com.cmcm.cmgame.utils.SdkState;
import com.gm.commonlib.gpvm;
import com.google.gson.Gson;

import okhttp3.Headers;
import okhttp3.RequestBody;

// 用户帐号管理
public class UserAccountManager {
    /**
     * Guards reads and writes of userInfo and the whole of updateLoginInfo, so the in-memory user
     * and the preferences are replaced as one step relative to other locked sections.
     */
    private final Object lock = new Object();
    /**
     * Null before any accepted login and after clearLoginInfo; while it is null, the token, uid
     * and payload getters read preferences instead.
     */
    private UserInfoBean userInfo;

    // 未初始化SDK时暂存的 restorePayload
    private String restorePayload;

    private UserAccountManager() {
        // The library is loaded exactly once, when the holder creates the single instance, before
        // any method of the instance can run.
        System.loadLibrary("native-gamesdk");
    }

    public static UserAccountManager getInstance() {
        // Holder's static field is initialized on first access, so construction and the library
        // load happen lazily and only once.
        return Holder.instance;
    }

    private UserInfoBean getCachedUserInfo() {
        synchronized (lock) {
            return userInfo;
        }
    }

    private void setUserInfo(UserInfoBean userInfo) {
        synchronized (lock) {
            this.userInfo = userInfo;
        }
    }

    /**
     * Memory first, then preferences, else the empty string, which isLoggedIn treats as logged
     * out.
     */
    public String getToken2() {
        if (getCachedUserInfo() != null) {
            return getCachedUserInfo().getToken();
        }
        return PrefsUtils.getString("key_biz_token_cache", "");
    }

    /**
     * Yields 0 when no user is cached and nothing has been saved.
     */
    public long getUid2() {
        if (getCachedUserInfo() != null) {
            return getCachedUserInfo().getUid();
        }
        return PrefsUtils.getLong("key_user_id_cache", 0L);
    }

    public String getRestorePayload() {
        if (getCachedUserInfo() != null) {
            return getCachedUserInfo().getRestorePayLoad();
        }
        return PrefsUtils.getString("key_restore_payload_cache", "");
    }

    /**
     * A null or empty payload is ignored entirely, so it can neither clear nor replace existing
     * login state.
     */
    public void setRestorePayload(Boolean initedSDk, String restorePayload) {
        if (!TextUtils.isEmpty(restorePayload)) {
            Log.i("gamesdk_Request", "setRestorePayload initedSDk: " + initedSDk
                    + " restorePayload: " + maskPayload(restorePayload));
            // Before init the payload lives only in the field; getTrulyRestorePayload persists it
            // later when ensureLoggedIn runs.
            if (!initedSDk) {
                // 若未初始化SDK，先暂存 restorePayload
                SdkState.reset();
                clearLoginInfo();
                this.restorePayload = restorePayload;
            } else {
                String savedRestorePayload = PrefsUtils.getString("key_restore_payload_cache", "");
                Log.i("gamesdk_Request", "setRestorePayload initedSDk: true"
                        + " savedRestorePayLoad: " + maskPayload(savedRestorePayload));
                // 若restorePayload和已存储的不同，则需要重新登录
                // 注意，若已存储restorePayload为空，也需要执行authLogin
                if (!restorePayload.equals(savedRestorePayload)) {
                    SdkState.reset();
                    clearLoginInfo();
                    // Stored before authLogin starts, so getRestorePayload already returns it
                    // while the request is in flight.
                    saveRestorePayload(restorePayload);
                    authLogin();
                }
            }
        }
    }

    // 检查是否已有有效的token
    public boolean isLoggedIn() {
        // 目前判断依据：1 检查内存变量中存储的token；2 检查SP中存储的token
        return !TextUtils.isEmpty(getToken2());
    }

    // 未登录时，有 restorePayload 则授权登录，否则游客登录
    public void ensureLoggedIn() {
        // getInstance() is the same object as this, because only one instance exists.
        if (!getInstance().isLoggedIn()) {
            // May copy the held payload into preferences as a side effect before auth login is
            // chosen.
            if (!TextUtils.isEmpty(getTrulyRestorePayload())) {
                authLogin();
            } else {
                getInstance().guestLogin();
            }
        }
    }

    private void guestLogin() {
        Log.d("gamesdk_Request", "get tourist account");
        String url = ApiConfig.guestLoginUrl;
        // Only URLs starting with "http:" or "https:" are used; anything else returns silently
        // with a log line and no error report.
        if (TextUtils.isEmpty(url) || (!url.startsWith("http:") && !url.startsWith("https:"))) {
            Log.i("gamesdk_Request", "guestLogin error and url: " + url);
            return;
        }

        // 构造请求参数
        String params = buildCommonParams();
        // 构造请求 header
        Headers headers = buildHeaders(params);
        // The call returns at once; login state changes only when onSuccess accepts a response.
        HttpUtils.post(url, headers,
                RequestBody.create(HttpUtils.JSON, params),
                new HttpUtils.HttpCallback() {
                    @Override
                    public void onSuccess(String result) {
                        LoginInfoBean responseBody = new Gson()
                                .fromJson(result, LoginInfoBean.class);
                        // A ret of 0 means success; a response without a common section is handled
                        // as malformed data.
                        if (responseBody.getRespCommon() != null) {
                            int ret = responseBody.getRespCommon().getRet();
                            if (ret == 0) {
                                Log.i("gamesdk_Request", "游客登录成功");
                                updateLoginInfo(responseBody);
                            } else {
                                Log.e("gamesdk_Request", "游客登录失败，ret：" + ret);
                                new ErrorReporter().report(1, 1, "请求失败");
                            }
                        } else {
                            Log.e("gamesdk_Request", "游客登录数据异常");
                            new ErrorReporter().report(1, 3, "请求异常");
                        }
                    }

                    @Override
                    public void onFailure(Throwable exception) {
                        Log.e("gamesdk_Request", "游客登录失败", exception);
                        new ErrorReporter().report(1, 3, "请求异常");
                    }
                });
    }

    /**
     * A null user or empty token is rejected before anything is written, so a bad response leaves
     * the previous login intact. setUserInfo re-enters the same lock, which Java's reentrant
     * monitors allow. The order is memory, preferences, host callback, then AccountSync.
     */
    private void updateLoginInfo(LoginInfoBean responseBody) {
        synchronized (lock) {
            UserInfoBean userInfo = responseBody.getUserInfo();
            if (userInfo == null || userInfo.getToken().isEmpty()) {
                Log.e("gamesdk_Request", "更新用户数据，token为空");
                new ErrorReporter().report(1, 2, "请求到的数据为空");
                return;
            }
            Log.i("gamesdk_Request", "updateLoginInfo loginInfo: " + maskPayload(userInfo.getRestorePayLoad()));
            setUserInfo(userInfo);
            PrefsUtils.putString("key_biz_token_cache", userInfo.getToken());
            PrefsUtils.putLong("key_user_id_cache", userInfo.getUid());
            PrefsUtils.putString("key_restore_payload_cache", userInfo.getRestorePayLoad());
            PrefsUtils.putBoolean("key_account_is_login", true);

            IGameAccountCallback callback = SdkConfig.getGameAccountCallback();
            // The host is told only when the new user carries a non-empty restore payload.
            if (!TextUtils.isEmpty(userInfo.getRestorePayLoad()) && callback != null) {
                callback.onGameAccount(userInfo.getRestorePayLoad());
            }

            AccountSync.notifyLoggedIn();
        }

    }

    public void syncAccount() {
        AccountSync.sync();
    }

    /**
     * Clears memory and every persisted login key, including "cmcp" with its expiry set to -1. The
     * last-refresh time is kept, so after a re-login on the same day refreshToken still returns
     * early.
     */
    public void clearLoginInfo() {
        userInfo = null;
        PrefsUtils.putString("key_biz_token_cache", "");
        PrefsUtils.putLong("key_user_id_cache", 0L);
        PrefsUtils.putString("key_restore_payload_cache", "");
        PrefsUtils.putBoolean("key_account_is_login", false);
        PrefsUtils.putString("cmcp", "");
        PrefsUtils.putLong("cmcp-expire-time", -1L);
    }

    // 刷新token的接口
    public void refreshToken() {
        // 若未登录，则直接跳过
        if (!isLoggedIn()) {
            Log.i("gamesdk_Request", "未登录，不需要刷新token");
            return;
        }

        // 每天执行一次
        long lastTime = PrefsUtils.getLong("key_last_refresh_token", 0L);
        // Example: a stored 0 (never refreshed) proceeds, while a timestamp from earlier today
        // stops here. The time is written only after a refresh that returns a token, so failed
        // attempts are retried on the next call.
        if (lastTime > 0 && DateUtils.isToday(lastTime)) {
            Log.i("gamesdk_Request", "今天刷新token已完成");
            return;
        }

        Log.i("gamesdk_Request", "开始刷新token");

        String url = ApiConfig.refreshTokenUrl;
        if (TextUtils.isEmpty(url)
                || (!url.startsWith("http:") && !url.startsWith("https:"))) {
            Log.i("gamesdk_Request", "performRefreshToken error and url: " + url);
            return;
        }

        // 构造请求参数
        String params = buildCommonParams();
        // 构造请求 header
        Headers headers = buildHeaders(params);
        HttpUtils.post(url, headers,
                RequestBody.create(HttpUtils.JSON, params),
                new HttpUtils.HttpCallback() {
                    @Override
                    public void onSuccess(String result) {
                        RefreshTokenBean responseBody = new Gson()
                                .fromJson(result, RefreshTokenBean.class);
                        if (responseBody.getRespCommon() != null) {
                            int ret = responseBody.getRespCommon().getRet();
                            if (ret == 0) {
                                if (!TextUtils.isEmpty(responseBody.getRefreshToken())) {
                                    Log.i("gamesdk_Request", "刷新token成功");
                                    // Only the token and, when present, the payload change; the
                                    // cached uid and other user fields stay.
                                    setToken2(responseBody.getRefreshToken());
                                    PrefsUtils.putLong("key_last_refresh_token", System.currentTimeMillis());
                                    // An empty payload in the response leaves the stored one
                                    // untouched and does not notify the host.
                                    if (!TextUtils.isEmpty(responseBody.getRestorePayload())) {
                                        saveRestorePayload(responseBody.getRestorePayload());

                                        IGameAccountCallback callback = SdkConfig.getGameAccountCallback();
                                        if (callback != null) {
                                            callback.onGameAccount(responseBody.getRestorePayload());
                                        }
                                    }
                                } else {
                                    new ErrorReporter().report(2, 2, "请求到的数据为空");
                                }
                            } else {
                                Log.e("gamesdk_Request", "刷新token失败，ret：" + ret);
                                new ErrorReporter().report(2, 3, "请求异常");
                            }
                        } else {
                            Log.e("gamesdk_Request", "刷新token数据异常");
                            new ErrorReporter().report(2, 1, "请求失败");
                        }
                    }

                    @Override
                    public void onFailure(Throwable exception) {
                        Log.e("gamesdk_Request", "请求刷新token接口异常了：", exception);
                        new ErrorReporter().report(2, 3, "请求异常");
                    }
                });
    }

    // 授权登录的接口
    private void authLogin() {
        Log.i("gamesdk_Request", "开始AuthLogin");

        String url = ApiConfig.authLoginUrl;
        if (TextUtils.isEmpty(url)
                || (!url.startsWith("http:") && !url.startsWith("https:"))) {
            Log.i("gamesdk_Request", "performAuthLogin error and url: " + url);
            return;
        }

        // 构造请求参数
        String params = buildCommonParams();
        // 构造请求 header
        Headers headers = buildHeaders(params);
        HttpUtils.post(url, headers,
                RequestBody.create(HttpUtils.JSON, params),
                new HttpUtils.HttpCallback() {
                    @Override
                    public void onSuccess(String result) {
                        LoginInfoBean responseBody = new Gson()
                                .fromJson(result, LoginInfoBean.class);
                        if (responseBody.getRespCommon() != null) {
                            int ret = responseBody.getRespCommon().getRet();
                            if (ret == 0) {
                                Log.i("gamesdk_Request", "AuthLogin成功");
                                // A missing user or empty token is reported here with the
                                // auth-login code before updateLoginInfo checks it again.
                                if (responseBody.getUserInfo() == null || responseBody.getUserInfo().getToken().isEmpty()) {
                                    Log.i("gamesdk_Request", "performAuthLogin，token为空");
                                    new ErrorReporter().report(4, 2, "请求到的数据为空");

                                    return;
                                }
                                updateLoginInfo(responseBody);
                            } else {
                                Log.e("gamesdk_Request", "AuthLogin失败，ret：" + ret);
                                new ErrorReporter().report(4, 1, "请求失败");
                            }
                        } else {
                            Log.e("gamesdk_Request", "AuthLogin数据异常");
                            new ErrorReporter().report(4, 3, "请求异常");
                        }
                    }

                    @Override
                    public void onFailure(Throwable exception) {
                        Log.e("gamesdk_Request", "请求AuthLogin接口异常了：", exception);
                        new ErrorReporter().report(4, 3, "请求异常");
                    }
                });
    }

    /**
     * With no cached user, only preferences receive the token; getToken2 still returns it from
     * there because memory is null.
     */
    private void setToken2(String token) {
        UserInfoBean userInfo = getCachedUserInfo();
        if (userInfo != null) {
            userInfo.setToken(token);
        }
        PrefsUtils.putString("key_biz_token_cache", token);
    }

    private void saveRestorePayload(String restorePayload) {
        UserInfoBean userInfo = getCachedUserInfo();
        if (userInfo != null) {
            userInfo.setRestorePayLoad(restorePayload);
        }
        PrefsUtils.putString("key_restore_payload_cache", restorePayload);
    }

    /**
     * A saved payload wins over the held one. The held value is copied into the cached user and
     * preferences on first use, and the field itself is not cleared afterwards.
     */
    private String getTrulyRestorePayload() {
        String savedRestorePayload = getRestorePayload();
        Log.i("gamesdk_Request", "getTrulyRestorePayload restorePayLoad: "
                + maskPayload(savedRestorePayload) + " tmpRestorePayLoad: " + maskPayload(this.restorePayload));
        if (!TextUtils.isEmpty(savedRestorePayload)) {
            return savedRestorePayload;
        } else if (!TextUtils.isEmpty(this.restorePayload)) {
            saveRestorePayload(this.restorePayload);
            return this.restorePayload;
        }

        return "";
    }

    // restorePayload 可用于登录，日志中只记录是否为空
    private static String maskPayload(String payload) {
        // Any non-empty payload logs as "***", so logs show only whether one exists.
        return TextUtils.isEmpty(payload) ? "" : "***";
    }

    private Headers buildHeaders(String params) {
        Headers.Builder builder = new Headers.Builder();

        // 签名由 native 层生成
        final String md5Secret = gpvm.stringFromJNI(params, params.length());
        final String accessKey = SdkConfig.getAppId() + ":YOUR_ACCESS_KEY_ID";
        builder.add("X-Md5-Secret", md5Secret);
        builder.add("X-Access-Key", accessKey);
        // Seconds since the epoch, not milliseconds.
        builder.add("X-Ts", currentTimestamp());
        builder.add("X-Cf-Appid", SdkConfig.getAppId());
        builder.add("X-Cf-Uid", Long.toString(SdkConfig.getUid()));
        return builder.build();
    }

    /**
     * Yields {"common":<CommonParams JSON>}; guest login, auth login and token refresh all send
     * this same body.
     */
    private String buildCommonParams() {
        return "{"
                + "\"" + "common" + "\""
                + ":"
                + new CommonParams().toJson()
                + "}";
    }

    private String currentTimestamp() {
        // Example: 1700000000123 ms becomes "1700000000" by integer division.
        long timestamp = System.currentTimeMillis() / 1000L;
        return Long.toString(timestamp);
    }

    private static final class Holder {
        private static final UserAccountManager instance = new UserAccountManager();
    }
}

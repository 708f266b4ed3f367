/*
 * Links the parents-center WebView and ParentsCenter in both directions. The enter and reload
 * methods run the JavaScript function of the same name in the page through AgentWeb. The
 * @JavascriptInterface getters answer on the caller's thread. The setters parse any JSON first,
 * then post the ParentsCenter call through one main-looper Handler, so calls run in the order the
 * page sent them.
 */
package com.gq.hp.downloadlib.parentscenter;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.webkit.JavascriptInterface;

import com.google.gson.Gson;
import com.gq.hp.downloadlib.commen.LoginStateHolder;
import com.just.agentweb.AgentWeb;

/**
 * The parents-center page's bridge, added to it as "android": the page reads and changes the
 * settings through it, and it opens the page's parts (parents, countdown, login) and reloads the
 * avatar. Page calls arrive off the main thread; actions move to the main thread.
 */
public class H5AndAndroidCaller {
    private final Application application;
    private final AgentWeb agentWeb;
    private final ParentsCenter parentsCenter;
    private final Handler handler = new Handler(Looper.getMainLooper());

    public H5AndAndroidCaller(Application application, AgentWeb agentWeb, ParentsCenter parentsCenter) {
        this.application = application;
        this.agentWeb = agentWeb;
        this.parentsCenter = parentsCenter;
    }

    public void enterParentsPage() {
        agentWeb.getJsAccessEntrace().quickCallJs("enterParentsPage");
    }

    public void enterCountPage(long restEnd) {
        // restEnd reaches the page as a decimal string; for example, 90000 becomes "90000".
        agentWeb.getJsAccessEntrace().quickCallJs("enterCountPage", String.valueOf(restEnd));
    }

    public void enterLoginPage() {
        agentWeb.getJsAccessEntrace().quickCallJs("enterLoginPage");
    }

    public void reloadIcon() {
        agentWeb.getJsAccessEntrace().quickCallJs("reloadIcon");
    }

    @JavascriptInterface
    public String getLoginState() {
        // LoginStateHolder decides the format of the string the page receives.
        return LoginStateHolder.getLoginState(application);
    }

    @JavascriptInterface
    public boolean isShowAccount() {
        // The static flag is read at call time, so the page sees changes made after this bridge
        // was created.
        return PcService.isShowAccount;
    }

    @JavascriptInterface
    public boolean getInitSex() {
        return parentsCenter.getInitSex();
    }

    @JavascriptInterface
    public String getInitEyesMode() {
        return parentsCenter.getInitEyesMode();
    }

    @JavascriptInterface
    public void eyesModeChange(final String mode) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                parentsCenter.eyesModeChange(mode);
            }
        });
    }

    /** timeLimit: TimeLimitBean as JSON. */
    @JavascriptInterface
    public void saveTimeLimit(String timeLimit) {
        // The JSON is parsed on the calling thread before posting, so malformed text throws back
        // into the page's call and nothing is posted.
        final TimeLimitBean timeLimitBean = new Gson().fromJson(timeLimit, TimeLimitBean.class);
        handler.post(new Runnable() {
            @Override
            public void run() {
                parentsCenter.saveTimeLimit(timeLimitBean);
            }
        });
    }

    /** sex: "1" for a boy. */
    @JavascriptInterface
    public void saveLoginState(final String uid, String head, String nickname, String sex, String birthday, String phone) {
        // The profile goes to LoginStateHolder on the calling thread; only the logined
        // notification waits for the main thread.
        LoginStateHolder.saveLoginState(application, uid, head, nickname, sex, birthday, phone);
        handler.post(new Runnable() {
            @Override
            public void run() {
                parentsCenter.logined(uid);
            }
        });
    }

    @JavascriptInterface
    public void sendFeed(String type, String content) {
        // This call goes straight to PcService on the calling thread, without posting.
        PcService.sendFeed(application, type, content);
    }

    /** uploadFile: the server's UploadFileBean for the avatar, as JSON. */
    @JavascriptInterface
    public void changeIcon(String uploadFile) {
        final UploadFileBean uploadFileBean = new Gson().fromJson(uploadFile, UploadFileBean.class);
        handler.post(new Runnable() {
            @Override
            public void run() {
                parentsCenter.changeIcon(uploadFileBean);
            }
        });
    }

    @JavascriptInterface
    public void closePage() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // closePage runs before dismiss, in the same main-thread message.
                parentsCenter.closePage();
                parentsCenter.dismiss();
            }
        });
    }
}

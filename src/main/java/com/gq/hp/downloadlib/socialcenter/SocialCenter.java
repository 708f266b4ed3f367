/*
 * Shows the bundled community web page in a dialog and lets the page call back into Java.
 * initCaller registers a Caller under the name "android", and onShow asks the page to enter its
 * community view. The WebView calls Caller's methods off the main thread, so each one posts to the
 * main looper before it touches the dialog. playGame dismisses the dialog and then hands the game
 * string to the single listener, if one is set; closePage only dismisses.
 */
package com.gq.hp.downloadlib.socialcenter;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.webkit.JavascriptInterface;

import com.gq.hp.downloadlib.commen.DialogWebPage;

/**
 * The community page of the H5 bundle in a dialog. Its game links reach the target-page listener;
 * its close button dismisses it.
 */
public class SocialCenter extends DialogWebPage {
    public interface TargetPageListener {
        void target(String msg);
    }

    /**
     * Only one listener is held, so a second addTargetPageListener replaces the first.
     */
    private TargetPageListener targetPageListener;

    public SocialCenter(Activity activity) {
        super(activity, "file:///android_asset/dist/index.html");
    }

    @Override
    protected void initCaller() {
        mAgentWeb.getJsInterfaceHolder().addJavaObject("android", new Caller());
    }

    @Override
    protected void onShow(int state) {
        // The state passed to show is not read here; the page is asked to enter the community view
        // on every show.
        mAgentWeb.getJsAccessEntrace().quickCallJs("enterCommunityPage");
    }

    /**
     * Shows with state 0, which onShow ignores.
     */
    public void show() {
        show(0);
    }

    public void addTargetPageListener(TargetPageListener targetPageListener) {
        this.targetPageListener = targetPageListener;
    }

    /** The community page's bridge, added to it as "android". */
    public class Caller {
        private final Handler handler = new Handler(Looper.getMainLooper());

        @JavascriptInterface
        public void playGame(final String game) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    // Dismissing first means the dialog is already gone when the listener opens
                    // the game.
                    dismiss();
                    if (targetPageListener != null) {
                        targetPageListener.target(game);
                    }
                }
            });
        }

        @JavascriptInterface
        public void closePage() {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    dismiss();
                }
            });
        }
    }
}

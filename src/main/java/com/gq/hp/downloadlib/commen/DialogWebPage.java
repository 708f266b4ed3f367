/*
 * Base for a full-screen, non-cancelable dialog that shows one web page through AgentWeb. The
 * constructor builds and sizes the dialog window, loads the URL into the dialog's root view and
 * calls the subclass hook initCaller. show later dismisses the dialog, waits briefly on the main
 * thread, lets the subclass adjust content in onShow and displays it again. A settings object is
 * injected into the AgentWeb builder by reflection so its downloader can fall back to a default
 * one.
 */
package com.gq.hp.downloadlib.commen;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.DownloadListener;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.gq.hp.downloadlib.R;
import com.just.agentweb.AbsAgentWebSettings;
import com.just.agentweb.AgentWeb;
import com.just.agentweb.DefaultDownloadImpl;
import com.just.agentweb.IAgentWebSettings;
import com.just.agentweb.WebChromeClient;
import com.just.agentweb.WebListenerManager;
import com.just.agentweb.WebViewClient;

import java.lang.reflect.Field;

public abstract class DialogWebPage {
    private static final String TAG = "DialogWebPage";
    protected Activity activity = null;
    protected FrameLayout rootview;
    protected Dialog dialog;
    /**
     * Assigned in initWebView before initCaller runs, so subclasses can use it there and later.
     */
    protected AgentWeb mAgentWeb;

    private WebViewClient mWebViewClient = new WebViewClient() {};
    private WebChromeClient mWebChromeClient = new WebChromeClient() {};

    public DialogWebPage(Activity activity,String url) {
        this.activity = activity;
        dialog = new Dialog(activity, R.style.time_dialog);
        // The back key does not close this dialog; code must call dismiss.
        dialog.setCancelable(false);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.parents_center);
        rootview = dialog.findViewById(R.id.rootview);
        Window dialogWindow = dialog.getWindow();
        dialogWindow.getDecorView().setPadding(0, 0, 0, 0);
        dialogWindow.getDecorView().setBackgroundColor(Color.WHITE);
        dialogWindow.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
                View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);//沉浸式状态栏

        WindowManager.LayoutParams lp = dialogWindow.getAttributes();//全面屏UI

        lp.systemUiVisibility=
                View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_IMMERSIVE;
        dialogWindow.setAttributes(lp);

        WindowManager windowManager = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics displayMetrics = new DisplayMetrics();
        // Real metrics include the status and navigation bar areas, so the window below is sized
        // to the whole physical screen.
        windowManager.getDefaultDisplay().getRealMetrics(displayMetrics);
        int width, height;
        width = displayMetrics.widthPixels;
        height = displayMetrics.heightPixels;
        WindowManager.LayoutParams params = dialogWindow.getAttributes();
        // On Android 9 and later the window may also extend into the display cutout along the
        // short edges.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            params.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
        }
        params.width = width;
        params.height = height;
        dialogWindow.setAttributes(params);

        // Runs last, after the dialog and rootview exist, since the page is attached to rootview.
        initWebView(url);
    }

    private void initWebView(String url) {
        AgentWeb.AgentBuilder builder = AgentWeb.with(activity);

        // 通过反射替换构建器中的设置对象，失败时忽略
        try {
            Class cla = builder.getClass();
            Field field = cla.getDeclaredField("mAgentWebSettings");
            field.setAccessible(true);
            // The field name must match the library's private field for IAgentWebSettingsImpl to
            // take effect; otherwise the field keeps its previous value.
            field.set(builder, new IAgentWebSettingsImpl(activity));
        } catch (Exception e) {

        }

        mAgentWeb = builder
                .setAgentWebParent(rootview, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT))
                .closeIndicator()
                .createAgentWeb()
                .ready()
                .go(url);
        // Called from the constructor, so a subclass's own field initializers have not run yet
        // when initCaller executes.
        initCaller();
    }

    protected abstract void initCaller();

    protected void show(int state) {
        try {
            // Dismissing first lets show be called while the dialog is already visible; any
            // exception from dismiss is ignored.
            dialog.dismiss();
        } catch (Exception e) {
        }
        // Posted to the main looper, so onShow and dialog.show run on the UI thread 60 ms later,
        // with onShow first so the content is ready before the dialog appears.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                onShow(state);
                dialog.show();

            }
        }, 60);
    }

    protected abstract void onShow(int state);

    public void dismiss() {
        dialog.dismiss();
    }


    /**
     * Settings object put into the builder by reflection; AgentWeb hands it the built instance
     * through bindAgentWebSupport, which the downloader fallback needs.
     */
    class IAgentWebSettingsImpl extends AbsAgentWebSettings {
        private AgentWeb mSettingAgentWeb = null;
        Activity activity;

        IAgentWebSettingsImpl(Activity activity) {
            this.activity = activity;

        }

        @Override
        public WebListenerManager setDownloader(WebView webView,
                                                DownloadListener downloadListener) {
            // With no listener given, falls back to the library's default downloader using the
            // permission interceptor of the AgentWeb these settings are bound to; the outer
            // mAgentWeb is assigned only once the page is built.
            return super.setDownloader(webView,
                    downloadListener == null ?
                            DefaultDownloadImpl.create(
                                    activity,
                                    webView,
                                    mSettingAgentWeb.getPermissionInterceptor())
                            :
                            downloadListener);
        }

        @Override
        protected void bindAgentWebSupport(AgentWeb agentWeb) {
            // Must happen before setDownloader is called with a null listener, since that path
            // reads this field.
            this.mSettingAgentWeb = agentWeb;
        }
    }

   public IAgentWebSettings getSettings() {
        // Each call returns a new settings object, separate from the one initWebView puts into the
        // builder.
        return new AbsAgentWebSettings() {
            // Shadows the outer mAgentWeb; binding fills only this inner field.
            private AgentWeb mAgentWeb;

            @Override
            protected void bindAgentWebSupport(AgentWeb agentWeb) {
                this.mAgentWeb = agentWeb;

            }

            /**
             * 在默认设置的基础上允许文件 URL 访问。
             * @param webView
             * @return IAgentWebSettings
             */
            @Override
            public IAgentWebSettings toSetting(WebView webView) {
                IAgentWebSettings webSetting = super.toSetting(webView);
                WebSettings settings = webSetting.getWebSettings();
                settings.setAllowFileAccess(true);
                // File access stays on while pages loaded from file URLs may not read other file
                // or cross-origin content.
                settings.setAllowFileAccessFromFileURLs(false);
                settings.setAllowUniversalAccessFromFileURLs(false);
                return webSetting;
            }
        };
    }
}

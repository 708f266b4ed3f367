/* Stand-in for AgentWeb's listener setter (com.just.agentweb): sets a page's download listener. */
package com.just.agentweb;

import android.webkit.DownloadListener;
import android.webkit.WebView;

public interface WebListenerManager {
    WebListenerManager setDownloader(WebView webView, DownloadListener downloadListener);
}

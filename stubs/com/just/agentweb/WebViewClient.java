/* Stand-in for AgentWeb's page client (com.just.agentweb): the platform's behaviour. */
package com.just.agentweb;

public class WebViewClient extends android.webkit.WebViewClient {
}

/* Stand-in for AgentWeb's chrome client (com.just.agentweb): the platform's behaviour. */
package com.just.agentweb;

public class WebChromeClient extends android.webkit.WebChromeClient {
}

/* Stand-in for AgentWeb's permission hook (com.just.agentweb): true stops the action. */
package com.just.agentweb;

public interface PermissionInterceptor {
    boolean intercept(String url, String[] permissions, String action);
}

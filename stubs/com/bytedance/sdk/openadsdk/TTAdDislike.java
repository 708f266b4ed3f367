/*
 * Stand-in for the TT ad SDK's TTAdDislike (an ad service, not rebuilt here): the callback of the
 * close choice that an express ad offers.
 */
package com.bytedance.sdk.openadsdk;

public class TTAdDislike {
    public interface DislikeInteractionCallback {
        void onSelected(int position, String value);

        void onCancel();
    }
}

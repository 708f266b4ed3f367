/*
 * Stores the caller's Result in one static field and opens AarPcActivity, which reports back
 * through doPass or doClose. Each launch replaces the stored callback, so only the most recent
 * caller is notified.
 */
package com.fm.gq.permissioncheck;

import android.content.Context;
import android.content.Intent;

public class PCM {
    private static Result resultholder;

    /**
     * Defaults to pageType 2, which shows the close control, and screenType 1, which is portrait.
     */
    public static void lunchPC(Context context, Result onRequestResult) {
        lunchPC(context, 2, 1, onRequestResult);
    }

    public static void lunchPC(Context context, int pageType, Result onRequestResult) {
        lunchPC(context, pageType, 1, onRequestResult);
    }

    public static void lunchPC(Context context, int pageType, int screenType, Result onRequestResult) {
        // The callback is stored before startActivity so it is in place when the screen's buttons
        // call back.
        resultholder = onRequestResult;
        Intent intent = new Intent(context, AarPcActivity.class);
        intent.putExtra("pageType", pageType);
        intent.putExtra("screenType", screenType);
        context.startActivity(intent);
    }

    public interface Result {
        void onPass();

        void onClose();
    }

    public static void doPass() {
        resultholder.onPass();
    }

    public static void doClose() {
        resultholder.onClose();
    }
}

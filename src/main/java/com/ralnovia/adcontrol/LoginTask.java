package com.ralnovia.adcontrol;

import android.app.Activity;
import android.util.Log;

import com.gq.hp.downloadlib.http.HttpSender;
import com.gq.hp.downloadlib.http.IHttpResult;

/**
 * Sends the activation request built by LoginUrlBuilder as a GET off the main thread and logs the
 * answer.
 */
public class LoginTask {
    private final Activity activity;

    public LoginTask(Activity activity){
        this.activity = activity;
    }

    public void execute(final String url){
        HttpSender.doGet(url, new IHttpResult() {
            @Override
            public void success(String response) {
                Log.i("unity", "login " + activity.getPackageName() + ": " + response);
            }

            @Override
            public void error(String msg) {
                Log.i("unity", "login " + activity.getPackageName() + " failed: " + msg);
            }
        });
    }
}

/*
 * Stand-in for the cmgame SDK's HttpUtils (a game SDK, not rebuilt here): posts with okhttp and
 * answers on okhttp's worker thread. A body read from a 2xx answer goes to onSuccess; a failed
 * connection or any other status goes to onFailure.
 */
package com.cmcm.cmgame.utils;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class HttpUtils {
    public static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

    private static final OkHttpClient CLIENT = new OkHttpClient();

    public interface HttpCallback {
        void onSuccess(String result);

        void onFailure(Throwable exception);
    }

    public static void post(String url, Headers headers, RequestBody body, final HttpCallback callback) {
        Request request = new Request.Builder().url(url).headers(headers).post(body).build();
        CLIENT.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                callback.onFailure(e);
            }

            @Override
            public void onResponse(Call call, Response response) {
                String result;
                try (ResponseBody responseBody = response.body()) {
                    if (!response.isSuccessful()) {
                        throw new IOException("HTTP " + response.code());
                    }
                    result = responseBody.string();
                } catch (IOException e) {
                    callback.onFailure(e);
                    return;
                }
                callback.onSuccess(result);
            }
        });
    }
}

/*
 * Runs GET and POST requests on a shared cached thread pool and reports to an IHttpResult on that
 * worker thread. doPost form-encodes its fields into a body, and both request types go through
 * send. send applies the headers and 15-second timeouts, writes any body, and reads the whole
 * response as UTF-8 text. A non-2xx code or an IOException is reported through error as a short
 * string.
 */
package com.gq.hp.downloadlib.http;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Sends HTTP requests off the main thread. A 2xx answer goes to success with its body; anything
 * else, or a failed connection, goes to error.
 */
public class HttpSender {
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();

    public static void doGet(final String url, final IHttpResult result) {
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                send(url, "GET", null, null, result);
            }
        });
    }

    public static void doPost(final String url, final Map<String, String> headers, final Map<String, String> fields, final IHttpResult result) {
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                StringBuilder body = new StringBuilder();
                try {
                    // fields must not be null, but a null value is sent as an empty string: {a=1,
                    // b=null} gives a=1&b=.
                    for (Map.Entry<String, String> field : fields.entrySet()) {
                        if (body.length() > 0) {
                            body.append('&');
                        }
                        body.append(URLEncoder.encode(field.getKey(), "UTF-8")).append('=')
                                .append(URLEncoder.encode(field.getValue() == null ? "" : field.getValue(), "UTF-8"));
                    }
                } catch (IOException e) {
                    result.error(e.toString());
                    return;
                }
                send(url, "POST", headers, body.toString(), result);
            }
        });
    }

    private static void send(String url, String method, Map<String, String> headers, String body, IHttpResult result) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setRequestMethod(method);
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            // Headers are optional, and doGet passes none.
            if (headers != null) {
                for (Map.Entry<String, String> header : headers.entrySet()) {
                    connection.setRequestProperty(header.getKey(), header.getValue());
                }
            }
            // A null body means GET, so output is enabled only when there is something to write.
            if (body != null) {
                connection.setDoOutput(true);
                OutputStream out = connection.getOutputStream();
                out.write(body.getBytes("UTF-8"));
                out.close();
            }
            int code = connection.getResponseCode();
            // For an error code, the response body is not read; only the code reaches the
            // callback.
            if (code < 200 || code >= 300) {
                result.error("HTTP " + code);
                return;
            }
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                bytes.write(buffer, 0, n);
            }
            in.close();
            // The body is decoded as UTF-8 whatever charset the response declares.
            result.success(bytes.toString("UTF-8"));
        } catch (IOException e) {
            result.error(e.toString());
        } finally {
            // disconnect runs on every path, including the early return after an error code.
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}

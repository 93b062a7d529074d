/*
 * Stub: a small replacement, written for this project, of the xUtils 2 HttpUtils that the app
 * calls. It does a real HTTP request with HttpURLConnection (which honours the JVM's proxy
 * settings) on a background thread and calls back on the main looper.
 */
package com.lidroid.xutils;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs the request on a daemon thread and calls back on the main looper; a status of 300 or more,
 * or any IOException, goes to onFailure. Unlike xUtils, whose send returns an HttpHandler that can
 * cancel the request, this stub's send returns nothing, so a request cannot be cancelled.
 */
public class HttpUtils {
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool(r -> {
        Thread thread = new Thread(r, "HttpUtils");
        thread.setDaemon(true);
        return thread;
    });
    private static final int TIMEOUT_MILLIS = 15000;

    public void send(final HttpRequest.HttpMethod method, final String url, final RequestParams params,
            final RequestCallBack<String> callBack) {
        final Handler main = new Handler(Looper.getMainLooper());
        callBack.onStart();
        EXECUTOR.execute(() -> {
            try {
                final String body = request(method, url, params);
                main.post(() -> callBack.onSuccess(new ResponseInfo<String>(body)));
            } catch (final IOException e) {
                final HttpException error = new HttpException(e);
                main.post(() -> callBack.onFailure(error, e.toString()));
            }
        });
    }

    private static String request(HttpRequest.HttpMethod method, String url, RequestParams params)
            throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setConnectTimeout(TIMEOUT_MILLIS);
            connection.setReadTimeout(TIMEOUT_MILLIS);
            connection.setRequestMethod(method.name());
            if (params != null) {
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", params.getContentType());
                OutputStream out = connection.getOutputStream();
                params.writeTo(out);
                out.close();
            }
            int code = connection.getResponseCode();
            if (code >= 300) {
                throw new IOException("HTTP " + code + " from " + url);
            }
            return readAll(connection.getInputStream());
        } finally {
            connection.disconnect();
        }
    }

    static String readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int count;
        while ((count = in.read(buffer)) != -1) {
            out.write(buffer, 0, count);
        }
        in.close();
        return out.toString("UTF-8");
    }
}

/*
 * Sends a map of form parameters as a POST to the serverUrl setting followed by a path, and hands
 * the reply to an HttpCallback as JSON. start calls onStart on the calling thread and then sends
 * the request from a new thread. The parsed reply, or any exception from the network, a timeout or
 * unparsable JSON, is passed back through MainThread.post. setCallback must be called before
 * start, because start uses the callback straight away.
 */
package com.quatetia.sdk.network;

import android.net.Uri;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

import org.json.JSONObject;

import app.sdk.AssetReader;
import app.sdk.HttpCallback;
import app.sdk.LocalStorage;
import app.sdk.MainThread;

/**
 * A form POST to the login server named in the settings ("serverUrl"). The callback gets onStart
 * at once, then onResponse with the reply's JSON or onError, on the main thread.
 */
public class HttpRequest {

    private final String path;
    private final Map<String, String> params;
    /**
     * Not final: it is set after construction and read by both the worker thread and the
     * main-thread callbacks.
     */
    private HttpCallback callback;

    public HttpRequest(String path, Map<String, String> params) {
        this.path = path;
        this.params = params;
    }

    public String getPath() {
        return path;
    }

    public String getUrl() {
        return LocalStorage.get("serverUrl") + path;
    }

    public void setCallback(HttpCallback callback) {
        this.callback = callback;
    }

    public void start() {
        callback.onStart(this);
        // The URL is resolved before the thread starts, so a serverUrl change made after start
        // does not affect a request already in flight.
        final String url = getUrl();
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // A reply that is not JSON throws JSONException here and reaches onError by
                    // the same catch as a network failure.
                    final JSONObject json = new JSONObject(post(url));
                    MainThread.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onResponse(HttpRequest.this, json);
                        }
                    });
                } catch (final Exception e) {
                    MainThread.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onError(HttpRequest.this, e);
                        }
                    });
                }
            }
        }).start();
    }

    private String post(String url) throws Exception {
        Uri.Builder form = new Uri.Builder();
        for (Map.Entry<String, String> param : params.entrySet()) {
            form.appendQueryParameter(param.getKey(), param.getValue());
        }
        String body = form.build().getEncodedQuery();
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            // Ten-second limits on connecting and on reading; a server that stays silent ends in
            // onError with a timeout exception.
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            try (OutputStream out = connection.getOutputStream()) {
                // A null body from an empty map is sent as zero bytes.
                out.write(body == null ? new byte[0] : body.getBytes("UTF-8"));
            }
            // getInputStream throws for an HTTP error status, so such replies also end in onError
            // and never in onResponse.
            try (InputStream in = connection.getInputStream()) {
                return AssetReader.readText(in);
            }
        } finally {
            connection.disconnect();
        }
    }
}

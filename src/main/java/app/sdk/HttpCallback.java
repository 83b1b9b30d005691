package app.sdk;

import com.quatetia.sdk.network.HttpRequest;

import org.json.JSONObject;

/**
 * Events of one HttpRequest, all on the main thread.
 */
public interface HttpCallback {

    void onStart(HttpRequest request);

    void onResponse(HttpRequest request, JSONObject json);

    void onError(HttpRequest request, Exception e);
}

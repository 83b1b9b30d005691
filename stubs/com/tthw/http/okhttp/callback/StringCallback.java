package com.tthw.http.okhttp.callback;

import okhttp3.Call;

/**
 * Stand-in for the okhttputils callback (not served): the answer of a request as text.
 */
public abstract class StringCallback {

    public abstract void onError(Call call, Exception e, int id);

    public abstract void onResponse(String response, int id);
}

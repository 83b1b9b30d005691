/*
 * Adapts StringCallback so subclasses handle errors without the okhttp Call: the three-argument
 * onError forwards to the abstract onError(Exception, int).
 */
package com.u8.sdk.utils;

import com.tthw.http.okhttp.callback.StringCallback;

import okhttp3.Call;

public abstract class U8HttpCallback extends StringCallback{
    @Override
    public void onError(Call call, Exception e, int id) {
        onError(e, id);
    }

    @Override
    public abstract void onResponse(String response, int id);

    public abstract void onError(Exception e, int id);
}

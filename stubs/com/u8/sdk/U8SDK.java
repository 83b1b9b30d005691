package com.u8.sdk;

import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Handler;
import android.os.Looper;

import com.u8.sdk.utils.LogUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the U8 framework (not served). It creates the channel's application listener named
 * in the manifest's meta-data "u8_application_listener" and forwards the application's calls to
 * it. What the channel hands to the game (init, login, logout and pay results) is logged, as
 * "onCallback(type,code,msg)" and "onLoginResult(accountId,token)".
 */
public class U8SDK {

    private static U8SDK instance;

    private IApplicationListener applicationListener;
    private SDKParams sdkParams = new SDKParams(null);
    private Handler handler;
    private final Map<String, Runnable> timers = new HashMap<String, Runnable>();

    public static U8SDK getInstance() {
        if (instance == null) {
            instance = new U8SDK();
        }
        return instance;
    }

    public void onAppAttachBaseContext(Application application, Context base) {
        handler = new Handler(Looper.getMainLooper());
        timers.clear();
        sdkParams = new SDKParams(SDKTools.getMetaData(base));
        try {
            String listenerClass = SDKTools.getMetaData(base, "u8_application_listener");
            applicationListener = (IApplicationListener) Class.forName(listenerClass).newInstance();
        } catch (Exception e) {
            throw new IllegalStateException("No application listener", e);
        }
        applicationListener.onProxyAttachBaseContext(application, base);
    }

    public void onAppCreate(Application application) {
        applicationListener.onProxyCreate();
    }

    public void onAppConfigurationChanged(Application application, Configuration configuration) {
        applicationListener.onProxyConfigurationChanged(configuration);
    }

    public SDKParams getSDKParams() {
        return sdkParams;
    }

    public void setInitSDK(boolean initSDK) {
        LogUtil.i("setInitSDK(" + initSDK + ")");
    }

    public void onCallback(int type, int code, String msg) {
        LogUtil.i("onCallback(" + type + "," + code + "," + msg + ")");
    }

    public void onLoginResult(String accountId, String token) {
        LogUtil.i("onLoginResult(" + accountId + "," + token + ")");
    }

    /**
     * Runs the task on the main thread after the delay, under a name that stopTimer cancels.
     */
    public void addDelayTimer(final Runnable task, long delayMillis, final String name) {
        Runnable timer = new Runnable() {
            @Override
            public void run() {
                timers.remove(name);
                task.run();
            }
        };
        timers.put(name, timer);
        handler.postDelayed(timer, delayMillis);
    }

    public void stopTimer(String name) {
        Runnable timer = timers.remove(name);
        if (timer != null) {
            handler.removeCallbacks(timer);
        }
    }
}

/*
 * Application subclass that calls the superclass for create, attach and configuration change and
 * then passes each event to the U8SDK singleton.
 */
package com.u8.sdk;

import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;
import android.support.multidex.MultiDex;

/**
 * 自定义继承Application类，使用U8SDK初始化
 */
public class U8Application extends Application {
    @Override
    public void onCreate() {
        super.onCreate();

        U8SDK.getInstance().onAppCreate(this);
    }

    @Override
    public void attachBaseContext(Context base) {
        // MultiDex is installed before anything else runs, so classes in secondary dex files can
        // be loaded. U8SDK is told only after the base context has been attached.
        MultiDex.install(base);

        super.attachBaseContext(base);
        U8SDK.getInstance().onAppAttachBaseContext(this, base);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        U8SDK.getInstance().onAppConfigurationChanged(this, newConfig);
    }
}

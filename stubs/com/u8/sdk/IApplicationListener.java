package com.u8.sdk;

import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;

/**
 * Stand-in for the U8 framework (not served): a channel's application-side listener, which U8SDK
 * creates from the manifest's meta-data "u8_application_listener".
 */
public interface IApplicationListener {

    void onProxyCreate();

    void onProxyConfigurationChanged(Configuration configuration);

    void onProxyAttachBaseContext(Application application, Context base);
}

package com.quatetia.stub;

import android.app.Activity;

import com.quatetia.sdk.util.UtilActivity;
import com.u8.sdk.utils.DeviceId;

import java.util.HashMap;
import java.util.Map;

import app.sdk.AutoLoginListener;
import app.sdk.LoginModule;
import app.sdk.LoginResultListener;
import app.sdk.Logger;
import app.sdk.SdkManager;

/**
 * Plain stand-in for the third-party sign-in services (Facebook, Google, Naver, Huawei, Twitter),
 * which are not rebuilt. Loading it registers one module per service in SdkManager; a login
 * signs this device in at once, with an id and token made from the service and the device id.
 */
public class ThirdPartySignIn implements LoginModule {

    static {
        for (String service : new String[]{UtilActivity.LoginType.FBLogin.name(),
                UtilActivity.LoginType.GoogleLogin.name(), UtilActivity.LoginType.HwLogin.name(),
                UtilActivity.LoginType.TwitterLogin.name(), "NaverLogin"}) {
            SdkManager.getInstance().registerLoginChannel(service, new ThirdPartySignIn(service));
        }
    }

    private final String service;

    private ThirdPartySignIn(String service) {
        this.service = service;
    }

    @Override
    public void login(Activity activity, LoginResultListener listener) {
        String user = service + "-" + DeviceId.getId(activity);
        Map<String, String> userInfo = new HashMap<String, String>();
        userInfo.put("id", user);
        userInfo.put("token", user + "-token");
        userInfo.put("secret", user + "-secret");
        userInfo.put("refreshToken", user + "-refresh");
        userInfo.put("idToken", user + "-id-token");
        listener.onSuccess(userInfo);
    }

    /**
     * No sign-in is remembered by this stand-in, so there is nothing to log in with.
     */
    @Override
    public void autoLogin(AutoLoginListener listener) {
        Logger.log(service + " has no saved sign-in");
    }
}

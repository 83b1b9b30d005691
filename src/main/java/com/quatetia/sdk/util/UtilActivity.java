package com.quatetia.sdk.util;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import app.sdk.LineLoginManager;

/**
 * Hosts a third-party sign-in that needs an activity result. With the extra "action_key" LineLogin
 * it runs the LINE sign-in and hands its result to LineLoginManager.
 */
public class UtilActivity extends Activity {

    /**
     * The login types, also the names under which SdkManager holds the login modules.
     */
    public enum LoginType {
        FBLogin, GoogleLogin, HwLogin, TwitterLogin, LineLogin
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (LoginType.LineLogin.name().equals(getIntent().getStringExtra("action_key"))) {
            LineLoginManager.getInstance().startLineLogin(this);
        } else {
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        LineLoginManager.getInstance().onActivityResult(requestCode, resultCode, data);
        finish();
    }
}

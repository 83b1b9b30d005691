package org.cocos2dx.lua;

import android.app.Activity;
import android.os.Bundle;

import com.u8.sdk.TianYouPay;
import com.u8.sdk.TianYouUser;

/**
 * Plain stand-in for the Cocos2d-x game activity (the engine is not rebuilt). It does only what the
 * game does for the channel plug-in on start: it creates the user and pay plug-ins, which the
 * game's calls reach here.
 */
public class AppActivity extends Activity {

    public TianYouUser user;
    public TianYouPay pay;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        user = new TianYouUser(this);
        pay = new TianYouPay(this);
    }
}

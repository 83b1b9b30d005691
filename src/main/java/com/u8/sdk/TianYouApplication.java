/*
 * Connects the application lifecycle to QuatetiaSDK. onProxyAttachBaseContext stores the
 * Application, and onProxyCreate then starts the SDK with the app ID read from meta-data and
 * installs the account and payment listeners. Init success marks the application half of
 * TianYouSDK's startup as done. Init failure, login, logout and payment results are passed to
 * U8SDK as numeric callbacks. Each login also records the account ID on the TianYouSDK singleton,
 * so a later login with a different account can be detected.
 */
package com.u8.sdk;

import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;

import com.quatetia.sdk.QuatetiaSDK;
import com.quatetia.sdk.SdkUser;
import com.quatetia.sdk.interf.AccountListener;
import com.quatetia.sdk.interf.InitializeListener;
import com.quatetia.sdk.interf.PaymentListener;
import com.u8.sdk.utils.LogUtil;

/**
 * TianYou 自定义Application
 */
public class TianYouApplication implements IApplicationListener{
    private static final String TAG = "Demo_App";
    /**
     * Stays null until onProxyAttachBaseContext runs, and onProxyCreate passes it to both
     * getMetaData and QuatetiaSDK.init.
     */
    private Application mApplication;

    /**
     * Registers the init, account and payment listeners with QuatetiaSDK. It reads mApplication, so
     * onProxyAttachBaseContext must have run first.
     */
    @Override
    public void onProxyCreate()
    {
        LogUtil.d("onProxyCreate");
        String appId = SDKTools.getMetaData(mApplication, "tianyou_appid");
        QuatetiaSDK.init(mApplication , appId , new InitializeListener() {
            @Override
            public void onInitializeSuccess() {
                LogUtil.d("Quatetia SDK init success");
                // This sets only the application half. TianYouSDK sends U8's init-success callback
                // only once its Activity-side initSDK has also run, in either order.
                TianYouSDK.getInstance().onApplicationInitFinishSuccess();
            }

            @Override
            public void onInitializeFailure(String s) {
                LogUtil.d("Quatetia SDK onInitializeFailure :" + s);
                // Failure goes straight to U8 as callback (0, 2) with the SDK's message. Nothing
                // here retries the init.
                U8SDK.getInstance().onCallback(0,2,s);
            }
        });

        QuatetiaSDK.setAccountListener(new AccountListener() {
            @Override
            public void didLoginSuccess(SdkUser user) {
                String accountId = user.getAccountId();
                String token = user.getToken();
                LogUtil.d("Quatetia SDK didLoginSuccess :" + accountId);
                TianYouSDK.getInstance().isLogout = false;
                // When an earlier account is on record and differs, the same (3, 8) callback that
                // didLogout sends goes out before the login result. Example: userID "A" and a
                // login as "B" give (3, 8), then onLoginResult("B", token). The first login, with
                // userID null, skips the check.
                if(TianYouSDK.getInstance().userID != null)
                {
                    if(!accountId.equals(TianYouSDK.getInstance().userID))
                    {
                        U8SDK.getInstance().onCallback(3,8,"{}");
                    }
                }
                U8SDK.getInstance().onLoginResult(accountId,token);
                // This is stored after onLoginResult, so the comparison above always sees the
                // account from the previous login.
                TianYouSDK.getInstance().userID=accountId;
            }

            @Override
            public void didLogout() {
                LogUtil.d("Quatetia SDK didLogout");
                // With the flag set, the next accepted privacy prompt in TianYouSDK.login shows
                // the login view instead of logging in automatically.
                TianYouSDK.getInstance().isLogout = true;
                U8SDK.getInstance().onCallback(3,8,"{}");
            }
        });

        QuatetiaSDK.setPaymentListener(new PaymentListener() {
            @Override
            public void setupHelperFailed(String s) {
                LogUtil.d("Quatetia SDK set up payment failure "  + s);
            }

            @Override
            public void paymentStart(String s) {
                LogUtil.d("start billing："  + s);
            }

            @Override
            public void paymentFailed(String s) {
                LogUtil.d("Billing failure "  + s);
                // Failure sends (4, 11) with the SDK message. Success below sends (4, 10) with an
                // empty string. Payment start and finish are only logged.
                U8SDK.getInstance().onCallback(4,11,s);
            }

            @Override
            public void paymentSuccess(String s) {
                LogUtil.d("Billing Success "  + s);
                U8SDK.getInstance().onCallback(4,10,"");
            }

            @Override
            public void otherPaymentFinish() {
                LogUtil.d("Billing finish");
            }
        });

    }
    @Override
    public void onProxyConfigurationChanged(Configuration configuration)
    {
    }
    @Override
    public void onProxyAttachBaseContext(Application context, Context base)
    {
        LogUtil.d("onProxyAttachBaseContext");
        this.mApplication = context;
    }

}

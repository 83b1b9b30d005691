/*
 * User plugin that starts TianYouSDK's Activity-side init in its constructor. It passes login,
 * logout, switch-login, extra data and function calls to the singleton. Anti-addiction, real-name
 * and account-center calls do nothing, and every support query answers false.
 */
package com.u8.sdk;

import android.app.Activity;

/**
 * 用户类，实现登录登出等功能
 *
 */
public class TianYouUser implements IUser {

    private Activity context;

    public TianYouUser(Activity context){
        this.context = context;
        // Building this plugin sets TianYouSDK's Activity-side ready flag, and U8's init-success
        // callback waits for that flag.
        TianYouSDK.getInstance().initSDK(this.context, U8SDK.getInstance().getSDKParams());
    }

    @Override
    public void callFunction(int functionCode, String functionArgs) {
        TianYouSDK.getInstance().callFunction(context,functionCode,functionArgs);
    }

    @Override
    public void exit() {
        TianYouSDK.getInstance().exit(context);
    }

    @Override
    public void queryAntiAddiction() {
        return;

    }

    @Override
    public boolean showAccountCenter() {
        return false;
    }

    @Override
    public void submitExtraData(UserExtraData userExtraData) {
        TianYouSDK.getInstance().submitExtendData(context,userExtraData);
    }

    @Override
    public void switchLogin() {
        TianYouSDK.getInstance().switchLogin(context);
    }

    @Override
    public void realNameRegister() {
        return;

    }

    @Override
    public void loginCustom(String loginCustom) {
        // The loginCustom argument is ignored, so this runs the same privacy-then-login flow as
        // any other login.
        TianYouSDK.getInstance().login(context);
    }
    @Override
    public String getPluginDetails()
    {
        return null;
    }

    @Override
    public boolean isFunctionSupported(int functionCode) {
        //SDK是否支持对应方法，根据开发者定义方法编号判断
        return false;
    }

    @Override
    public boolean isSupportMethod(String methodName) {
        //是否支持调用的方法
        return false;
    }


    @Override
    public String getValue(String key) {
        return null;
    }

    /**
     * 注销账号
     */
    @Override
    public void logout() {
        // Same path as switchLogin: both end in QuatetiaSDK.logout.
        TianYouSDK.getInstance().switchLogin(context);
    }

}

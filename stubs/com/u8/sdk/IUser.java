package com.u8.sdk;

/**
 * Stand-in for the U8 framework (not served): a channel's user plug-in, driven by the game.
 */
public interface IUser {

    void callFunction(int functionCode, String functionArgs);

    void exit();

    void queryAntiAddiction();

    boolean showAccountCenter();

    void submitExtraData(UserExtraData extraData);

    void switchLogin();

    void realNameRegister();

    void loginCustom(String loginCustom);

    String getPluginDetails();

    boolean isFunctionSupported(int functionCode);

    boolean isSupportMethod(String methodName);

    String getValue(String key);

    void logout();
}

package com.u8.sdk;

/**
 * Stand-in for the U8 framework (not served): a channel's pay plug-in, driven by the game.
 */
public interface IPay {

    String getPluginDetails();

    void pay(PayParams payParams);

    void setWorkParams(String params);

    boolean isFunctionSupported(int functionCode);

    void callFunction(int functionCode, String functionArgs);

    boolean isSupportMethod(String methodName);

    int getWorkType();
}

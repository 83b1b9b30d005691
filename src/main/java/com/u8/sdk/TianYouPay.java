/*
 * Payment plugin that passes each pay request, with the Activity it was built with, to the
 * TianYouSDK singleton. Every support query answers false, and getPluginDetails returns null.
 */
package com.u8.sdk;

import android.app.Activity;

/**
 * 支付类，实现支付功能
 *
 */
public class TianYouPay implements IPay {

    /**
     * This Activity is passed to TianYouSDK.pay on every request.
     */
    private Activity context;

    public TianYouPay(Activity context){
        this.context = context;
    }

    /**
     * 获取插件详情
     * @return 插件详情
     */
    @Override
    public String getPluginDetails()
    {
        return null;
    }

    /**
     * 支付接口
     * @param payParams [PayParams]
     */
    @Override
    public void pay(PayParams payParams) {
        // The call returns at once. The payment result comes later through the PaymentListener
        // that TianYouApplication registers.
        TianYouSDK.getInstance().pay(context,payParams);
    }

    @Override
    public void setWorkParams(String params) {

    }

    @Override
    public boolean isFunctionSupported(int functionCode){
        //SDK是否支持对应方法，根据开发者定义方法编号判断
        return false;
    }
    @Override
    public void callFunction(int functionCode, String functionArgs) {
    }
    @Override
    public boolean isSupportMethod(String methodName){
        //是否支持调用的方法
        return false;
    }


    @Override
    public int getWorkType() {
        //支付工作模式
        return 4;
    }
}

/*
 * Holds the state that the user plugin, the payment plugin and the application listener share, and
 * turns their calls into QuatetiaSDK calls. Startup has two halves:
 * onApplicationInitFinishSuccess, after the SDK init in the application, and initSDK(Activity),
 * from the user plugin. onInitSDKFinish reports success to U8SDK only after both have run.
 * initSDK(Activity, SDKParams) also loads an event config from the TianYouEvents.json asset and
 * opens a private preferences file. submitExtendData uses both to turn game data into tracked
 * events. Login, logout, feature views and payments are passed through directly.
 */
package com.u8.sdk;

import android.app.Activity;
import android.content.Context;

import com.quatetia.jpolicy.JpPolicyCallback;
import com.quatetia.sdk.QuatetiaSDK;
import com.quatetia.sdk.PaymentParam;
import com.u8.sdk.utils.LogUtil;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class TianYouSDK {

    /**
     * Created on the first getInstance call. Every other class reaches this shared state through
     * that one object.
     */
    private static TianYouSDK instance = null;
    /**
     * Written by the account listener in TianYouApplication and read in login to choose between
     * the login view and auto-login.
     */
    public boolean isLogout = false;
    /**
     * Highest level band (level / 10) already reported. It is kept only in memory, so it starts at
     * 0 again with each new process and is shared across roles.
     */
    private int lastSubmitLevel = 0;
    private boolean isInitSDK = false;
    private boolean isApplicationInitSDK = false;
    /**
     * Stays null until initSDK(Activity, SDKParams) runs, and the dataType 3 branch of
     * submitExtendData reads it.
     */
    private android.content.SharedPreferences mPreferences;
    /**
     * Set to an empty object when the asset fails to parse. Every has() check then fails, so the
     * events driven by the config are skipped.
     */
    private org.json.JSONObject mEventCfg;

    public TianYouSDK() {
    }

    /**
     * Last account ID from a successful login. The account listener sets it and compares against
     * it.
     */
    public String userID;

    public static TianYouSDK getInstance() {
        if (instance == null) {
            instance = new TianYouSDK();
        }
        return instance;
    }

    public void initSDK(Activity context, SDKParams sdkParams) {
        try {
            mEventCfg = new org.json.JSONObject(SDKTools.getAssetJsonConfig(context, "TianYouEvents.json"));
        } catch (org.json.JSONException e) {
            e.printStackTrace();
            mEventCfg = new org.json.JSONObject();
        }
        // Holds the once-per-role retent2DayPurchase flags written in submitExtendData.
        mPreferences = context.getSharedPreferences("TianYouSDK", Context.MODE_PRIVATE);
        parseSDKParams(sdkParams);

        this.initSDK(context);
    }

    private void parseSDKParams(SDKParams params) {

    }

    /**
     * Each half sets its own flag and then calls here, so whichever finishes second sends U8's
     * callback (0, 1). Any later call, once both flags are true, sends the callback again.
     */
    public void onInitSDKFinish() {
        if (isApplicationInitSDK && isInitSDK) {
            U8SDK.getInstance().setInitSDK(true);
            U8SDK.getInstance().onCallback(0, 1, "{}");
        }
    }

    public void onApplicationInitFinishSuccess() {
        isApplicationInitSDK = true;
        onInitSDKFinish();
    }

    public void initSDK(Activity context) {
        // The Activity half counts as ready at once, with no wait on any SDK call.
        isInitSDK = true;
        onInitSDKFinish();
    }

    public void exit(Activity context) {
    }

    /**
     * Hashes the bytes with the named MessageDigest algorithm and returns uppercase hex, two
     * digits per byte. An unknown algorithm gives the literal "error!" instead.
     */
    public static String getSignatureString(byte[] bytes, String signatureMethod) {
        try {
            StringBuffer sb = new StringBuffer();
            MessageDigest messageDigest = MessageDigest.getInstance(signatureMethod);
            if (messageDigest != null) {
                messageDigest.reset();
                messageDigest.update(bytes);
                byte[] digest = messageDigest.digest();
                for (int i = 0; i < digest.length; i++) {
                    // & 255 turns a signed byte into 0..255, for example -1 into 255 and then
                    // "ff". Values below 16 give one hex digit, so a "0" is added in front: 5
                    // becomes "05".
                    if (Integer.toHexString(digest[i] & 255).length() == 1) {
                        sb.append("0").append(Integer.toHexString(digest[i] & 255));
                    } else {
                        sb.append(Integer.toHexString(digest[i] & 255));
                    }
                }
                return sb.toString().toUpperCase();
            }
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return "error!";
    }

    /**
     * When the meta-data tianyou_show_privacy is "true", the privacy policy is shown first. On
     * acceptance, a user who logged out sees the login view and anyone else is auto-logged in.
     * Rejection does nothing. Otherwise the login view is shown at once.
     */
    public void login(Activity context) {
        LogUtil.i("TianYouSDK login start");

        int showPrivacy = 0;
        String privacySetting = SDKTools.getMetaData(context, "tianyou_show_privacy");
        if (privacySetting != null && privacySetting.equals("true")) {
            showPrivacy = 1;
        }

        if(showPrivacy != 0)
        {
            QuatetiaSDK.showJpPrivacy(new JpPolicyCallback() {
                @Override
                public void OnPolicyAccepted() {
                    // isLogout is false in a new process, so an accepted prompt auto-logs in until
                    // a logout has been seen.
                    if(isLogout)
                    {
                        QuatetiaSDK.showLoginView();
                    }
                    else
                    {
                        QuatetiaSDK.autoLogin();
                    }
                }

                @Override
                public void OnPolicyRejected() {

                }
            });
        }
        else
        {
            QuatetiaSDK.showLoginView();
        }

        LogUtil.i("TianYouSDK login finish");
    }

    /**
     * The role ID and role name go into every event sent below.
     */
    public void submitExtendData(final Activity context, final UserExtraData data) {
        LogUtil.i("submitExtendData dataType: " + data.getDataType());
        String roleId = data.getRoleID();
        String roleName = data.getRoleName();
        // Each branch below adds keys to this one map. In the dataType 3 branch, the delayed
        // timers capture the same map, so the "amount" put in just before also goes out with their
        // events.
        java.util.Map<String, Object> eventParameters = new java.util.HashMap<>();
        eventParameters.put("role_id", roleId);
        eventParameters.put("role_name", roleName);
        // Each dataType picks one branch. Types not listed here only produce the start and finish
        // logs.
        if (data.getDataType() == 1) {
            LogUtil.i("submit : selectGameServer");
            QuatetiaSDK.selectGameServer(data.getServerID(), data.getServerName());
        } else if (data.getDataType() == 2) {
            LogUtil.i("submit : createGameRole");
            String gameServerId = data.getServerID();
            String gameServerName = data.getServerName();
            LogUtil.i("submit : serverID: " + gameServerId);
            LogUtil.i("submit : serverName: " + gameServerName);
            QuatetiaSDK.selectGameServer(gameServerId, gameServerName);
            QuatetiaSDK.createGameRole(roleId, roleName);
        } else if (data.getDataType() == 3) {
            LogUtil.i("submit : enterGame");
            QuatetiaSDK.selectGameServer(data.getServerID(), data.getServerName());
            QuatetiaSDK.enterGame(roleId, roleName, Integer.valueOf(data.getRoleLevel()));
            // The times are parsed from strings with Integer.valueOf, so a non-numeric or empty
            // value throws NumberFormatException out of this method. They are then compared with
            // currentTime as Unix seconds.
            long roleCreateTime = Integer.valueOf(data.getRoleCreateTime()).longValue();
            long firstRechargeTime  = Integer.valueOf(data.getFirstRechargeTime()).longValue();
            long currentTime = new java.util.Date().getTime() / 1000;
            // Dividing by 86400 gives a UTC day number. Example: 100000 s is day 1 and 200000 s is
            // day 2, a difference of 1 that marks the next day.
            long tagCreateTime = roleCreateTime / (24 * 3600);
            long tagFirstRechargeTime = firstRechargeTime / (24 * 3600);
            long tagCurrentTime = currentTime / (24 * 3600);
            // Fires when the player enters on the day after the role was made and the first
            // recharge fell on the day the role was made. Example: create and recharge on day
            // 19000, now on day 19001.
            if (tagCurrentTime - tagCreateTime == 1 && tagCreateTime == tagFirstRechargeTime) {
                LogUtil.i("submit retent2DayPurchase0");
                // The key includes the role ID, so the event goes out at most once per role for
                // each preferences file. commit() writes the flag to storage before the event is
                // sent.
                if (mPreferences.getBoolean("retent2DayPurchase" + roleId, false) == false) {
                    LogUtil.i("submit retent2DayPurchase1");
                    mPreferences.edit().putBoolean("retent2DayPurchase" + roleId, true).commit();
                    eventParameters.put("amount", data.getFirstRechargeAmount());
                    QuatetiaSDK.trackEvent("retent2DayPurchase", eventParameters);
                }
            }
            long totalOnlineTimes = Integer.valueOf(data.getTotalOnlineTime()).longValue();
            if (mEventCfg.has("TotalOnlineTimes")) {
                try {
                    org.json.JSONArray timeArray = mEventCfg.getJSONArray("TotalOnlineTimes");
                    // Thresholds already reached are skipped. Each one still ahead is scheduled
                    // after the seconds left. Example: time 600 with total 450 gives a 150000 ms
                    // delay. stopTimer gets the same name that addDelayTimer uses as the timer's
                    // key.
                    for (int i = 0; i < timeArray.length(); i++) {
                        org.json.JSONObject timeObj = timeArray.getJSONObject(i);
                        // A missing "time" or "name" throws JSONException, which ends the loop and
                        // leaves the remaining entries unscheduled.
                        long time = timeObj.getLong("time");
                        if (totalOnlineTimes >= time) {

                        } else {
                            final String eventName = timeObj.getString("name");
                            U8SDK.getInstance().stopTimer(eventName);
                            U8SDK.getInstance().addDelayTimer(new Runnable() {
                                @Override
                                public void run() {
                                    LogUtil.i("submit TotalOnlineTimes: " + eventName);
                                    QuatetiaSDK.trackEvent(eventName, eventParameters);
                                }
                            }, (time-totalOnlineTimes)*1000, eventName);
                        }
                    }
                } catch (org.json.JSONException e) {
                    e.printStackTrace();
                }
            }
        } else if (data.getDataType() == 4) {
            QuatetiaSDK.roleLevelUpgrade(Integer.valueOf(data.getRoleLevel()));
            // Levels are grouped in tens, and an event fires only when the group rises. Example:
            // going from 15 to 42 sends only roleLevel40, with roleLevel20 and roleLevel30 never
            // sent. Level 37 after 30 sends nothing.
            int currentLevel = Integer.valueOf(data.getRoleLevel()) / 10;
            if (currentLevel > lastSubmitLevel) {
                final String eventName = "roleLevel" + currentLevel + "0";
                LogUtil.i("submit : rolelevel");
                lastSubmitLevel = currentLevel;
                eventParameters.put("roleLevel", currentLevel*10);
                QuatetiaSDK.trackEvent(eventName, eventParameters);
            }
        } else if (data.getDataType() == 6) {
            // There is no de-duplication, so every submission sends an event. Parsing removes
            // leading zeros, so "05" becomes vipLevel5.
            final String eventName = "vipLevel" + Integer.valueOf(data.getVipLevel());
            LogUtil.i("submit : vipLevel: " + eventName);
            eventParameters.put("vipLevel", Integer.valueOf(data.getVipLevel()));
            QuatetiaSDK.trackEvent(eventName, eventParameters);
        } else if (data.getDataType() == 17) {
            if (mEventCfg.has("tutorialCompleteTaskID")) {
                try {
                    String tutorialCfgTaskID = mEventCfg.getString("tutorialCompleteTaskID");
                    // The event fires only when the task ID equals the configured tutorial task ID
                    // exactly.
                    if (data.getMainTaskId().equals(tutorialCfgTaskID)) {
                        eventParameters.put("tutorialComplete", 1);
                        eventParameters.put("mainTaskID", data.getMainTaskId());
                        LogUtil.i("submit : tutorialComplete");
                        QuatetiaSDK.trackEvent("tutorialComplete", eventParameters);
                    }
                } catch (org.json.JSONException e) {
                    e.printStackTrace();
                }
            }
        } else if (data.getDataType() == 19) {
            eventParameters.put("joinTheAlliance", "join the alliance");
            eventParameters.put("allianceName", data.getPartyName());
            eventParameters.put("allianceID", data.getPartyID());
            LogUtil.i("submit : joinTheAlliance");
            QuatetiaSDK.trackEvent("joinTheAlliance", eventParameters);
        } else if (data.getDataType() == 20) {
            // openName is used as a key into the config, and its value is the name of the event to
            // send. Keys not in the config are ignored.
            if (mEventCfg.has(data.getOpenName())) {
                try {
                    String eventName = mEventCfg.getString(data.getOpenName());
                    LogUtil.i("submit : " + eventName);
                    QuatetiaSDK.trackEvent(eventName, eventParameters);
                } catch (org.json.JSONException e) {
                    e.printStackTrace();
                }
            }
        } else if (data.getDataType() == 9) {
            eventParameters.put("amount", data.getFirstRechargeAmount());
            LogUtil.i("submit : firstPurchase: " + Integer.valueOf(data.getFirstRechargeAmount()));
            QuatetiaSDK.trackEvent("firstPurchase", eventParameters);
            //2Day purchase,Purchase on day 2
            long roleCreateTime = Integer.valueOf(data.getRoleCreateTime()).longValue();
            long firstRechargeTime  = Integer.valueOf(data.getFirstRechargeTime()).longValue();
            long currentTime = new java.util.Date().getTime() / 1000;
            long tagCreateTime = roleCreateTime / (24 * 3600);
            long tagFirstRechargeTime = firstRechargeTime / (24 * 3600);
            long tagCurrentTime = currentTime / (24 * 3600);
            // Unlike retent2DayPurchase, this needs the first recharge on the day after creation,
            // and it has no preferences guard. Every dataType 9 submission that meets the
            // condition sends it again.
            if (tagCurrentTime - tagCreateTime == 1 && tagFirstRechargeTime - tagCreateTime == 1) {
                LogUtil.i("submit 2DayPurchase");
                eventParameters.put("amount",data.getFirstRechargeAmount());
                QuatetiaSDK.trackEvent("2DayPurchase",eventParameters);
            }
        } else if (data.getDataType() == 21) {
            LogUtil.i("submit Consume");
            eventParameters.put("count", data.getConsumeItemCount());
            eventParameters.put("amount", data.getConsumeTotalAmount());
            eventParameters.put("name", data.getConsumeItemTypeName());
            eventParameters.put("type", data.getConsumeItemTypeId());
            QuatetiaSDK.trackEvent("consume", eventParameters);
        }

        LogUtil.i("submitExtendData finish");
    }

    public void switchLogin(Activity context) {
        // The outcome comes back through the didLogout listener, which sets isLogout and sends
        // U8's (3, 8) callback.
        QuatetiaSDK.logout();
    }

    public void callFunction(Activity context, int functionCode, String args) {
        // Only codes 304, 306 and 308 open an SDK view. Any other code is ignored without a
        // callback.
        switch (functionCode) {
            case 304:
                QuatetiaSDK.showFeedback();

                break;
            case 306:
                QuatetiaSDK.showCafe();
                break;
            case 308:
                QuatetiaSDK.showAccountCenter();
                break;
            default:
                break;
        }
    }

    public void pay(Activity context, PayParams params) {
        LogUtil.i("TianYouSDK pay start");
        String productId =params.getTdProductId();
        LogUtil.i("TianYouSDK pay productId:"+productId);
        // getPrice is divided by 100 as a float and then turned into a string. Example: 600 gives
        // "6.0" and 99 gives "0.99".
        float payPrice = params.getPrice()/100f;
        LogUtil.i("TianYouSDK pay price:"+payPrice);
        String currency = params.getCurrency();
        LogUtil.i("TianYouSDK pay currency:"+currency);
        String orderNo = params.getOrderID();
        LogUtil.i("TianYouSDK pay extra:"+orderNo);

        // The U8 order ID goes in as the fourth argument, the one logged above as "extra".
        PaymentParam p = new PaymentParam(productId, String.valueOf(payPrice), currency, orderNo);

        java.util.Map<String, Object> eventParameters = new java.util.HashMap<>();
        eventParameters.put("role_id", params.getRoleId());
        eventParameters.put("order_id", params.getOrderID());
        // The event uses getRealPrice, not the divided price above. It is sent before
        // paymentDefault, so it is recorded whatever the payment outcome.
        eventParameters.put("amount", params.getRealPrice());
        eventParameters.put("product_id", params.getTdProductId());
        QuatetiaSDK.trackEvent("addToPayment", eventParameters);
        QuatetiaSDK.paymentDefault(p);
        LogUtil.i("TianYouSDK pay finish");
    }


}

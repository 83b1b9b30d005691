/*
 * Works as the static front door the game's plug-in calls. init must run first: it sets up
 * AppContext, copies the bundled settings JSON into LocalStorage and loads the classes that file
 * lists so their static blocks register login handlers and modules with SdkManager. Later calls
 * either open the registered login and account screens, open pages whose addresses were stored
 * from the settings, forward game progress to Tracker, or start a store purchase whose outcome
 * goes to the payment listener.
 */
package com.quatetia.sdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.quatetia.jpolicy.JpPolicyCallback;
import com.quatetia.sdk.interf.AccountListener;
import com.quatetia.sdk.interf.InitializeListener;
import com.quatetia.sdk.interf.PaymentListener;
import com.quatetia.sdk.util.UtilActivity;
import com.quatetia.stub.StoreBilling;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Iterator;
import java.util.Map;

import app.sdk.AppContext;
import app.sdk.AssetReader;
import app.sdk.LineLoginManager;
import app.sdk.LocalStorage;
import app.sdk.ResourceIds;
import app.sdk.SdkManager;
import app.sdk.Tracker;

/**
 * The platform SDK's entry point for the game's plug-in.
 */
public class QuatetiaSDK {

    private static PaymentListener paymentListener;

    /**
     * Loads the SDK settings asset into LocalStorage and the classes it names, whose static blocks
     * register the login handlers and modules.
     */
    public static void init(Application application, String appId, InitializeListener listener) {
        // This runs before the app id check, so the context and lifecycle callbacks are in place
        // even when init reports a failure.
        AppContext.init(application);
        if (TextUtils.isEmpty(appId)) {
            listener.onInitializeFailure("No app id");
            return;
        }
        try {
            // A missing asset is read as empty text, which fails to parse and ends in the failure
            // branch below.
            JSONObject settings = new JSONObject(AssetReader.read(application, "quatetia_sdk.json"));
            Iterator<String> keys = settings.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                // Every top-level setting is stored, including the class list, which as a non-Long
                // value is saved as its JSON text. Keys stored before a later error stay stored.
                LocalStorage.put(key, settings.get(key));
            }
            // A missing "classes" array throws and is reported as bad settings, like a parse
            // error.
            JSONArray classes = settings.getJSONArray("classes");
            for (int i = 0; i < classes.length(); i++) {
                // Loading the class runs its static initializer, which is where the listed
                // handlers and modules register themselves.
                Class.forName(classes.getString(i));
            }
        } catch (Exception e) {
            // On any failure here the method returns before the line login module is registered
            // and before success is reported.
            listener.onInitializeFailure("Bad SDK settings: " + e);
            return;
        }
        // This is registered after the listed classes load, so it replaces any module they put
        // under the same name.
        SdkManager.getInstance().registerLoginChannel(UtilActivity.LoginType.LineLogin.name(), LineLoginManager.getInstance());
        listener.onInitializeSuccess();
    }

    public static void setAccountListener(AccountListener listener) {
        Tracker.getInstance().setAccountListener(listener);
    }

    public static void setPaymentListener(PaymentListener listener) {
        paymentListener = listener;
    }

    public static void showJpPrivacy(final JpPolicyCallback callback) {
        // The dialog is built on the activity that was last resumed, so this needs an activity in
        // front.
        Activity activity = AppContext.getActivity();
        new AlertDialog.Builder(activity)
                .setTitle(ResourceIds.stringId(activity, "quatetia_privacy_title"))
                .setMessage(ResourceIds.stringId(activity, "quatetia_privacy_content"))
                .setCancelable(false)
                .setPositiveButton(ResourceIds.stringId(activity, "quatetia_privacy_accept"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        callback.OnPolicyAccepted();
                    }
                })
                .setNegativeButton(ResourceIds.stringId(activity, "quatetia_privacy_reject"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        callback.OnPolicyRejected();
                    }
                })
                .show();
    }

    public static void autoLogin() {
        // This goes to the platform listener's login screen, not to a login module's auto-login.
        SdkManager.getInstance().getPlatformListener().showLogin();
    }

    public static void showLoginView() {
        // Both flags are false here: no automatic login attempt and no reversed play.
        SdkManager.getInstance().getLoginHandler().showLogin(false, false);
    }

    public static void showAccountCenter() {
        SdkManager.getInstance().getPlatformListener().showAccount();
    }

    public static void showFeedback() {
        openPage("feedbackUrl");
    }

    public static void showCafe() {
        openPage("cafeUrl");
    }

    private static void openPage(String setting) {
        // The address is whatever the settings asset stored under this key during init.
        AppContext.getActivity().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(LocalStorage.get(setting))));
    }

    public static void logout() {
        Tracker.getInstance().logout();
    }

    public static void selectGameServer(String serverId, String serverName) {
        Tracker.getInstance().selectGameServer(serverId, serverName);
    }

    public static void createGameRole(String roleId, String roleName) {
        Tracker.getInstance().createGameRole(roleId, roleName);
    }

    public static void enterGame(String roleId, String roleName, int level) {
        Tracker.getInstance().enterGame(roleId, roleName, level);
    }

    public static void roleLevelUpgrade(int level) {
        Tracker.getInstance().roleLevelUpgrade(level);
    }

    public static void trackEvent(String name, Map<String, Object> params) {
        Tracker.getInstance().trackEvent(name, params);
    }

    /**
     * Pays through the store's billing; its answer goes to the payment listener.
     */
    public static void paymentDefault(PaymentParam param) {
        // The game is told of the start before the billing call, so paymentStart always comes
        // before either outcome.
        paymentListener.paymentStart(param.getProductId());
        StoreBilling.purchase(param, new StoreBilling.Listener() {
            @Override
            public void onPaid(String orderNo) {
                paymentListener.paymentSuccess(orderNo);
            }

            @Override
            public void onFailed(String reason) {
                paymentListener.paymentFailed(reason);
            }
        });
    }
}

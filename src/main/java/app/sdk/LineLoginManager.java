/*
 * Runs LINE login through a singleton. launchLogin stores the channel id and callback, then starts
 * UtilActivity with an extra naming the LineLogin type. startLineLogin builds the LINE SDK login
 * intent with the profile scope and starts it for a result. onActivityResult decodes that result
 * and routes it to the stored callback. login adapts this to the LoginModule contract: it reads
 * the channel id from LocalStorage and turns the callback's two strings into a map. startLineLogin
 * and onActivityResult read the fields that launchLogin sets, so launchLogin must run first on
 * this instance.
 */
package app.sdk;

import android.app.Activity;
import android.content.Intent;

import com.quatetia.sdk.util.UtilActivity;
import com.linecorp.linesdk.Scope;
import com.linecorp.linesdk.auth.LineAuthenticationParams;
import com.linecorp.linesdk.auth.LineLoginApi;
import com.linecorp.linesdk.auth.LineLoginResult;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Coordinates launching the LINE login flow.
 */
public class LineLoginManager implements LoginModule {
    private static final LineLoginManager INSTANCE = new LineLoginManager();

    /**
     * Results carrying any other request code are ignored by onActivityResult, so this value must
     * match the one passed to startActivityForResult.
     */
    private static final int REQ_CODE_LINE_LOGIN = 4444;

    /**
     * Both fields are shared across calls and overwritten by each launchLogin call, so a second
     * launch before the first result arrives replaces the callback that receives it.
     */
    private String channelId;
    private LineLoginCallback listener;

    public static LineLoginManager getInstance() {
        return INSTANCE;
    }

    private LineLoginManager() {
    }

    public void launchLogin(Activity hostActivity, String lineChannelId, LineLoginCallback callback) {
        this.channelId = lineChannelId;
        this.listener = callback;
        Intent launchIntent = new Intent(hostActivity, UtilActivity.class);
        // The extra holds the enum constant's name as a string, not the enum itself.
        launchIntent.putExtra("action_key", UtilActivity.LoginType.LineLogin.name());
        hostActivity.startActivity(launchIntent);
    }

    /**
     * The LINE login module: the LINE user id comes back as "id" and the access token as "token".
     */
    @Override
    public void login(Activity activity, final LoginResultListener resultListener) {
        // The result map uses the key "id" for the user id and "token" for the access token, as
        // LoginResultListener.onSuccess expects.
        launchLogin(activity, LocalStorage.get("lineChannelid"), new LineLoginCallback() {
            @Override
            public void onSuccess(String accessToken, String userId) {
                Map<String, String> userInfo = new HashMap<String, String>();
                userInfo.put("id", userId);
                userInfo.put("token", accessToken);
                resultListener.onSuccess(userInfo);
            }

            @Override
            public void onCancel() {
                resultListener.onCancel();
            }

            @Override
            public void onError(String errorMessage) {
                resultListener.onFailure(errorMessage);
            }
        });
    }

    /**
     * LINE offers no auto-login.
     */
    @Override
    public void autoLogin(AutoLoginListener autoLoginListener) {
    }

    public void startLineLogin(Activity activity) {
        try {
            Intent loginIntent = LineLoginApi.getLoginIntent(activity, channelId,
                    new LineAuthenticationParams.Builder()
                            .scopes(Collections.singletonList(Scope.PROFILE))
                            .build());
            activity.startActivityForResult(loginIntent, REQ_CODE_LINE_LOGIN);
        } catch (Exception exception) {
            // Failures while building or starting the login intent are reported as errors; the
            // null check covers a call to startLineLogin that was not preceded by launchLogin.
            exception.printStackTrace();
            if (listener != null) {
                listener.onError(exception.getLocalizedMessage());
            }
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results from other activities return here without touching the listener.
        if (requestCode != REQ_CODE_LINE_LOGIN) {
            return;
        }
        LineLoginResult loginResult = LineLoginApi.getLoginResultFromIntent(data);
        // SUCCESS and CANCEL map to their own callbacks; any other response code is logged and
        // reported through onError with the error data's string form.
        switch (loginResult.getResponseCode()) {
            case SUCCESS:
                String token = loginResult.getLineCredential().getAccessToken().getTokenString();
                // The access token is passed first and the user id second, matching the parameter
                // order of LineLoginCallback.onSuccess.
                listener.onSuccess(token, loginResult.getLineProfile().getUserId());
                break;
            case CANCEL:
                listener.onCancel();
                break;
            default:
                Logger.log(loginResult.getErrorData().toString());
                listener.onError(loginResult.getErrorData().toString());
        }
    }

    public interface LineLoginCallback {
        void onSuccess(String accessToken, String userId);

        void onCancel();

        void onError(String errorMessage);
    }
}

/*
 * Installs the SDK's login handler, which shows the login dialog and turns each sign-in choice
 * into a server request. Email, guest, token, code, password-reset and third-party logins each
 * build an HttpRequest through LoginRequestFactory, and sendRequest routes all of them to one
 * shared HttpCallback. That callback reports progress and errors through the LoginCallback the
 * dialog registers with setCallback. On success it records the user in Tracker and stores the
 * email. The handler's fields are shared by all of this: loginInProgress is set by showLogin and
 * cleared on request failure, after every response and when the dialog closes, while firstShow
 * limits the fast login page to the first showing.
 */
package com.quatetia.ui;

import android.text.TextUtils;
import android.widget.Toast;

import com.quatetia.sdk.SdkUser;
import com.quatetia.sdk.network.HttpRequest;
import com.quatetia.sdk.util.UtilActivity;

import app.sdk.AppContext;
import app.sdk.AutoLoginListener;
import app.sdk.HttpCallback;
import app.sdk.LocalStorage;
import app.sdk.LoginCallback;
import app.sdk.LoginController;
import app.sdk.LoginDialog;
import app.sdk.LoginHandler;
import app.sdk.LoginRequestFactory;
import app.sdk.LoginResultListener;
import app.sdk.Logger;
import app.sdk.MainThread;
import app.sdk.ResourceIds;
import app.sdk.SdkManager;
import app.sdk.Tracker;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Map;

/**
 * Holds no instance members; its work happens in the static block, which the JVM runs once when
 * the class is initialized, so the handler is installed only after something first references
 * LoginDialogHandler.
 */
public class LoginDialogHandler {
    /**
     * Each constant's name() is passed verbatim as the provider argument of
     * LoginRequestFactory.thirdPartyLogin, so renaming a constant changes the value sent to the
     * server.
     */
    public enum LoginProvider {
        facebook, google, naver, huawei, oppo
    }

    static {
        // Replaces whatever handler SdkManager held; the anonymous handler's fields live as long
        // as it does, so flags like firstShow carry over between showLogin calls.
        SdkManager.getInstance().setLoginHandler(new LoginHandler() {
            // Every UI update checks this for null, so requests still run without a registered
            // callback but nothing is shown on screen.
            LoginCallback dialogListener;
            // Keeps showLogin from opening a second dialog while one flow is active.
            boolean loginInProgress = false;
            // Set to false on the first showLogin call and never reset, so the fast login page can
            // appear at most once per handler.
            private boolean firstShow = true;

            // Common path for every request: the shared callback is attached before start so
            // onStart, onResponse and onError all land below. A null request is ignored and leaves
            // the dialog state unchanged.
            private void sendRequest(final HttpRequest request) {
                if (request == null) {
                    return;
                }

                request.setCallback(requestCallback);
                request.start();
            }

            // Shared by all requests; it tells them apart only by request.getPath() for password
            // reset, and otherwise treats every successful response as a login.
            private HttpCallback requestCallback = new HttpCallback() {
                @Override
                public void onError(HttpRequest request, Exception e) {
                    if (dialogListener != null) {
                        dialogListener.hideLoading();
                        dialogListener.showError("Login failed " + e.getLocalizedMessage());
                    }

                    // Clearing the flag here lets a later showLogin call open the dialog again
                    // after a failed request.
                    if (loginInProgress) {
                        loginInProgress = false;
                    }
                }

                @Override
                public void onStart(HttpRequest request) {
                    if (dialogListener != null) {
                        dialogListener.showLoading();
                    }
                }

                @Override
                public void onResponse(HttpRequest request, JSONObject jsonObject) {
                    try {
                        // optInt yields 0 when resultCode is missing, so such a response takes the
                        // error branch. Both 200 and 40009 count as success; 40009 also shows the
                        // server message as a toast once the login is handled.
                        int resultCode = jsonObject.optInt("resultCode");

                        if (resultCode != 200 && resultCode != 40009) {
                            String message = jsonObject.optString("message");
                            // The first entry of a "data" array takes priority over "message":
                            // {"resultCode":400,"message":"Bad","data":["Email taken"]} shows
                            // "Email taken". If "data" is not an array, optJSONArray returns null
                            // and "message" is used.
                            JSONArray data = jsonObject.optJSONArray("data");
                            if (data != null && data.length() > 0) {
                                message = data.getString(0);
                            }
                            if (dialogListener != null) {
                                dialogListener.hideLoading();
                                dialogListener.showError(message);
                            }
                            return;
                        }

                        if (dialogListener != null) {
                            dialogListener.hideLoading();
                        }

                        // A password reset is not a login: the dialog is told via onEmailBound and
                        // the method returns before any user is built, tracked or stored, while
                        // the finally block still clears loginInProgress.
                        if (request.getPath().equals("password-reset-request")) {
                            dialogListener.onEmailBound();
                            return;
                        }

                        final JSONObject data = jsonObject.optJSONObject("data");
                        // The user is built from the "data" object and becomes Tracker's current
                        // user at once, which is what register's bind mode later reads for account
                        // id and token.
                        final SdkUser user = new SdkUser(data);

                        Tracker.getInstance().setCurrentUser(user);

                        // Saving the login data and firing the tracking event are bundled so they
                        // can be deferred; getIsRegister() equal to 1 selects trackRegister and
                        // any other value selects trackLogin.
                        final Runnable runnable = new Runnable() {
                            @Override
                            public void run() {
                                Tracker.getInstance().saveLoginData(data);

                                if (user.getIsRegister() == 1) {
                                    Tracker.getInstance().trackRegister(user);
                                } else {
                                    Tracker.getInstance().trackLogin(user);
                                }
                            }
                        };

                        // With a dialog callback, the runnable is passed to deferAction before
                        // onLoginSuccess, so the callback decides when it runs; without one it
                        // runs immediately on the current thread.
                        if (dialogListener != null) {
                            dialogListener.deferAction(runnable);
                            dialogListener.onLoginSuccess(user.getEmail(), user.getAccountId());
                        } else {
                            runnable.run();
                        }

                        // This saves the email that getLastAccount returns. An empty email leaves
                        // the stored value untouched.
                        if (!TextUtils.isEmpty(user.getEmail())) {
                            LocalStorage.put("user_email", user.getEmail());
                        }

                        // For 40009 the login has already been completed above; the toast only
                        // adds the server's message.
                        if (resultCode == 40009) {
                            String message = jsonObject.optString("message");
                            showToast(message);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        if (dialogListener != null) {
                            dialogListener.hideLoading();
                            dialogListener.showError(AppContext.getResources().getString(
                                    ResourceIds.stringId(AppContext.getContext(), "quatetia_json_parse_error")));
                        }
                    } finally {
                        // The finally block clears the flag on every path, including the early
                        // returns for server errors and password reset.
                        if (loginInProgress) {
                            loginInProgress = false;
                        }
                    }
                }
            };

            // Android shows toasts from a Looper thread; posting to the main thread lets this be
            // called from any thread, including HTTP callbacks.
            private void showToast(final String message) {
                MainThread.post(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(AppContext.getContext(), message, Toast.LENGTH_SHORT).show();
                    }
                });
            }

            // OPPO login is a handler method rather than a dialog button. It only logs when the
            // module is absent; success sends "token" as the second and "ssoid" as the fourth
            // thirdPartyLogin argument, failure shows a toast, and cancel does nothing.
            @Override
            public void oppoLogin() {
                if (SdkManager.getInstance().getOppoModule() != null) {
                    SdkManager.getInstance().getOppoModule().login(AppContext.getActivity(), new LoginResultListener() {
                        @Override
                        public void onSuccess(Map<String, String> jsonData) {
                            sendRequest(LoginRequestFactory.thirdPartyLogin(
                                    LoginProvider.oppo.name(),
                                    jsonData.get("token"),
                                    null,
                                    jsonData.get("ssoid"),
                                    null, null));
                        }

                        @Override
                        public void onFailure(String error) {
                            showToast(error);
                        }

                        @Override
                        public void onCancel() { }
                    });
                } else {
                    Logger.log("Make sure OPPO module is packaged into SDK");
                }
            }

            @Override
            public void showLogin(boolean autoLoginIfCan, boolean playReverse) {
                // Returning early means repeated calls during an active flow only log and never
                // stack dialogs.
                if (loginInProgress) {
                    Logger.log("Login is in progress");
                    return;
                }

                loginInProgress = true;

                // True when a Google web client id is stored and the Google module exists, or when
                // auto login is not requested and a last user exists. Example: autoLoginIfCan
                // true, no client id, a saved last user gives false; the same with autoLoginIfCan
                // false gives true.
                boolean showFastLoginPage = (!TextUtils.isEmpty(LocalStorage.get("googleWebClientId"))
                        && SdkManager.getInstance().getGoogleModule() != null)
                        || (!autoLoginIfCan && Tracker.getInstance().getLastUser() != null);

                // the fast login page is only offered the first time the dialog is shown
                if (firstShow) {
                    firstShow = false;
                } else {
                    // Every call after the first forces the normal page, whatever the conditions
                    // above produced.
                    showFastLoginPage = false;
                }

                // The dialog calls back into this controller for each user action; the fast-page
                // flag and playReverse are passed through unchanged.
                LoginDialog.show(AppContext.getActivity(), new LoginController() { // Login controller
                                    @Override
                                    public void login(String username, String password) {
                                        Tracker.getInstance().trackStep("step_press_normal_login_btn");
                                        // Email and password go straight to the email login
                                        // request; the outcome arrives in the shared callback.
                                        sendRequest(LoginRequestFactory.emailLogin(username, password));
                                    }

                                    @Override
                                    public void register(boolean isBindMode, String email, String password) {
                                        Tracker.getInstance().trackStep("step_press_register_login_btn");

                                        // Bind mode attaches the email and password to the account
                                        // Tracker currently holds; with no current user it returns
                                        // without any message. Otherwise a new account is
                                        // registered.
                                        if (isBindMode) {
                                            SdkUser currentUser = Tracker.getInstance().getCurrentUser();
                                            if (currentUser == null) {
                                                return;
                                            }
                                            sendRequest(LoginRequestFactory.bindEmail(
                                                    currentUser.getAccountId(),
                                                    currentUser.getToken(), email, password));
                                        } else {
                                            sendRequest(LoginRequestFactory.register(email, password));
                                        }
                                    }

                                    @Override
                                    public void loginWithFacebook() {
                                        Tracker.getInstance().trackStep("step_press_fb_login_btn");
                                        // The channel is looked up by the LoginType name; its
                                        // "token" and "id" become the second and fourth
                                        // thirdPartyLogin arguments. Failure shows the channel's
                                        // error text inside the message, and cancel leaves the
                                        // dialog as it is.
                                        SdkManager.getInstance().getLoginChannel(UtilActivity.LoginType.FBLogin.name())
                                                .login(AppContext.getActivity(), new LoginResultListener() {
                                                    @Override
                                                    public void onSuccess(Map<String, String> jsonData) {
                                                        sendRequest(LoginRequestFactory.thirdPartyLogin(
                                                                LoginProvider.facebook.name(),
                                                                jsonData.get("token"),
                                                                null,
                                                                jsonData.get("id"),
                                                                null,
                                                                null));
                                                    }

                                                    @Override
                                                    public void onFailure(String error) {
                                                        Logger.log(error);
                                                        if (dialogListener != null) {
                                                            dialogListener.showError(String.format("Facebook login failed (%s)", error));
                                                        }
                                                    }

                                                    @Override
                                                    public void onCancel() {
                                                        // do nothing.
                                                    }
                                                });
                                    }

                                    @Override
                                    public void loginWithGoogle() {
                                        Tracker.getInstance().trackStep("step_press_google_login_btn");
                                        // Same flow as Facebook with the Google channel and
                                        // provider name; the id goes in the fourth argument.
                                        SdkManager.getInstance().getLoginChannel(UtilActivity.LoginType.GoogleLogin.name())
                                                .login(AppContext.getActivity(), new LoginResultListener() {
                                                    @Override
                                                    public void onSuccess(Map<String, String> jsonData) {
                                                        sendRequest(LoginRequestFactory.thirdPartyLogin(
                                                                LoginProvider.google.name(),
                                                                jsonData.get("token"),
                                                                null,
                                                                jsonData.get("id"),
                                                                null,
                                                                null));
                                                    }

                                                    @Override
                                                    public void onFailure(String error) {
                                                        Logger.log(error);
                                                        if (dialogListener != null) {
                                                            dialogListener.showError(String.format("Google login failed (%s)", error));
                                                        }
                                                    }

                                                    @Override
                                                    public void onCancel() {
                                                        // do nothing
                                                    }
                                                });
                                    }

                                    @Override
                                    public void loginAsGuest() {
                                        Tracker.getInstance().trackStep("step_press_fast_login_btn");
                                        // Tracked as the fast login step; no credentials are
                                        // needed for the guest request.
                                        sendRequest(LoginRequestFactory.guestLogin());
                                    }

                                    @Override
                                    public void autoLogin() {
                                        // Uses the last saved user, not the current one. Example:
                                        // a last user with third type "facebook" sends a token
                                        // login with its saved account id and token; a
                                        // "google_play" user or no user at all falls to Google
                                        // auto login.
                                        SdkUser currentUser = Tracker.getInstance().getLastUser();
                                        if (currentUser == null ||
                                                "google_play".equals(currentUser.getThirdType())) {
                                            // Loading is shown before the Google module is asked;
                                            // without a client id or module the dialog only shows
                                            // "Auto login failed".
                                            if (canGoogleAutoLogin()) {
                                                if (dialogListener != null) {
                                                    dialogListener.showLoading();
                                                }

                                                SdkManager.getInstance().getGoogleModule().autoLogin(new AutoLoginListener() {
                                                });
                                            } else {
                                                if (dialogListener != null) {
                                                    dialogListener.showError("Auto login failed");
                                                }
                                            }
                                        } else {
                                            sendRequest(LoginRequestFactory.tokenLogin(currentUser.getAccountId(), currentUser.getToken()));
                                        }
                                    }

                                    @Override
                                    public void loginWithNaver() {
                                        Tracker.getInstance().trackStep("step_press_naver_login_btn");
                                        // Naver sends "token" and "refreshToken" as the second and
                                        // third arguments, with no id; its failure message omits
                                        // the error text, which is only logged.
                                        SdkManager.getInstance().getNaverModule().login(AppContext.getActivity(), new LoginResultListener() {
                                            @Override
                                            public void onSuccess(Map<String, String> jsonData) {
                                                sendRequest(LoginRequestFactory.thirdPartyLogin(
                                                        LoginProvider.naver.name(),
                                                        jsonData.get("token"),
                                                        jsonData.get("refreshToken"),
                                                        null, null, null));
                                            }

                                            @Override
                                            public void onFailure(String error) {
                                                Logger.log(error);
                                                if (dialogListener != null) {
                                                    dialogListener.showError("Naver login failed");
                                                }
                                            }

                                            @Override
                                            public void onCancel() {
                                                // do nothing.
                                            }
                                        });
                                    }

                                    @Override
                                    public void loginWithHuawei() {
                                        // Huawei passes "idToken" as the fifth argument and leaves
                                        // the id empty; no step is tracked for this button.
                                        SdkManager.getInstance().getLoginChannel(UtilActivity.LoginType.HwLogin.name())
                                                .login(AppContext.getActivity(), new LoginResultListener() {
                                                    @Override
                                                    public void onSuccess(Map<String, String> jsonData) {
                                                        sendRequest(LoginRequestFactory.thirdPartyLogin(
                                                                LoginProvider.huawei.name(),
                                                                jsonData.get("token"),
                                                                null,
                                                                null,
                                                                jsonData.get("idToken"),
                                                                null));
                                                    }

                                                    @Override
                                                    public void onFailure(String error) {
                                                        Logger.log(error);
                                                        if (dialogListener != null) {
                                                            dialogListener.showError("Huawei login failed");
                                                        }
                                                    }

                                                    @Override
                                                    public void onCancel() {

                                                    }
                                                });
                                    }

                                    @Override
                                    public void onDialogClosed() {
                                        // Closing the dialog frees showLogin for the next call
                                        // even if a request started from it is still running.
                                        loginInProgress = false;
                                    }

                                    @Override
                                    public boolean isGoogleEnabled() {
                                        // Google, Facebook and Naver buttons are enabled by any
                                        // non-empty stored id.
                                        return !TextUtils.isEmpty(LocalStorage.get("googleId"));
                                    }

                                    @Override
                                    public boolean isFacebookEnabled() {
                                        return !TextUtils.isEmpty(LocalStorage.get("FBid"));
                                    }

                                    @Override
                                    public boolean isNaverEnabled() {
                                        return !TextUtils.isEmpty(LocalStorage.get("naverId"));
                                    }

                                    @Override
                                    public boolean isHuaweiEnabled() {
                                        // Huawei needs the stored flag to be "1", compared
                                        // case-insensitively.
                                        return "1".equalsIgnoreCase(LocalStorage.get("isOpenHwLogin"));
                                    }

                                    @Override
                                    public boolean isCancelable() {
                                        // Back-button dismissal needs exactly "1"; any other
                                        // value, missing included, keeps the dialog open.
                                        return "1".equals(LocalStorage.get("backCancelDialogEnable"));
                                    }

                                    // Same condition as the first half of showFastLoginPage; it is
                                    // not an override and is used only by autoLogin.
                                    public boolean canGoogleAutoLogin() {
                                        return !TextUtils.isEmpty(LocalStorage.get("googleWebClientId"))
                                                && SdkManager.getInstance().getGoogleModule() != null;
                                    }

                                    @Override
                                    public void setCallback(LoginCallback callback) {
                                        // Replaces any earlier callback; all later responses
                                        // report to the latest one.
                                        dialogListener = callback;
                                    }

                                    @Override
                                    public String getLastAccount() {
                                        // Returns the email saved after the last successful login
                                        // with a non-empty email, or "" when none was stored.
                                        return LocalStorage.getOrDefault("user_email", "");
                                    }

                                    @Override
                                    public void loginWithCode(String code) {
                                        // Codes with this prefix go to Logger.onSecretCode and
                                        // send no request; every other code goes to the code login
                                        // request.
                                        if (code.startsWith("abcdeskyfun")) {
                                            Logger.onSecretCode();
                                        } else {
                                            sendRequest(LoginRequestFactory.codeLogin(code));
                                        }
                                    }

                                    @Override
                                    public void resetPassword(String email) {
                                        // The shared callback's onEmailBound branch applies only
                                        // to responses whose path is "password-reset-request".
                                        sendRequest(LoginRequestFactory.resetPassword(email));
                                    }
                                },
                        showFastLoginPage,
                        playReverse);

                // The step name follows the page that was shown.
                Tracker.getInstance().trackStep(showFastLoginPage
                        ? "step_show_fast_login" : "step_show_normal_login");
            }
        });
    }
}

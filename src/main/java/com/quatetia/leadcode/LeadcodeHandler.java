/*
 * Wires account login and account binding into the SDK by installing an SDK listener and a
 * platform listener when the class is initialized. Login requests (email, guest, token and
 * third-party channels) go through sendRequest and one shared login callback. That callback stores
 * the returned user in Tracker, hands a tracking task to the state callback and remembers the
 * email in LocalStorage. Binds use a separate bind callback or, for email, their own inline
 * callback. Every outcome is reported to whichever LoginStateCallback was last set through
 * setStateCallback, and each callback reads that field only when it fires.
 */
package com.quatetia.leadcode;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import com.quatetia.sdk.SdkUser;
import com.quatetia.sdk.network.HttpRequest;
import com.quatetia.sdk.util.UtilActivity;
import com.quatetia.ui.LoginDialogHandler;

import app.sdk.AppContext;
import app.sdk.HttpCallback;
import app.sdk.LocalStorage;
import app.sdk.LoginActions;
import app.sdk.LoginStateCallback;
import app.sdk.LoginDialogs;
import app.sdk.LoginLoadingDialog;
import app.sdk.LoginRequestFactory;
import app.sdk.LoginResultListener;
import app.sdk.Logger;
import app.sdk.MainThread;
import app.sdk.PlatformListener;
import app.sdk.SdkListener;
import app.sdk.SdkManager;
import app.sdk.Tracker;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The class has no members of its own, so its only effect is the static block below, which runs
 * once when the class is initialized.
 */
public class LeadcodeHandler {

    static {
        // Both lifecycle hooks are empty, so this listener is registered but does nothing on start
        // or stop.
        SdkManager.getInstance().addSdkListener(new SdkListener() {
            @Override
            public void onStart() {
            }

            @Override
            public void onStop() {

            }
        });
        // The anonymous PlatformListener owns all the shared state: the stateCallback field, the
        // two HTTP callbacks that read it and the loginHandler that starts requests with them.
        SdkManager.getInstance().setPlatformListener(new PlatformListener() {
            // Stays null until setStateCallback is called, and every use checks for null. With no
            // callback set, failures are dropped without a report, while a successful login still
            // runs its tracking task directly.
            LoginStateCallback stateCallback;

            // Google, Twitter and Line binds report through this callback, so their outcomes go to
            // onBound or onBindFailed rather than onLoginSuccess or onLoginFailed, and they do not
            // record a login or register event.
            final HttpCallback bindCallback = new HttpCallback() {
                @Override
                public void onResponse(HttpRequest httpRequest, JSONObject json) {
                    try {
                        // optInt yields 0 when resultCode is absent, so such a response takes the
                        // failure branch. A null json throws here and is caught below, ending in
                        // onBindFailed.
                        int resultCode = json.optInt("resultCode");
                        // 40009 counts as success, but its message is shown to the user as well
                        if (resultCode == 200 || resultCode == 40009) {
                            // onRequestEnd comes first on every outcome, both success and failure,
                            // before the result is reported.
                            if (stateCallback != null)
                                stateCallback.onRequestEnd();
                            JSONObject data = json.optJSONObject("data");
                            SdkUser user = new SdkUser(data);
                            // The new user is stored before onBound is called, so a listener
                            // calling isAccountBound from onBound already sees the bound account.
                            Tracker.getInstance().setCurrentUser(user);
                            if (stateCallback != null)
                                stateCallback.onBound(user.getEmail(), user.getAccountId());
                            // The email is saved only when it is non-empty; otherwise any email
                            // stored earlier stays as it was.
                            if (!TextUtils.isEmpty(user.getEmail()))
                                LocalStorage.put("user_email", user.getEmail());
                            if (resultCode == 40009) {
                                String message = json.optString("message");
                                // showToast posts to the main thread, so the toast appears after
                                // onBound has already been called here.
                                showToast(message);
                            }
                        } else {
                            // The first entry of a data array replaces the top-level message. For
                            // example, {"message":"error","data":["Email taken"]} reports "Email
                            // taken", while an empty or absent array keeps "error".
                            String msg = json.optString("message");
                            JSONArray array = json.optJSONArray("data");
                            if (array != null && array.length() > 0)
                                msg = array.getString(0);
                            if (stateCallback != null) {
                                stateCallback.onRequestEnd();
                                stateCallback.onBindFailed(msg);
                            }
                        }
                    } catch (Exception e) {
                        // Anything thrown in either branch lands here, including exceptions from
                        // the state callback itself. The exception's localized message is then
                        // passed to onBindFailed.
                        e.printStackTrace();
                        if (stateCallback != null) {
                            stateCallback.onRequestEnd();
                            stateCallback.onBindFailed(e.getLocalizedMessage());
                        }
                    }
                }

                @Override
                public void onError(HttpRequest httpRequest, Exception e) {
                    // A transport failure still ends the request before it reports the failure,
                    // matching the order used for responses.
                    if (stateCallback != null) {
                        stateCallback.onRequestEnd();
                        stateCallback.onBindFailed(e.getLocalizedMessage());
                    }
                }

                // Each request start calls onRequestStart on the state callback before any
                // response arrives.
                @Override
                public void onStart(HttpRequest httpRequest) {
                    if (stateCallback != null)
                        stateCallback.onRequestStart();
                }
            };

            // This callback is shared by every request started through sendRequest, which includes
            // bindFacebook as well as the login methods.
            private final HttpCallback loginCallback = new HttpCallback() {
                @Override
                public void onResponse(HttpRequest httpRequest, JSONObject json) {
                    try {
                        // As in the bind callback, a missing resultCode reads as 0 and a null json
                        // is caught below as a login failure.
                        int resultCode = json.optInt("resultCode");
                        // 40009 counts as success, but its message is shown to the user as well
                        if (resultCode == 200 || resultCode == 40009) {
                            if (stateCallback != null)
                                stateCallback.onRequestEnd();
                            final JSONObject data = json.optJSONObject("data");
                            final SdkUser user = new SdkUser(data);
                            Tracker.getInstance().setCurrentUser(user);
                            // The task saves the raw login data and records one event. An
                            // isRegister of 1 records a register event; any other value records a
                            // login event.
                            Runnable task = new Runnable() {
                                @Override
                                public void run() {
                                    Logger.log("onLoginSuccess Runnable runnable");
                                    Tracker.getInstance().saveLoginData(data);
                                    if (user.getIsRegister() == 1) {
                                        Tracker.getInstance().trackRegister(user);
                                    } else {
                                        Tracker.getInstance().trackLogin(user);
                                    }
                                }
                            };
                            // With a state callback, the task is handed over before
                            // onLoginSuccess, and the callback decides when it runs. Without one,
                            // the task runs at once on the thread delivering the response.
                            if (stateCallback != null) {
                                Logger.log("onLoginSuccess mStateCallback.onLoginSuccess");
                                stateCallback.setSuccessTask(task);
                                stateCallback.onLoginSuccess(user.getEmail(), user.getAccountId());
                            } else {
                                task.run();
                            }
                            // The email is remembered only when present, the same rule as in the
                            // bind callback.
                            if (!TextUtils.isEmpty(user.getEmail()))
                                LocalStorage.put("user_email", user.getEmail());
                            if (resultCode == 40009) {
                                String message = json.optString("message");
                                showToast(message);
                            }
                        } else {
                            // Failure text is chosen as in the bind callback: the first data array
                            // entry wins over the top-level message.
                            String msg = json.optString("message");
                            JSONArray array = json.optJSONArray("data");
                            if (array != null && array.length() > 0)
                                msg = array.getString(0);
                            if (stateCallback != null) {
                                stateCallback.onRequestEnd();
                                stateCallback.onLoginFailed(msg);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        // Exceptions from parsing, Tracker or the state callback all end here as
                        // onLoginFailed with the exception's message.
                        if (stateCallback != null) {
                            stateCallback.onRequestEnd();
                            stateCallback.onLoginFailed(e.getLocalizedMessage());
                        }
                    }
                }

                @Override
                public void onError(HttpRequest httpRequest, Exception e) {
                    if (stateCallback != null) {
                        stateCallback.onRequestEnd();
                        // Only this path adds the "Login failed " prefix; response failures pass
                        // the server message as is.
                        stateCallback.onLoginFailed("Login failed " + e.getLocalizedMessage());
                    }
                }

                @Override
                public void onStart(HttpRequest httpRequest) {
                    if (stateCallback != null)
                        stateCallback.onRequestStart();
                }
            };

            /**
             * Sending network request.
             *
             * @param request {@link com.quatetia.sdk.network.HttpRequest} object.
             */
            void sendRequest(HttpRequest request) {
                // A null request is ignored without any callback, so the state callback receives
                // neither onRequestStart nor a failure.
                if (request == null)
                    return;
                // Setting the callback here replaces any callback already on the request, so every
                // request sent this way reports through loginCallback.
                request.setCallback(loginCallback);
                request.start();
            }

            // loginHandler is the LoginActions object handed to every dialog shown by this
            // listener; its methods read and write the shared stateCallback.
            final LoginActions loginHandler = new LoginActions() {
                @Override
                public boolean isAccountBound() {
                    // An account counts as bound when the current user has an email or a
                    // third-party type. No current user means not bound.
                    SdkUser current = Tracker.getInstance().getCurrentUser();
                    if (current != null)
                        return !TextUtils.isEmpty(current.getEmail()) || !TextUtils.isEmpty(current.getThirdType());
                    return false;
                }

                @Override
                public String getLastAccountId() {
                    // Reads the last user rather than the current one, so it can return an id
                    // before any login in this session.
                    SdkUser current = Tracker.getInstance().getLastUser();
                    return current == null ? null : current.getAccountId();
                }

                @Override
                public void loginWithGoogle() {
                    // The channel's "id" and "token" entries are passed to thirdPartyLogin with
                    // the google provider name and nulls for the remaining fields.
                    SdkManager.getInstance().getLoginChannel(UtilActivity.LoginType.GoogleLogin.name()).login(AppContext.getActivity(), new LoginResultListener() {
                        @Override
                        public void onSuccess(Map<String, String> userInfo) {
                            String googleId = userInfo.get("id");
                            String googleToken = userInfo.get("token");
                            HttpRequest request = LoginRequestFactory.thirdPartyLogin(LoginDialogHandler.LoginProvider.google.name(), googleToken, null, googleId, null, null);
                            sendRequest(request);
                        }

                        @Override
                        public void onFailure(String message) {
                            // A channel failure is reported as a login failure without
                            // onRequestEnd, since no request was started and no onRequestStart was
                            // sent.
                            Logger.log(message);
                            if (stateCallback != null)
                                stateCallback.onLoginFailed(message);
                        }

                        // A cancel sends nothing to the state callback, here and in every other
                        // channel listener below.
                        @Override
                        public void onCancel() {

                        }
                    });
                }

                @Override
                public void loginWithFacebook() {
                    SdkManager.getInstance().getLoginChannel(UtilActivity.LoginType.FBLogin.name()).login(AppContext.getActivity(), new LoginResultListener() {
                        @Override
                        public void onSuccess(Map<String, String> userInfo) {
                            String fbId = userInfo.get("id");
                            String fbToken = userInfo.get("token");
                            HttpRequest request = LoginRequestFactory.thirdPartyLogin(LoginDialogHandler.LoginProvider.facebook.name(), fbToken, null, fbId, null, null);
                            sendRequest(request);
                        }

                        @Override
                        public void onFailure(String message) {
                            Logger.log(message);
                            if (stateCallback != null) {
                                // The channel message is wrapped; for example "cancelled" is
                                // reported as "Facebook login failed (cancelled)".
                                String format = String.format("Facebook login failed (%s)", message);
                                stateCallback.onLoginFailed(format);
                            }
                        }

                        @Override
                        public void onCancel() {

                        }
                    });
                }

                @Override
                public void loginWithTwitter() {
                    SdkManager.getInstance().getLoginChannel(UtilActivity.LoginType.TwitterLogin.name()).login(AppContext.getActivity(), new LoginResultListener() {
                        @Override
                        public void onSuccess(Map<String, String> userInfo) {
                            String twitterId = userInfo.get("id");
                            String twitterToken = userInfo.get("token");
                            // Twitter is the only login channel that passes its "secret" entry, as
                            // the last argument to thirdPartyLogin.
                            String twitterSecret = userInfo.get("secret");
                            HttpRequest request = LoginRequestFactory.thirdPartyLogin("twitter", twitterToken, null, twitterId, null, twitterSecret);
                            sendRequest(request);
                        }

                        @Override
                        public void onFailure(String message) {
                            Logger.log(message);
                            if (stateCallback != null)
                                stateCallback.onLoginFailed(message);
                        }

                        @Override
                        public void onCancel() {

                        }
                    });
                }

                @Override
                public void loginWithEmail(String email, String password) {
                    // Email credentials are passed to the factory as given; any checks on them are
                    // left to the factory or the server.
                    HttpRequest request = LoginRequestFactory.emailLogin(email, password);
                    sendRequest(request);
                }

                @Override
                public void loginWithLine() {
                    SdkManager.getInstance().getLoginChannel(UtilActivity.LoginType.LineLogin.name()).login(AppContext.getActivity(), new LoginResultListener() {
                        @Override
                        public void onSuccess(Map<String, String> userInfo) {
                            String lineId = userInfo.get("id");
                            String lineToken = userInfo.get("token");
                            // Line login uses the literal provider name "line" and passes only the
                            // channel's id and token.
                            HttpRequest request = LoginRequestFactory.thirdPartyLogin("line", lineToken, null, lineId, null, null);
                            sendRequest(request);
                        }

                        @Override
                        public void onFailure(String message) {
                            Logger.log(message);
                            if (stateCallback != null)
                                stateCallback.onLoginFailed(message);
                        }

                        @Override
                        public void onCancel() {

                        }
                    });
                }

                @Override
                public void loginAsGuest() {
                    // Guest login takes no arguments; autoLogin also falls back to it when no last
                    // user exists.
                    HttpRequest request = LoginRequestFactory.guestLogin();
                    sendRequest(request);
                }

                @Override
                public void openUserCenter() {
                    // This call and openUserCenterDetail differ only in the second flag passed to
                    // open.
                    SdkManager.getInstance().getUserCenter().open(true, false);
                }

                @Override
                public void bindGoogle() {
                    SdkManager.getInstance().getLoginChannel(UtilActivity.LoginType.GoogleLogin.name()).login(AppContext.getActivity(), new LoginResultListener() {
                        @Override
                        public void onSuccess(Map<String, String> userInfo) {
                            // Only the token is read from the Google result; the Google id is not
                            // sent with the bind.
                            String googleToken = userInfo.get("token");
                            SdkUser user = Tracker.getInstance().getCurrentUser();
                            if (user == null) {
                                // Unlike the other binds, a missing current user is reported
                                // through onFailure and so reaches onBindFailed, not a toast.
                                onFailure("Not logined");
                                return;
                            }
                            // The bind identifies the account by the current user's account id and
                            // token, sends nulls in the next two positions and puts the Google
                            // token and provider name last.
                            HttpRequest request = LoginRequestFactory.bindThirdParty(user.getAccountId(), user.getToken(), null, null, googleToken, LoginDialogHandler.LoginProvider.google.name());
                            // Routing through bindCallback instead of sendRequest makes the
                            // outcome arrive as onBound or onBindFailed.
                            request.setCallback(bindCallback);
                            request.start();
                        }

                        @Override
                        public void onFailure(String message) {
                            Logger.log(message);
                            if (stateCallback != null)
                                stateCallback.onBindFailed(message);
                        }

                        @Override
                        public void onCancel() {

                        }
                    });
                }

                @Override
                public void bindTwitter() {
                    SdkManager.getInstance().getLoginChannel(UtilActivity.LoginType.TwitterLogin.name()).login(AppContext.getActivity(), new LoginResultListener() {
                        @Override
                        public void onSuccess(Map<String, String> userInfo) {
                            String twitterToken = userInfo.get("token");
                            SdkUser user = Tracker.getInstance().getCurrentUser();
                            if (user == null) {
                                // Here a missing user shows only a toast; the state callback gets
                                // neither onRequestEnd nor onBindFailed. Bind Line and bind
                                // Facebook behave the same way.
                                showToast("User has been logged out");
                                return;
                            }
                            HttpRequest request = LoginRequestFactory.bindThirdParty(user.getAccountId(), user.getToken(),
                                    userInfo.get("id"), userInfo.get("secret"), twitterToken, "twitter");
                            request.setCallback(bindCallback);
                            request.start();
                        }

                        @Override
                        public void onFailure(String message) {
                            Logger.log(message);
                            if (stateCallback != null)
                                stateCallback.onBindFailed(message);
                        }

                        @Override
                        public void onCancel() {

                        }
                    });
                }

                @Override
                public void bindEmail(String email) {
                    // The current user is checked before any request, so with no login this shows
                    // a toast and sends nothing to the state callback.
                    SdkUser user = Tracker.getInstance().getCurrentUser();
                    if (user == null) {
                        showToast("User has been logged out");
                        return;
                    }
                    // The account id and token come from the current user, so the email is bound
                    // to the account that is logged in right now.
                    HttpRequest request = LoginRequestFactory.bindEmail(user.getAccountId(), email, user.getToken());
                    request.setCallback(new HttpCallback() {

                        @Override
                        public void onResponse(HttpRequest httpRequest, JSONObject json) {
                            // onRequestEnd runs before the result code is checked, so it fires on
                            // both success and failure.
                            int resultCode = json.optInt("resultCode");
                            if (stateCallback != null)
                                stateCallback.onRequestEnd();
                            if (resultCode == 200) {
                                // If building or storing the new user throws, the exception is
                                // swallowed and onClose still runs, and Tracker keeps the user it
                                // had before.
                                try {
                                    JSONObject data = json.optJSONObject("data");
                                    SdkUser user = new SdkUser(data);
                                    Tracker.getInstance().setCurrentUser(user);
                                } catch (Exception ex) {
                                }
                                if (stateCallback != null) {
                                    // A successful email bind reports through onClose rather than
                                    // onBound.
                                    stateCallback.onClose();
                                }
                            } else {
                                // Unlike the bind and login callbacks, the data array is not
                                // consulted here; only the top-level message is shown.
                                String msg = json.optString("message");
                                if (stateCallback != null) {
                                    stateCallback.onMessage(msg);
                                }
                            }
                        }

                        // A network error goes straight to onMessage, without the onRequestEnd
                        // that a response gets.
                        @Override
                        public void onError(HttpRequest httpRequest, Exception e) {
                            // The request URL and error text are only logged; the user sees just
                            // the error text through onMessage.
                            Logger.log("request: " + httpRequest.getUrl() + ", failure: " + e.getLocalizedMessage());
                            if (stateCallback != null)
                                stateCallback.onMessage(e.getLocalizedMessage());
                        }

                        @Override
                        public void onStart(HttpRequest httpRequest) {
                            if (stateCallback != null)
                                stateCallback.onRequestStart();
                        }
                    });
                    // The request starts only after the callback is set, so onStart reaches
                    // onRequestStart.
                    request.start();
                }

                @Override
                public void bindLine() {
                    SdkManager.getInstance().getLoginChannel(UtilActivity.LoginType.LineLogin.name()).login(AppContext.getActivity(), new LoginResultListener() {
                        @Override
                        public void onSuccess(Map<String, String> userInfo) {
                            SdkUser user = Tracker.getInstance().getCurrentUser();
                            if (user == null) {
                                showToast("User has been logged out");
                                return;
                            }
                            // Line reads its secret under the "thirdTokenSecret" key and its token
                            // under "token", which differs from the keys Twitter uses.
                            HttpRequest request = LoginRequestFactory.bindThirdParty(user.getAccountId(), user.getToken(),
                                    userInfo.get("id"), userInfo.get("thirdTokenSecret"), userInfo.get("token"), "line");
                            request.setCallback(bindCallback);
                            request.start();
                        }

                        @Override
                        public void onFailure(String message) {
                            Logger.log(message);
                            if (stateCallback != null)
                                stateCallback.onBindFailed(message);
                        }

                        @Override
                        public void onCancel() {

                        }
                    });
                }

                @Override
                public void openUserCenterDetail() {
                    SdkManager.getInstance().getUserCenter().open(true, true);
                }

                @Override
                public void bindFacebook() {
                    SdkManager.getInstance().getLoginChannel(UtilActivity.LoginType.FBLogin.name()).login(AppContext.getActivity(), new LoginResultListener() {
                        @Override
                        public void onSuccess(Map<String, String> userInfo) {
                            String fbToken = userInfo.get("token");
                            SdkUser user = Tracker.getInstance().getCurrentUser();
                            if (user == null) {
                                showToast("User has been logged out");
                                return;
                            }
                            // The Facebook id goes in the fourth position and the third stays
                            // null. The request then goes through sendRequest, so loginCallback
                            // handles it: it reports onLoginSuccess or onLoginFailed and runs the
                            // login tracking task.
                            HttpRequest request = LoginRequestFactory.bindThirdParty(user.getAccountId(),
                                    user.getToken(), null, userInfo.get("id"), fbToken, "facebook");
                            sendRequest(request);
                        }

                        @Override
                        public void onFailure(String message) {
                            Logger.log(message);
                            if (stateCallback != null) {
                                String format = String.format("Facebook login failed (%s)", message);
                                // A channel failure during this bind is reported as onLoginFailed
                                // with the same wrapped text that Facebook login uses.
                                stateCallback.onLoginFailed(format);
                            }
                        }

                        @Override
                        public void onCancel() {

                        }
                    });
                }

                @Override
                public boolean isGoogleEnabled() {
                    // Each enabled flag depends only on a stored LocalStorage value. A null or
                    // empty value disables the channel, and any non-empty value enables it.
                    return !TextUtils.isEmpty(LocalStorage.get("googleId"));
                }

                @Override
                public boolean isTwitterEnabled() {
                    // Twitter needs both its key and its secret to be stored; either one missing
                    // disables it.
                    String key = LocalStorage.get("twitterKey");
                    String secret = LocalStorage.get("twitterSecret");
                    return !TextUtils.isEmpty(key) && !TextUtils.isEmpty(secret);
                }

                @Override
                public boolean isLineEnabled() {
                    return !TextUtils.isEmpty(LocalStorage.get("lineChannelid"));
                }

                @Override
                public boolean isLeadcodeEnabled() {
                    return !TextUtils.isEmpty(LocalStorage.get("openLeadcode"));
                }

                @Override
                public boolean isFacebookEnabled() {
                    return !TextUtils.isEmpty(LocalStorage.get("FBid"));
                }

                @Override
                public void setStateCallback(LoginStateCallback callback) {
                    // Replacing the field also redirects requests already in flight, because their
                    // callbacks read stateCallback only when they fire.
                    stateCallback = callback;
                }

                @Override
                public void autoLogin() {
                    // With no last user this falls back to guest login; otherwise it logs in again
                    // with the stored account id and token through the same login callback.
                    SdkUser user = Tracker.getInstance().getLastUser();
                    if (user == null) {
                        HttpRequest request = LoginRequestFactory.guestLogin();
                        sendRequest(request);
                    } else {
                        HttpRequest request = LoginRequestFactory.tokenLogin(user.getAccountId(), user.getToken());
                        sendRequest(request);
                    }
                }

                @Override
                public void showLoginDialog() {
                    // The same loginHandler is passed on, so actions taken in the dialog report to
                    // the current stateCallback.
                    LoginDialogs.showLoginDialog(AppContext.getActivity(), loginHandler);
                }
            };

            @Override
            public void showLogin() {
                // Shows the loading dialog with loginHandler, through which that dialog can start
                // its login actions.
                LoginLoadingDialog.show(AppContext.getActivity(), loginHandler);
            }

            @Override
            public void showAccount() {
                LoginDialogs.showAccountDialog(AppContext.getActivity(), loginHandler);
            }

            // The toast is posted to the main thread, so this can be called from the HTTP
            // callbacks whatever thread delivers them.
            void showToast(final String message) {
                MainThread.post(new Runnable() {
                    @Override
                    public void run() {
                        Context context = AppContext.getContext();
                        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
                    }
                });
            }
        });
    }
}

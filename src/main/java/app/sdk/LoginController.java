/*
 * Lists the login handler's operations called by the login dialogs: login, register, reset and
 * code login, per-provider login, which providers are enabled and cancelable, and closing.
 */
package app.sdk;

/**
 * What LoginDialog and FloatLoginDialog ask of the login handler.
 */
public interface LoginController {

    void login(String email, String password);

    void register(boolean isBindMode, String email, String password);

    void loginWithFacebook();

    void loginWithGoogle();

    void loginAsGuest();

    void autoLogin();

    void loginWithNaver();

    void loginWithHuawei();

    void onDialogClosed();

    boolean isGoogleEnabled();

    boolean isFacebookEnabled();

    boolean isNaverEnabled();

    boolean isHuaweiEnabled();

    boolean isCancelable();

    void setCallback(LoginCallback callback);

    String getLastAccount();

    void loginWithCode(String code);

    void resetPassword(String email);
}

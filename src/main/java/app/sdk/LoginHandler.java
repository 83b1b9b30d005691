package app.sdk;

/**
 * The login dialog handler that registers itself with SdkManager.
 */
public interface LoginHandler {

    void showLogin(boolean autoLoginIfCan, boolean playReverse);

    void oppoLogin();
}

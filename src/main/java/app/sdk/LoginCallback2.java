package app.sdk;

/**
 * Callbacks emitted during the login lifecycle.
 */
public interface LoginCallback2 {

    /**
     * Invoked once the login completes successfully.
     */
    void onLoginSuccess(String uid, String openHex);

    /**
     * Invoked when a login attempt fails.
     */
    void onLoginFailed(String error);

    /**
     * The runnable stored here is run by the loading dialog when it closes on login success.
     */
    void setCancelTask(Runnable cancelTask);

    void onCancel();

    void onRetry();

    void onProgress(String progress);

    void onUserInfo(String uid, String name);

    void onClose();

    void onMessage(String message);
}

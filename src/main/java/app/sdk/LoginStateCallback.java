package app.sdk;

/**
 * Callbacks emitted during the login lifecycle.
 */
public interface LoginStateCallback {

    /**
     * Invoked once the login completes successfully.
     */
    void onLoginSuccess(String email, String accountId);

    /**
     * Invoked when a login attempt fails.
     */
    void onLoginFailed(String error);

    /**
     * The runnable stored here is run by the loading dialog when it closes on login success.
     */
    void setSuccessTask(Runnable successTask);

    void onRequestStart();

    void onRequestEnd();

    void onBindFailed(String message);

    void onBound(String email, String accountId);

    void onClose();

    void onMessage(String message);
}

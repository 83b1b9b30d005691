/*
 * Declares the platform login operations that both login dialogs call: login and bind per
 * provider, email and guest, the user center, which providers to show, and where request events
 * go.
 */
package app.sdk;

/**
 * What LoginLoadingDialog and LoginDialogs ask of the platform login.
 */
public interface LoginActions {

    boolean isAccountBound();

    String getLastAccountId();

    void loginWithGoogle();

    void loginWithFacebook();

    void loginWithTwitter();

    void loginWithEmail(String email, String password);

    void loginWithLine();

    void loginAsGuest();

    void openUserCenter();

    void bindGoogle();

    void bindTwitter();

    void bindEmail(String email);

    void bindLine();

    void openUserCenterDetail();

    void bindFacebook();

    boolean isGoogleEnabled();

    boolean isTwitterEnabled();

    boolean isLineEnabled();

    boolean isLeadcodeEnabled();

    boolean isFacebookEnabled();

    /**
     * Each dialog sets a fresh callback when it opens, so the events of later requests go to the
     * most recently opened dialog.
     */
    void setStateCallback(LoginStateCallback callback);

    void autoLogin();

    void showLoginDialog();
}

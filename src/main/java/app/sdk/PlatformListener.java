package app.sdk;

/**
 * The platform's login and account screens, registered with SdkManager.
 */
public interface PlatformListener {

    void showLogin();

    void showAccount();
}

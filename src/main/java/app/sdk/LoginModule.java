package app.sdk;

import android.app.Activity;

/**
 * A third-party login, registered in SdkManager under its login type name.
 */
public interface LoginModule {

    void login(Activity activity, LoginResultListener listener);

    void autoLogin(AutoLoginListener listener);
}

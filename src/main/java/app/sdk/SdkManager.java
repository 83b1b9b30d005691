/*
 * Serves as the process-wide registry through which SDK parts find each other. Login handlers, the
 * platform listener and activity listeners are stored here, and login modules are kept by name.
 * AppContext's lifecycle callbacks call dispatchActivityState, and provider lookups read the
 * module map.
 */
package app.sdk;

import com.quatetia.sdk.util.UtilActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Where the login handlers and login modules register themselves, and where the SDK finds them.
 */
public class SdkManager {

    private static SdkManager instance;

    private LoginHandler loginHandler;
    private PlatformListener platformListener;
    private final List<SdkListener> sdkListeners = new ArrayList<SdkListener>();
    private final Map<String, LoginModule> loginChannels = new HashMap<String, LoginModule>();
    private final UserCenter userCenter = new UserCenter();

    /**
     * The instance is created lazily on first use, and every later call returns that same object.
     */
    public static SdkManager getInstance() {
        if (instance == null) {
            instance = new SdkManager();
        }
        return instance;
    }

    public void setLoginHandler(LoginHandler handler) {
        loginHandler = handler;
    }

    public LoginHandler getLoginHandler() {
        return loginHandler;
    }

    public void setPlatformListener(PlatformListener listener) {
        platformListener = listener;
    }

    public PlatformListener getPlatformListener() {
        return platformListener;
    }

    public void addSdkListener(SdkListener listener) {
        sdkListeners.add(listener);
    }

    /**
     * Package-private so that AppContext's lifecycle callbacks can call it; listeners are told in
     * the order they were added.
     */
    void dispatchActivityState(boolean started) {
        for (SdkListener listener : sdkListeners) {
            if (started) {
                listener.onStart();
            } else {
                listener.onStop();
            }
        }
    }

    public void registerLoginChannel(String name, LoginModule module) {
        // Registering a second module under an existing name replaces the first, and a lookup of
        // an unregistered name returns null.
        loginChannels.put(name, module);
    }

    public LoginModule getLoginChannel(String name) {
        return loginChannels.get(name);
    }

    public LoginModule getGoogleModule() {
        // Looks up by the enum constant's name, so the module must have been registered under
        // exactly that text.
        return getLoginChannel(UtilActivity.LoginType.GoogleLogin.name());
    }

    public LoginModule getNaverModule() {
        return getLoginChannel("NaverLogin");
    }

    /**
     * Null while no OPPO module is packaged.
     */
    public LoginModule getOppoModule() {
        return getLoginChannel("OppoLogin");
    }

    public UserCenter getUserCenter() {
        return userCenter;
    }
}

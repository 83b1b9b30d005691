/*
 * Holds the logged-in user in memory and saves the last login in LocalStorage. Logins and logouts
 * are reported to the game's AccountListener, and game events are written to the platform log.
 * saveLoginData writes the server's login JSON as text and rebuilds the current user by parsing it
 * back. Server and role fields set by the game-progress methods are kept and appended to every
 * later log line.
 */
package app.sdk;

import android.text.TextUtils;
import android.util.Log;

import com.quatetia.sdk.SdkUser;
import com.quatetia.sdk.interf.AccountListener;

import org.json.JSONObject;

import java.util.Map;

/**
 * Keeps the current and the last logged-in user, reports logins and logouts to the game's
 * AccountListener, and logs each tracked event with the game's server and role.
 */
public class Tracker {

    private static final String LAST_LOGIN_DATA = "last_login_data";
    private static Tracker instance;

    private SdkUser currentUser;
    private AccountListener accountListener;
    private String serverId;
    private String serverName;
    private String roleId;
    private String roleName;
    /**
     * The level stays 0 until enterGame or roleLevelUpgrade sets it, and unset server and role
     * fields print as "null" in the log.
     */
    private int roleLevel;

    public static Tracker getInstance() {
        if (instance == null) {
            instance = new Tracker();
        }
        return instance;
    }

    public void setAccountListener(AccountListener listener) {
        accountListener = listener;
    }

    public void setCurrentUser(SdkUser user) {
        currentUser = user;
    }

    public SdkUser getCurrentUser() {
        return currentUser;
    }

    /**
     * The user of the last saved login, or null when none was saved.
     */
    public SdkUser getLastUser() {
        String saved = LocalStorage.get(LAST_LOGIN_DATA);
        // Both a missing value and an empty string count as no saved login.
        if (TextUtils.isEmpty(saved)) {
            return null;
        }
        try {
            return new SdkUser(new JSONObject(saved));
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Saves the login as the last user, makes it current and reports it to the game.
     */
    public void saveLoginData(JSONObject data) {
        LocalStorage.put(LAST_LOGIN_DATA, data.toString());
        // The user is rebuilt from the stored text rather than taken from the JSON directly. If
        // parsing fails, the current user becomes null and the game is not told about a login.
        currentUser = getLastUser();
        if (accountListener != null && currentUser != null) {
            accountListener.didLoginSuccess(currentUser);
        }
    }

    public void logout() {
        // The saved last login in LocalStorage is kept, so getLastUser still returns it after a
        // logout.
        currentUser = null;
        if (accountListener != null) {
            accountListener.didLogout();
        }
    }

    public void trackLogin(SdkUser user) {
        log("login", user.getAccountId());
    }

    public void trackRegister(SdkUser user) {
        log("register", user.getAccountId());
    }

    public void trackStep(String step) {
        log(step, null);
    }

    public void selectGameServer(String id, String name) {
        serverId = id;
        serverName = name;
        log("selectGameServer", null);
    }

    public void createGameRole(String id, String name) {
        roleId = id;
        roleName = name;
        log("createGameRole", null);
    }

    public void enterGame(String id, String name, int level) {
        roleId = id;
        roleName = name;
        roleLevel = level;
        log("enterGame", null);
    }

    public void roleLevelUpgrade(int level) {
        roleLevel = level;
        log("roleLevelUpgrade", null);
    }

    public void trackEvent(String name, Map<String, Object> params) {
        log(name, params);
    }

    private void log(String event, Object params) {
        // For example, after selectGameServer("1", "Main") and enterGame("9", "Hero", 3),
        // trackStep("tutorial") logs "tutorial server=1/Main role=9/Hero level=3".
        Log.i("Tracker", event + " server=" + serverId + "/" + serverName + " role=" + roleId + "/"
                + roleName + " level=" + roleLevel + (params == null ? "" : " " + params));
    }
}

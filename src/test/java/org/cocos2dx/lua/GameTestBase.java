package org.cocos2dx.lua;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.util.Log;

import com.quatetia.stub.LoginServer;
import com.quatetia.stub.StoreBilling;
import com.u8.sdk.TianYouSDK;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import app.sdk.SdkManager;
import app.sdk.Tracker;

/**
 * Starts the game as the host does: Robolectric creates U8Application from the manifest, the
 * launcher runs, the permission is granted and the AppActivity it opens is created. Between tests
 * it clears what a new process would not have.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class GameTestBase {

    @Before
    public void startServer() throws Exception {
        LoginServer.start();
    }

    @After
    public void newProcess() throws Exception {
        setField(TianYouSDK.class, null, "instance", null);
        Tracker.getInstance().setCurrentUser(null);
        Object handler = SdkManager.getInstance().getLoginHandler();
        setField(handler.getClass(), handler, "firstShow", true);
        setField(handler.getClass(), handler, "loginInProgress", false);
        StoreBilling.setPaid(false);
    }

    static void setField(Class<?> type, Object target, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(target, value);
    }

    static AppActivity startGame() {
        ActivityController<PermissionActivity> launcher = Robolectric.buildActivity(PermissionActivity.class).setup();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.INTERNET);
        shadowOf(launcher.get()).getNextStartedActivity();
        launcher.pause().resume();
        Intent next = shadowOf(launcher.get()).getNextStartedActivity();
        return Robolectric.buildActivity(AppActivity.class, next).setup().get();
    }

    /** What the game received from U8SDK. */
    static List<String> u8() {
        List<String> messages = new ArrayList<String>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("U8SDK")) {
            if (item.type == Log.INFO) {
                messages.add(item.msg);
            }
        }
        return messages;
    }

    static List<String> loginResults() {
        List<String> results = new ArrayList<String>();
        for (String message : u8()) {
            if (message.startsWith("onLoginResult(")) {
                results.add(message);
            }
        }
        return results;
    }

    interface Condition {
        boolean met() throws Exception;
    }

    /**
     * Runs the main looper, its clock about in step with real time, until the condition holds;
     * requests answer on other threads.
     */
    static void waitFor(Condition condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            if (condition.met()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("Timed out; U8SDK got " + u8());
            }
            Thread.sleep(10);
        }
    }

    static void answerPrivacy(boolean accept) {
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        dialog.getButton(accept ? DialogInterface.BUTTON_POSITIVE : DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A new player's first login: privacy accepted, guest account made by the server. */
    static AppActivity firstLogin() throws Exception {
        AppActivity game = startGame();
        game.user.loginCustom("");
        answerPrivacy(true);
        waitFor(() -> loginResults().size() == 1);
        return game;
    }
}

/*
 * Shared setup and helpers for the game tests. LoginServer is started before each test. Afterwards
 * the scripted servers are stopped and the static instances and login-handler flags are reset by
 * reflection, so the next startGame builds fresh state. The helpers act as a player would: they
 * find views by resource name, click and then run the main looper, and read toasts. Results are
 * read from logcat as U8SDK info lines and Tracker lines. waitFor bridges the main looper and the
 * threads that send HTTP requests, alternating between running the looper and sleeping until a
 * condition holds or ten seconds pass.
 */
package org.cocos2dx.lua;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.widget.EditText;

import com.linecorp.linesdk.auth.LineLoginApi;
import com.quatetia.sdk.util.UtilActivity;
import com.quatetia.stub.LoginServer;
import com.sun.net.httpserver.HttpServer;
import com.quatetia.stub.StoreBilling;
import com.u8.sdk.TianYouSDK;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import app.sdk.AssetReader;
import app.sdk.LocalStorage;
import app.sdk.ResourceIds;
import app.sdk.SdkManager;
import app.sdk.Tracker;

/**
 * Starts the game as the host does: Robolectric creates U8Application from the manifest, the
 * launcher runs, the permission is granted and the AppActivity it opens is created. Between tests
 * it clears what a new process would not have.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class GameTestBase {

    /**
     * Runs before each test of every subclass, so each one talks to a running LoginServer.
     */
    @Before
    public void startServer() throws Exception {
        LoginServer.start();
    }

    private static final List<HttpServer> scriptedServers = new ArrayList<HttpServer>();

    @After
    public void newProcess() throws Exception {
        for (HttpServer server : scriptedServers) {
            server.stop(0);
        }
        scriptedServers.clear();
        // A null instance makes the next getInstance build a new object; the null target sets a
        // static field.
        setField(TianYouSDK.class, null, "instance", null);
        setField(Tracker.class, null, "instance", null);
        // The login handler itself survives from test to test; only these two flags are restored.
        Object handler = SdkManager.getInstance().getLoginHandler();
        setField(handler.getClass(), handler, "firstShow", true);
        setField(handler.getClass(), handler, "loginInProgress", false);
        // Unpaid is the state the pay test expects at its start.
        StoreBilling.setPaid(false);
    }

    static void setField(Class<?> type, Object target, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        // Needed because the fields being reset are not public.
        field.setAccessible(true);
        field.set(target, value);
    }

    static AppActivity startGame() {
        // The launcher is set up first, and the permissions are granted only afterwards.
        ActivityController<PermissionActivity> launcher = Robolectric.buildActivity(PermissionActivity.class).setup();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.INTERNET);
        // Whatever the launcher started before the grant is discarded.
        shadowOf(launcher.get()).getNextStartedActivity();
        // After pause and resume, the granted launcher starts the game activity, whose intent is
        // read next.
        launcher.pause().resume();
        Intent next = shadowOf(launcher.get()).getNextStartedActivity();
        return Robolectric.buildActivity(AppActivity.class, next).setup().get();
    }

    /** What the game received from U8SDK (its calls, without the plug-in's own log lines). */
    static List<String> u8() {
        List<String> messages = new ArrayList<String>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("U8SDK")) {
            // Only INFO lines starting with "on" or "setInitSDK" count as calls the game received.
            if (item.type == Log.INFO && (item.msg.startsWith("on") || item.msg.startsWith("setInitSDK"))) {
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
        // A real-time deadline of ten seconds; the timeout error lists the U8SDK messages seen so
        // far.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            // Runs 10 ms of looper time and then sleeps 10 ms of real time, keeping the looper
            // clock roughly in step with real time while other threads send requests.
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

    /** Points the settings at a server that answers every request with the body the test sets. */
    static AtomicReference<String> scriptedServer() throws Exception {
        final AtomicReference<String> reply = new AtomicReference<String>("{}");
        // Port 0 lets the system choose a free port on the loopback address.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // The reply is read on each request, so a test can change it between clicks.
            byte[] body = reply.get().getBytes("UTF-8");
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        scriptedServers.add(server);
        // HttpRequest appends its path to this URL, so the trailing "/" is part of the base.
        LocalStorage.put("serverUrl", "http://127.0.0.1:" + server.getAddress().getPort() + "/");
        return reply;
    }

    /**
     * Clicks guest against scripted replies: a refusal shows data[0] over its message, a reply
     * without a user shows noUserText, a network error "Login failed ...", and 40009 both logs in
     * and shows its message.
     */
    static void guestLoginReplies(Dialog dialog, AtomicReference<String> reply, String noUserText) throws Exception {
        // Kept so the good URL can be restored after the unreachable-port case.
        String scripted = LocalStorage.get("serverUrl");
        String[][] refusals = {
                {"{\"resultCode\":40002,\"message\":\"top\",\"data\":[\"first\"]}", "first"},
                {"{\"resultCode\":40002,\"message\":\"top\",\"data\":[]}", "top"},
                {"{\"resultCode\":200,\"data\":[\"not a user\"]}", noUserText},
        };
        for (String[] refusal : refusals) {
            reply.set(refusal[0]);
            click(dialog, "guest_btn");
            waitFor(() -> refusal[1].equals(toast()));
        }
        // Nothing listens on port 1, so the request fails and the dialog stays open with no login
        // sent to the game.
        LocalStorage.put("serverUrl", "http://127.0.0.1:1/");
        click(dialog, "guest_btn");
        waitFor(() -> toast().startsWith("Login failed "));
        assertTrue(dialog.isShowing());
        assertTrue(loginResults().isEmpty());

        LocalStorage.put("serverUrl", scripted);
        // 40009 with a user logs in as 77/t77, shows "Notice" and closes the dialog.
        reply.set("{\"resultCode\":40009,\"message\":\"Notice\",\"data\":{\"accountId\":\"77\",\"token\":\"t77\"}}");
        click(dialog, "guest_btn");
        waitFor(() -> "Notice".equals(toast()));
        assertEquals("onLoginResult(77,t77)", loginResults().get(0));
        assertFalse(dialog.isShowing());
    }

    /** A request to the login server stand-in, as another device would send it. */
    static JSONObject post(String path, String form) throws Exception {
        // setDoOutput makes HttpURLConnection send a POST; the form is sent as written, with no
        // content type.
        HttpURLConnection connection = (HttpURLConnection) new URL(LocalStorage.get("serverUrl") + path).openConnection();
        connection.setDoOutput(true);
        connection.getOutputStream().write(form.getBytes("UTF-8"));
        return new JSONObject(AssetReader.readText(connection.getInputStream()));
    }

    static <T extends View> T view(Dialog dialog, String idName) {
        // Resolves the view id by name at run time through ResourceIds.
        return dialog.findViewById(ResourceIds.viewId(dialog.getContext(), idName));
    }

    static void click(Dialog dialog, String idName) {
        view(dialog, idName).performClick();
        // Running the looper lets work posted by the click handler finish before the caller
        // checks.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void type(Dialog dialog, String idName, String text) {
        ((EditText) view(dialog, idName)).setText(text);
    }

    static String string(String name) {
        Context context = RuntimeEnvironment.getApplication();
        return context.getString(ResourceIds.stringId(context, name));
    }

    /**
     * null when no toast has been shown, which waitFor conditions rely on.
     */
    static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    static Dialog latestDialog() {
        return ShadowDialog.getLatestDialog();
    }

    static void answerPrivacy(boolean accept) {
        // The privacy prompt must be the latest AlertDialog; the positive button accepts and the
        // negative button declines.
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        dialog.getButton(accept ? DialogInterface.BUTTON_POSITIVE : DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Auto-login with a saved account the server refuses: the platform login dialog opens. */
    static Dialog refusedAutoLogin(AppActivity game) throws Exception {
        // The saved token is refused by the server, so auto-login falls back to the platform
        // dialog. That dialog is recognized by its twitter_btn.
        LocalStorage.put("last_login_data", "{\"accountId\":\"1\",\"token\":\"unknown\"}");
        game.user.loginCustom("");
        answerPrivacy(true);
        waitFor(() -> latestDialog().isShowing() && view(latestDialog(), "twitter_btn") != null);
        return latestDialog();
    }

    /** Clicks a LINE button and answers the LINE sign-in with the result (null: backed out). */
    static void answerLine(AppActivity game, Dialog dialog, String button, Intent signInResult) {
        click(dialog, button);
        // The click starts UtilActivity. Built from that intent, it starts the LINE sign-in for a
        // result, whose channel id must be the configured one.
        UtilActivity line = Robolectric.buildActivity(UtilActivity.class, shadowOf(game).getNextStartedActivity()).setup().get();
        Intent signIn = shadowOf(line).getNextStartedActivityForResult().intent;
        assertEquals("game-line-channel", signIn.getStringExtra(LineLoginApi.EXTRA_CHANNEL_ID));
        // A null answer is returned as cancelled. In either case UtilActivity must finish after
        // passing on the result.
        shadowOf(line).receiveResult(signIn, signInResult == null ? Activity.RESULT_CANCELED : Activity.RESULT_OK, signInResult);
        assertTrue(line.isFinishing());
    }

    /** The LINE sign-in's answer for a signed-in LINE user. */
    static Intent lineSignedIn(String userId) {
        // For example, "U7" gives the access token "U7-token" and the user id "U7".
        return new Intent().putExtra(LineLoginApi.EXTRA_RESPONSE_CODE, "SUCCESS")
                .putExtra(LineLoginApi.EXTRA_ACCESS_TOKEN, userId + "-token").putExtra(LineLoginApi.EXTRA_USER_ID, userId);
    }

    /** A new player's first login: privacy accepted, guest account made by the server. */
    static AppActivity firstLogin() throws Exception {
        AppActivity game = startGame();
        game.user.loginCustom("");
        answerPrivacy(true);
        // Exactly one onLoginResult means the guest account was made and logged in once.
        waitFor(() -> loginResults().size() == 1);
        return game;
    }
}

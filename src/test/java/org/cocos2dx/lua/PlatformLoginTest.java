/*
 * Checks login through loginCustom against the test server: the first guest login, the privacy
 * prompt, reuse of the saved account, and the dialog that opens when auto-login is refused. It
 * also covers that dialog's input checks and provider buttons, LINE login driven through
 * UtilActivity results, and the validation and SdkUser parsing rules these flows rely on. Login
 * results reach the game as onLoginResult(accountId,token) strings, and the tests compare these
 * strings to tell whether the same account came back.
 */
package org.cocos2dx.lua;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.linecorp.linesdk.auth.LineLoginApi;
import com.quatetia.sdk.SdkUser;
import com.quatetia.sdk.util.UtilActivity;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.atomic.AtomicReference;

import app.sdk.LocalStorage;
import app.sdk.Tracker;
import app.sdk.ViewUtils;

/** Login through loginCustom (jobs 3-6), the LINE login (job 13), and the rules they rest on. */
public class PlatformLoginTest extends GameTestBase {

    @Test
    public void firstLoginReportsTheServersGuestAccount() throws Exception {
        firstLogin();
        SdkUser saved = Tracker.getInstance().getLastUser();
        // The accountId and token are joined by a comma, for example onLoginResult(7,abc) for
        // account 7 and token abc.
        assertEquals("onLoginResult(" + saved.getAccountId() + "," + saved.getToken() + ")", loginResults().get(0));
        assertEquals(1, saved.getIsRegister());
        assertFalse(latestDialog().isShowing());
    }

    @Test
    public void rejectedPrivacySendsNothingAndUnsetPrivacyOpensTheLoginDialog() throws Exception {
        AppActivity game = startGame();
        game.user.loginCustom("");
        answerPrivacy(false);
        // After a refusal, the privacy dialog is the only one ever shown, and no user is saved.
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        assertNull(Tracker.getInstance().getLastUser());

        // With tianyou_show_privacy set to "false", the prompt is skipped.
        shadowOf(game.getPackageManager()).getInternalMutablePackageInfo(game.getPackageName())
                .applicationInfo.metaData.putString("tianyou_show_privacy", "false");
        game.user.loginCustom("");
        // The login dialog is posted to the main looper, so the looper must idle before
        // latestDialog can see it.
        shadowOf(Looper.getMainLooper()).idle();
        Dialog login = latestDialog();
        assertEquals(2, ShadowDialog.getShownDialogs().size());
        assertNull(Tracker.getInstance().getLastUser());
        click(login, "guest_btn");
        waitFor(() -> loginResults().size() == 1);
        assertFalse(login.isShowing());
    }

    @Test
    public void nextLoginReusesTheSavedAccount() throws Exception {
        AppActivity game = firstLogin();
        game.user.loginCustom("");
        answerPrivacy(true);
        // With a saved account, loginCustom logs in without any input in a dialog and reports the
        // same result again.
        waitFor(() -> loginResults().size() == 2);
        assertEquals(loginResults().get(0), loginResults().get(1));
    }

    @Test
    public void refusedAutoLoginClosesLoadingAndOpensLoginDialog() throws Exception {
        Dialog login = refusedAutoLogin(startGame());
        // In this flow the second dialog shown is the loading one, and it must be closed by the
        // time the login dialog is open.
        Dialog loading = ShadowDialog.getShownDialogs().get(1);
        assertFalse(loading.isShowing());
        assertTrue(login.isShowing());
        assertTrue(loginResults().isEmpty());
    }

    @Test
    public void loginDialogChecksInputThenLogsInByEmailGuestAndProviders() throws Exception {
        post("register", "email=six%40example.com&password=secret6");
        AppActivity game = startGame();
        // An empty LINE channel id hides line_btn, while twitter_btn stays visible.
        LocalStorage.put("lineChannelid", "");
        Dialog dialog = refusedAutoLogin(game);
        assertEquals(View.GONE, view(dialog, "line_btn").getVisibility());
        assertEquals(View.VISIBLE, view(dialog, "twitter_btn").getVisibility());

        type(dialog, "account_edit", "six@example");
        type(dialog, "passwd_edit", "secret6");
        click(dialog, "login_btn");
        // six@example has no dot after the '@', so the format check rejects it, in the same way as
        // a@b in emailAndPasswordRules.
        assertEquals(string("quatetia_email_format_error"), toast());
        type(dialog, "account_edit", "six@example.com");
        type(dialog, "passwd_edit", "short");
        click(dialog, "login_btn");
        assertEquals(string("quatetia_common_passwd_length_err"), toast());
        // short has 5 characters, one below the minimum. Because both errors are local, loading_pb
        // stays GONE and no request starts.
        assertEquals(View.GONE, view(dialog, "loading_pb").getVisibility());

        // wrong66 passes both local checks, so the server decides on it and sends back its refusal
        // text.
        type(dialog, "passwd_edit", "wrong66");
        click(dialog, "login_btn");
        waitFor(() -> "Wrong email or password".equals(toast()));
        type(dialog, "passwd_edit", "secret6");
        click(dialog, "login_btn");
        waitFor(() -> loginResults().size() == 1);
        assertFalse(dialog.isShowing());
        assertEquals("six@example.com", Tracker.getInstance().getLastUser().getEmail());

        // Each provider needs a new refused auto-login dialog, because the last login closed the
        // previous one. twitter_btn comes last, so the final third type is twitter.
        for (String button : new String[]{"guest_btn", "google_btn", "facebook_btn", "twitter_btn"}) {
            int before = loginResults().size();
            dialog = refusedAutoLogin(game);
            click(dialog, button);
            waitFor(() -> loginResults().size() == before + 1);
            assertFalse(button, dialog.isShowing());
        }
        assertEquals("twitter", Tracker.getInstance().getLastUser().getThirdType());
    }

    @Test
    public void loginRepliesAreJudgedByResultCode() throws Exception {
        AppActivity game = startGame();
        AtomicReference<String> reply = scriptedServer();
        // The first scripted reply carries resultCode 40001.
        reply.set("{\"resultCode\":40001,\"message\":\"Unknown token\"}");
        guestLoginReplies(refusedAutoLogin(game), reply, "No user data");
    }

    @Test
    public void lineLoginLogsInWithTheLineUserId() throws Exception {
        AppActivity game = startGame();
        Dialog dialog = refusedAutoLogin(game);
        answerLine(game, dialog, "line_btn", null);
        // A null result, as when the user cancels, leaves the dialog open.
        assertTrue(dialog.isShowing());
        answerLine(game, dialog, "line_btn", new Intent().putExtra(LineLoginApi.EXTRA_RESPONSE_CODE, "AUTHENTICATION_AGENT_ERROR")
                .putExtra(LineLoginApi.EXTRA_ERROR, "denied"));
        // The EXTRA_ERROR text of a failed LINE answer is shown as the toast.
        assertEquals("denied", toast());
        Intent success = lineSignedIn("U42");
        click(dialog, "line_btn");
        UtilActivity other = Robolectric.buildActivity(UtilActivity.class, shadowOf(game).getNextStartedActivity()).setup().get();
        // Sends a success result with request code 1 to a UtilActivity built by hand from the next
        // started intent. The test expects the loading indicator to be hidden afterwards.
        shadowOf(other).callOnActivityResult(1, Activity.RESULT_OK, success);
        assertEquals(View.GONE, view(dialog, "loading_pb").getVisibility());
        answerLine(game, dialog, "line_btn", success);
        waitFor(() -> loginResults().size() == 1);
        assertEquals("line", Tracker.getInstance().getLastUser().getThirdType());
        // The server reports isRegister 0 for the same LINE id, which shows that the earlier LINE
        // login had already created the account for U42.
        assertEquals(0, post("third-party-login", "type=line&thirdId=U42").getJSONObject("data").getInt("isRegister"));
    }

    @Test
    public void emailAndPasswordRules() {
        Context context = RuntimeEnvironment.getApplication();
        assertFalse(ViewUtils.isValidEmail(context, ""));
        assertEquals(string("quatetia_email_empty_error"), toast());
        assertFalse(ViewUtils.isValidEmail(context, "a@b.c"));
        assertEquals(string("quatetia_email_format_error"), toast());
        assertFalse(ViewUtils.isValidEmail(context, "a@b"));
        // Hyphens and extra dots in the domain, and a dot in the local part, are accepted.
        assertTrue(ViewUtils.isValidEmail(context, "a.b@mail-x.example.com"));
        assertFalse(ViewUtils.isValidPassword(context, ""));
        assertEquals(string("quatetia_passwd_empty_error"), toast());
        assertFalse(ViewUtils.isValidPassword(context, "abc12"));
        assertEquals(string("quatetia_common_passwd_length_err"), toast());
        // abc12 has 5 characters and fails the length check, while abc123 has 6 and passes, so six
        // is the minimum.
        assertTrue(ViewUtils.isValidPassword(context, "abc123"));
    }

    @Test
    public void sdkUserNeedsAccountIdAndToken() throws Exception {
        assertThrows(JSONException.class, () -> new SdkUser(null));
        // Both a null object and a missing token throw JSONException.
        assertThrows(JSONException.class, () -> new SdkUser(new JSONObject("{\"accountId\":\"1\"}")));
        SdkUser user = new SdkUser(new JSONObject("{\"accountId\":\"1\",\"token\":\"t\",\"isRegister\":1,"
                + "\"email\":\"e@x.io\",\"thirdType\":\"google\"}"));
        assertEquals(1, user.getIsRegister());
        assertEquals("e@x.io", user.getEmail());
        assertEquals("google", user.getThirdType());
        // When isRegister is absent it defaults to 0.
        assertEquals(0, new SdkUser(new JSONObject("{\"accountId\":\"1\",\"token\":\"t\"}")).getIsRegister());
    }
}

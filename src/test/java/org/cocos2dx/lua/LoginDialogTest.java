/*
 * Drives the account screens through the game's user object and the SDK: each test logs out or
 * starts fresh, calls loginCustom or showLoginView, and then clicks buttons, types text or sends
 * keys to whichever dialog appears. The checks cover toasts, whether dialogs are showing, the user
 * stored in the tracker and the login results reported to the game. The two private helpers open
 * the view that follows a logout. bannerLoggedIn also waits until that view shows the tracker's
 * last account id, so later steps act on a banner that is filled in.
 */
package org.cocos2dx.lua;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.quatetia.sdk.QuatetiaSDK;
import com.quatetia.sdk.SdkUser;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import app.sdk.LocalStorage;
import app.sdk.Tracker;
import app.sdk.UiStyle;

/** Logout, the fast-login banner, the full login dialog and account switch (jobs 7-10). */
public class LoginDialogTest extends GameTestBase {

    /** After a logout, the next loginCustom shows the login view. */
    private static Dialog loginView(AppActivity game) {
        // Accepting the privacy prompt is what lets the login view open, so answerPrivacy(true)
        // must run before the newest dialog is read.
        game.user.logout();
        game.user.loginCustom("");
        answerPrivacy(true);
        return latestDialog();
    }

    private static Dialog bannerLoggedIn(AppActivity game) throws Exception {
        Dialog banner = loginView(game);
        // The id is read before the wait starts, so the banner must show exactly the last user's
        // account id. The wait ends only once the TextView exists and its text matches.
        String accountId = Tracker.getInstance().getLastUser().getAccountId();
        waitFor(() -> view(banner, "user_account_tv") != null
                && accountId.equals(((TextView) view(banner, "user_account_tv")).getText().toString()));
        return banner;
    }

    @Test
    public void logoutAndSwitchReportThenNextLoginShowsLoginView() throws Exception {
        AppActivity game = firstLogin();
        game.user.logout();
        game.user.switchLogin();
        List<String> messages = u8();
        // A logout and a switchLogin are each expected to produce one onCallback(3,8,{}), so the
        // two newest entries are both that message.
        assertEquals("onCallback(3,8,{})", messages.get(messages.size() - 1));
        assertEquals("onCallback(3,8,{})", messages.get(messages.size() - 2));
        assertNull(Tracker.getInstance().getCurrentUser());
        game.user.loginCustom("");
        answerPrivacy(true);
        // Because an account logged in earlier, the view shown after the logout includes
        // switch_btn.
        assertNotNull(view(latestDialog(), "switch_btn"));
    }

    @Test
    public void bannerShowsAccountAndReportsOnlyAfterSlidingAway() throws Exception {
        AppActivity game = firstLogin();
        Dialog banner = bannerLoggedIn(game);
        assertEquals(View.VISIBLE, view(banner, "bind_btn").getVisibility());
        // So far only firstLogin's result has been recorded. The banner's own report comes later.
        assertEquals(1, loginResults().size());
        // Advances the main looper by 3.7 s of simulated time, within which the banner is expected
        // to close.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3700));
        assertFalse(banner.isShowing());
        assertEquals(2, loginResults().size());
        // Only after the banner leaves is a second login result reported, and it equals the first
        // because the account is the same.
        assertEquals(loginResults().get(0), loginResults().get(1));
    }

    @Test
    public void bannerSwitchOpensTheFullDialog() throws Exception {
        Dialog banner = bannerLoggedIn(firstLogin());
        click(banner, "switch_btn");
        assertFalse(banner.isShowing());
        // The full dialog is recognised by its login_btn.
        assertNotNull(view(latestDialog(), "login_btn"));
    }

    @Test
    public void bannerBindBindsAnEmailToTheAccount() throws Exception {
        click(bannerLoggedIn(firstLogin()), "bind_btn");
        Dialog bind = latestDialog();
        type(bind, "account_edit", "bound@example.com");
        // Binding needs both password fields to match.
        type(bind, "passwd_edit", "secret8");
        type(bind, "passwd_edit2", "secret8");
        click(bind, "confirm_btn");
        waitFor(() -> !bind.isShowing());
        SdkUser user = Tracker.getInstance().getLastUser();
        assertEquals("bound@example.com", user.getEmail());
        // %40 is the URL encoding of '@'. The email login returns the same accountId as the stored
        // user, which shows the email was bound to the existing account rather than used to make a
        // new one.
        assertEquals(user.getAccountId(), post("email-login", "email=bound%40example.com&password=secret8")
                .getJSONObject("data").getString("accountId"));
    }

    @Test
    public void fullDialogChecksInputRegistersThenLogsInByEmail() throws Exception {
        AppActivity game = startGame();
        Dialog dialog = loginView(game);
        // This first dialog has no switch_btn, so it is the full login page.
        assertNull(view(dialog, "switch_btn"));
        click(dialog, "login_btn");
        // With both fields empty, the email error comes first. The password check is only reached
        // once an email is present.
        assertEquals(string("quatetia_email_empty_error"), toast());
        type(dialog, "account_edit", "nine@example.com");
        click(dialog, "login_btn");
        assertEquals(string("quatetia_passwd_empty_error"), toast());

        click(dialog, "register_btn");
        type(dialog, "account_edit", "nine@example.com");
        type(dialog, "passwd_edit", "secret9");
        type(dialog, "passwd_edit2", "secret8");
        // The second password field differs from the first, so confirm stops at the mismatch toast
        // and no request is made.
        click(dialog, "confirm_btn");
        assertEquals(string("quatetia_passwd_different_error"), toast());
        type(dialog, "passwd_edit2", "secret9");
        click(dialog, "confirm_btn");
        waitFor(() -> loginResults().size() == 1);
        assertFalse(dialog.isShowing());
        // After a successful registration the dialog closes, exactly one login result is recorded,
        // and the stored user has isRegister 1.
        assertEquals(1, Tracker.getInstance().getLastUser().getIsRegister());

        Dialog again = loginView(game);
        assertNull("the fast page is offered only the first time", view(again, "switch_btn"));
        // The next login view is pre-filled with the last email, so only the password has to be
        // typed.
        assertEquals("nine@example.com", ((EditText) view(again, "account_edit")).getText().toString());
        type(again, "passwd_edit", "secret9");
        click(again, "login_btn");
        waitFor(() -> loginResults().size() == 2);
        // Logging in by email gives the same account as the registration did, so both results are
        // equal.
        assertEquals(loginResults().get(0), loginResults().get(1));
    }

    @Test
    public void forgotPasswordIsSentOnceAnHourPerAddress() throws Exception {
        // Registers the address straight with the test server so that a reset request can find it.
        post("register", "email=reset%40example.com&password=secret7");
        Dialog dialog = loginView(startGame());
        click(dialog, "btnLoginViewForgetPw");
        type(dialog, "account_edit", "nobody@example.com");
        click(dialog, "confirm_btn");
        // An unknown address gets the server's message as a toast.
        waitFor(() -> "Unknown email".equals(toast()));
        type(dialog, "account_edit", "reset@example.com");
        click(dialog, "confirm_btn");
        // The success toast fills in the address through String.format.
        waitFor(() -> String.format(string("quatetia_bind_email_success"), "reset@example.com").equals(toast()));
        type(dialog, "account_edit", "reset@example.com");
        click(dialog, "confirm_btn");
        // A second request for the same address is refused with the tips toast at once, without
        // any wait, so the check happens before any request is sent. The dialog stays open.
        assertEquals(string("quatetia_forget_pw_tips"), toast());
        assertTrue(dialog.isShowing());
    }

    @Test
    public void fullDialogLogsInAsGuestAndThroughEachProvider() throws Exception {
        AppActivity game = startGame();
        // Each pass needs a new login view because the previous login closed its dialog. On the
        // first pass before is 0, so isOpenHwLogin is "0" and huawei_btn must be GONE. On passes
        // two to five it is "1" and the button is VISIBLE.
        for (String button : new String[]{"guest_btn", "facebook_btn", "google_btn", "naver_btn", "huawei_btn"}) {
            int before = loginResults().size();
            LocalStorage.put("isOpenHwLogin", before == 0 ? "0" : "1");
            Dialog dialog = loginView(game);
            assertEquals(before == 0 ? View.GONE : View.VISIBLE, view(dialog, "huawei_btn").getVisibility());
            click(dialog, button);
            waitFor(() -> loginResults().size() == before + 1);
            assertFalse(button, dialog.isShowing());
        }
        // The last pass used huawei_btn, so the last user's third type is huawei.
        assertEquals("huawei", Tracker.getInstance().getLastUser().getThirdType());
    }

    @Test
    public void fullDialogShowsServerRefusalsAndErrors() throws Exception {
        AppActivity game = startGame();
        // The scripted server lets the test choose the raw reply text. The same reply checks run
        // here on the view reached after a logout, with the JSON parse error string as the
        // expected message.
        AtomicReference<String> reply = scriptedServer();
        guestLoginReplies(loginView(game), reply, string("quatetia_json_parse_error"));
    }

    @Test
    public void aSecondShowLoginWaitsUntilTheRequestEnds() throws Exception {
        startGame();
        int shown = ShadowDialog.getShownDialogs().size();
        QuatetiaSDK.showLoginView();
        QuatetiaSDK.showLoginView();
        // Two calls in a row add only one dialog, because the second call comes while the first
        // login is still pending.
        assertEquals(shown + 1, ShadowDialog.getShownDialogs().size());

        // Points the requests at port 1 on localhost, where they are expected to fail, so the
        // error path runs.
        LocalStorage.put("serverUrl", "http://127.0.0.1:1/");
        click(latestDialog(), "guest_btn");
        waitFor(() -> toast() != null);
        QuatetiaSDK.showLoginView();
        // Once the error toast has appeared, showLoginView opens a new dialog, so the pending
        // state was cleared by the failure.
        assertEquals("cleared on error", shown + 2, ShadowDialog.getShownDialogs().size());

        scriptedServer().set("{\"resultCode\":40002,\"message\":\"refused\"}");
        click(latestDialog(), "guest_btn");
        waitFor(() -> "refused".equals(toast()));
        QuatetiaSDK.showLoginView();
        // A refusal reply with resultCode 40002 clears the pending state too, and its message
        // becomes the toast.
        assertEquals("cleared on response", shown + 3, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void backClosesBindModeOrReturnsToLoginAndEnterClicks() throws Exception {
        AppActivity game = firstLogin();
        click(bannerLoggedIn(game), "bind_btn");
        Dialog bind = latestDialog();
        bind.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // In bind mode, Back closes the dialog.
        assertFalse(bind.isShowing());

        Dialog dialog = loginView(game);
        // On the login page, Back is consumed (dispatchKeyEvent returns true) but the dialog stays
        // open.
        assertTrue(dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertTrue(dialog.isShowing());
        click(dialog, "register_btn");
        type(dialog, "account_edit", "");
        // Enter on key-up acts as confirm in register mode, so the empty email is rejected.
        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
        assertEquals(string("quatetia_email_empty_error"), toast());
        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // Back from register mode returns to the login page, which has guest_btn.
        assertNotNull(view(dialog, "guest_btn"));
        type(dialog, "account_edit", "enter@example.com");
        type(dialog, "passwd_edit", "secret5");
        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
        waitFor(() -> "Wrong email or password".equals(toast()));
    }

    @Test
    public void loginUnderAnotherAccountFirstReportsTheSwitch() throws Exception {
        AppActivity game = firstLogin();
        // After firstLogin the auto-login is refused, and the guest button makes a different
        // account.
        click(refusedAutoLogin(game), "guest_btn");
        waitFor(() -> loginResults().size() == 2);
        List<String> messages = u8();
        assertEquals("onCallback(3,8,{})", messages.get(messages.size() - 2));
        // The switch report comes just before the new login result.
        assertTrue(messages.get(messages.size() - 1).startsWith("onLoginResult("));
        assertFalse(loginResults().get(0).equals(loginResults().get(1)));
    }

    @Test
    public void aStyleWithoutBackgroundOrTextColorKeepsTheColorsItGives() {
        UiStyle style = new UiStyle("{\"colorPrimary\":[\"#FF1565C0\"],\"textColorSecondary\":\"#FF555555\"}");
        assertEquals(0xFF1565C0, style.getPrimaryColors()[0]);
        // The JSON has no background key, so the background color comes back as 0. The colors it
        // does give are parsed as ARGB ints; 0xFF1565C0 is a negative int in Java and is compared
        // as an int.
        assertEquals(0, style.getBackgroundColor());
        assertEquals(0xFF555555, style.getTextSecondaryColor());
    }
}

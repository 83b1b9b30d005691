/*
 * Drives the running game through its user and pay plug-ins and checks what results: dialogs,
 * toasts, URLs of started activities, and the Tracker and U8SDK log lines. callFunction codes
 * select features: 308 opens the account-center dialog, 304 and 306 open the feedback and cafe
 * pages, and 305 does nothing. Bind tests run against LoginServer or against a scripted server
 * whose reply the test sets. Event tests submit UserExtraData and count Tracker lines by their
 * leading event name. Each test relies on GameTestBase resetting the singletons after the previous
 * test.
 */
package org.cocos2dx.lua;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.quatetia.sdk.SdkUser;
import com.quatetia.stub.StoreBilling;
import com.u8.sdk.PayParams;
import com.u8.sdk.UserExtraData;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import app.sdk.LocalStorage;
import app.sdk.Tracker;

/** The account center, feedback and cafe, pay, game events and plug-in queries (jobs 11, 12, 14-16). */
public class GameFunctionsTest extends GameTestBase {

    @Test
    public void accountCenterShowsAccountBindsEmailAndOpensUserCenter() throws Exception {
        // firstLogin leaves a current guest user, and the user-center URLs must carry that user's
        // id and token.
        AppActivity game = firstLogin();
        SdkUser user = Tracker.getInstance().getCurrentUser();
        game.user.callFunction(308, "");
        Dialog account = latestDialog();
        assertEquals(user.getAccountId(), ((TextView) view(account, "account_tv")).getText().toString());
        click(account, "user_center_btn");
        // The user-center URL has the form userCenterUrl?accountId=<id>&token=<token>.
        assertEquals(LocalStorage.get("userCenterUrl") + "?accountId=" + user.getAccountId() + "&token=" + user.getToken(),
                shadowOf(game).getNextStartedActivity().getDataString());
        click(account, "user_center_detail_btn");
        // Only the prefix of the detail page is checked; its query is not pinned.
        assertTrue(shadowOf(game).getNextStartedActivity().getDataString().startsWith(LocalStorage.get("userCenterUrl") + "/detail?"));

        // A fresh guest account shows the bind buttons; after the email bind succeeds, reopening
        // the center hides them.
        assertEquals(View.VISIBLE, view(account, "binds_layout").getVisibility());
        // "center@" lacks a domain, so the email bind shows the format-error string.
        type(account, "email_edit", "center@");
        click(account, "bind_email_btn");
        assertEquals(string("quatetia_email_format_error"), toast());
        type(account, "email_edit", "center@example.com");
        click(account, "bind_email_btn");
        // A successful bind closes the dialog and replaces the current user with one that carries
        // the bound email.
        waitFor(() -> !account.isShowing());
        assertEquals("center@example.com", Tracker.getInstance().getCurrentUser().getEmail());
        game.user.callFunction(308, "");
        assertEquals(View.GONE, view(latestDialog(), "binds_layout").getVisibility());
    }

    @Test
    public void accountCenterBindsEachProviderWhileUnbound() throws Exception {
        // Each provider starts from a new guest account, because a bound account hides the bind
        // buttons.
        AppActivity game = startGame();
        String[][] binds = {{"bind_google_btn", "google"}, {"bind_twitter_btn", "twitter"},
                {"bind_facebook_btn", "facebook"}, {"bind_line_btn", "line"}};
        for (String[] bind : binds) {
            int before = loginResults().size();
            // The refused saved account opens the login dialog, and guest login then adds exactly
            // one onLoginResult.
            click(refusedAutoLogin(game), "guest_btn");
            waitFor(() -> loginResults().size() == before + 1);
            game.user.callFunction(308, "");
            Dialog account = latestDialog();
            assertEquals(View.VISIBLE, view(account, "binds_layout").getVisibility());
            // LINE needs the UtilActivity sign-in round trip, answered here as a signed-in LINE
            // user.
            if (bind[1].equals("line")) {
                answerLine(game, account, bind[0], lineSignedIn("U7"));
            } else {
                click(account, bind[0]);
            }
            waitFor(() -> bind[1].equals(Tracker.getInstance().getCurrentUser().getThirdType()));
            // A Facebook bind also reports a login to the game, so its count is before + 2: the
            // guest login plus the bind. The other providers leave only the guest login's result,
            // before + 1.
            assertEquals(bind[1], bind[1].equals("facebook") ? before + 2 : before + 1, loginResults().size());
            assertEquals(bind[1], View.GONE, view(account, "binds_layout").getVisibility());
        }
    }

    @Test
    public void accountCenterBindsNeedACurrentUser() {
        // No login has happened, so there is no current user.
        AppActivity game = startGame();
        game.user.callFunction(308, "");
        Dialog account = latestDialog();
        click(account, "bind_google_btn");
        // Google's refusal reads "Not logined", while the other binds below show "User has been
        // logged out".
        assertEquals("Not logined", toast());
        for (String bind : new String[]{"bind_facebook_btn", "bind_twitter_btn", "bind_email_btn", "bind_line_btn"}) {
            // Each button's toast is checked from a cleared state, so a toast left by the previous
            // button cannot pass.
            ShadowToast.reset();
            // A well-formed email is typed so that the email bind's expected toast cannot be the
            // format error.
            type(account, "email_edit", "nobody@example.com");
            if (bind.equals("bind_line_btn")) {
                answerLine(game, account, bind, lineSignedIn("U7"));
                // The looper is run again after the LINE answer so that its queued work can show
                // the toast.
                shadowOf(Looper.getMainLooper()).idle();
            } else {
                click(account, bind);
            }
            assertEquals(bind, "User has been logged out", toast());
            // The loading view ends hidden even though no request succeeded.
            assertEquals(View.GONE, view(account, "loading_pb").getVisibility());
        }
        // An empty lineChannelid setting hides the LINE bind button the next time the center
        // opens.
        LocalStorage.put("lineChannelid", "");
        game.user.callFunction(308, "");
        assertEquals(View.GONE, view(latestDialog(), "bind_line_btn").getVisibility());
    }

    @Test
    public void bindRepliesEndTheLoadingViewAndShowTheirOutcome() throws Exception {
        AppActivity game = firstLogin();
        // The scripted server replaces LoginServer. Its URL is kept so it can be restored after
        // the unreachable-port case.
        AtomicReference<String> reply = scriptedServer();
        String scripted = LocalStorage.get("serverUrl");
        game.user.callFunction(308, "");
        Dialog account = latestDialog();
        // Pairs of reply and expected toast. A 40002 refusal shows data[0], or its message when
        // data is empty. A 200 reply whose data is an array shows "No user data". For text that is
        // not JSON, some toast is required but its text is not checked.
        String[][] googleReplies = {
                {"{\"resultCode\":40002,\"message\":\"top\",\"data\":[\"first\"]}", "first"},
                {"{\"resultCode\":40002,\"message\":\"top\",\"data\":[]}", "top"},
                {"{\"resultCode\":200,\"data\":[\"not a user\"]}", "No user data"},
                {"not json", null},
        };
        for (String[] answer : googleReplies) {
            reply.set(answer[0]);
            bindAndWait(account, "bind_google_btn", answer[1]);
        }
        // Nothing listens on port 1, so the connection is refused and the network-error path runs;
        // the bind buttons stay shown.
        LocalStorage.put("serverUrl", "http://127.0.0.1:1/");
        bindAndWait(account, "bind_google_btn", null);
        assertEquals(View.VISIBLE, view(account, "binds_layout").getVisibility());

        LocalStorage.put("serverUrl", scripted);
        // With the same refusal, Facebook shows data[0] but the email bind shows the message
        // "top", and the dialog stays open.
        reply.set("{\"resultCode\":40002,\"message\":\"top\",\"data\":[\"first\"]}");
        bindAndWait(account, "bind_facebook_btn", "first");
        type(account, "email_edit", "taken@example.com");
        bindAndWait(account, "bind_email_btn", "top");
        assertTrue(account.isShowing());

        // A 40009 reply that carries a user completes the bind as account 77 and shows its
        // message. No new onLoginResult is sent, so the count stays at the first login's 1.
        reply.set("{\"resultCode\":40009,\"message\":\"Notice\",\"data\":{\"accountId\":\"77\",\"token\":\"t77\",\"thirdType\":\"google\"}}");
        bindAndWait(account, "bind_google_btn", "Notice");
        assertEquals("77", Tracker.getInstance().getCurrentUser().getAccountId());
        assertEquals(View.GONE, view(account, "binds_layout").getVisibility());
        assertEquals(1, loginResults().size());
    }

    /** Clicks a bind: the loading view shows until the reply ends it with a toast (expected, unless null). */
    private static void bindAndWait(Dialog account, String button, String expected) throws Exception {
        // Clears the old toast so the wait below ends only on this click's reply.
        ShadowToast.reset();
        // performClick is used instead of click, so the looper is not run and the loading view can
        // be seen before the reply is handled.
        view(account, button).performClick();
        assertEquals(View.VISIBLE, view(account, "loading_pb").getVisibility());
        waitFor(() -> toast() != null);
        assertEquals(View.GONE, view(account, "loading_pb").getVisibility());
        if (expected != null) {
            assertEquals(expected, toast());
        }
    }

    @Test
    public void feedbackAndCafeOpenTheirPagesAndOtherCodesAreIgnored() {
        AppActivity game = startGame();
        // 304 opens the feedback page, 306 the cafe page, and 305 starts nothing.
        game.user.callFunction(304, "");
        assertEquals(LocalStorage.get("feedbackUrl"), shadowOf(game).getNextStartedActivity().getDataString());
        game.user.callFunction(306, "");
        assertEquals(LocalStorage.get("cafeUrl"), shadowOf(game).getNextStartedActivity().getDataString());
        game.user.callFunction(305, "");
        assertNull(shadowOf(game).getNextStartedActivity());
    }

    @Test
    public void payIsTrackedThenAnsweredUnpaidOrPaid() {
        AppActivity game = startGame();
        // price is 600 but realPrice is 6. The tracked amount and the unpaid message both use
        // realPrice, which appears as amount=6 and as "6.0".
        PayParams params = new PayParams();
        params.setTdProductId("gem_60");
        params.setPrice(600);
        params.setCurrency("USD");
        params.setOrderID("order-1");
        params.setRoleId("r1");
        params.setRealPrice(6);
        game.pay.pay(params);
        String payment = last(tracked());
        assertTrue(payment, payment.startsWith("addToPayment "));
        for (String param : new String[]{"role_id=r1", "order_id=order-1", "amount=6", "product_id=gem_60"}) {
            assertTrue(payment, payment.contains(param));
        }
        // While StoreBilling is unpaid the game gets code 11 with "Not paid: product realPrice
        // currency order".
        assertEquals("onCallback(4,11,Not paid: gem_60 6.0 USD order-1)", last(u8()));
        // A paid store answers with code 10 and an empty message.
        StoreBilling.setPaid(true);
        game.pay.pay(params);
        assertEquals("onCallback(4,10,)", last(u8()));
    }

    @Test
    public void submittedDataBecomesServerRoleAndEventCalls() {
        AppActivity game = startGame();
        // Epoch seconds; yesterday is exactly 86400 seconds earlier.
        long now = new java.util.Date().getTime() / 1000;
        long yesterday = now - 24 * 3600;
        // Types 1 and 2 with no level: the role creation is tracked with level=0.
        submit(game, 1, null);
        submit(game, 2, null);
        assertEquals("createGameRole server=s1/Server 1 role=r1/Hero level=0", last(tracked()));
        // The same yesterday-created, yesterday-recharged role enters twice, but
        // retent2DayPurchase is tracked only once.
        enter(game, "r1", yesterday, yesterday, 1700);
        enter(game, "r1", yesterday, yesterday, 1700);
        assertEquals(1, count("retent2DayPurchase"));
        // The reported online time is 1700 s, so 100 s later the total reaches 1800 s (30
        // minutes). The 3600 s mark needs a further 1800 s, which the later 3600 s idle covers.
        // Each timer fires only once.
        idle(100);
        assertEquals(1, count("online30Minutes"));
        assertEquals(0, count("online60Minutes"));
        idle(3600);
        assertEquals(1, count("online30Minutes"));
        assertEquals(1, count("online60Minutes"));

        // Level 37 reaches the 30 tier; dropping back to 35 does not track it again.
        submit(game, 4, "37");
        submit(game, 4, "35");
        assertEquals(1, count("roleLevel30"));
        // Of the task ids 1010 and 999, and the open names openShop and openNothing, only one of
        // each pair yields an event. The purchase, created yesterday and recharged today, yields
        // both firstPurchase and 2DayPurchase.
        submit(game, 6, "5");
        submit(game, 17, "1010");
        submit(game, 17, "999");
        submit(game, 19, null);
        submit(game, 20, "openShop");
        submit(game, 20, "openNothing");
        purchase(game, yesterday, now);
        submit(game, 21, null);
        for (String event : new String[]{"vipLevel5", "tutorialComplete", "joinTheAlliance", "shopOpened",
                "firstPurchase", "2DayPurchase", "consume"}) {
            assertEquals(event, 1, count(event));
        }
        // The consume event carries level 35 from the last type-4 submission, even though its own
        // level is null.
        assertTrue(last(tracked()).startsWith("consume server=s1/Server 1 role=r1/Hero level=35"));
    }

    @Test
    public void purchaseEventsFollowTheirDays() {
        AppActivity game = startGame();
        long today = new java.util.Date().getTime() / 1000;
        long day = 24 * 3600;
        // Only a role created and first recharged on the previous day counts. Creation yesterday
        // with a recharge today, creation two days ago, and creation today all give nothing.
        enter(game, "r1", today - day, today, 0);
        enter(game, "r1", today - 2 * day, today - 2 * day, 0);
        enter(game, "r1", today, today, 0);
        assertEquals(0, count("retent2DayPurchase"));
        enter(game, "r1", today - day, today - day, 0);
        enter(game, "r1", today - day, today - day, 0);
        assertEquals(1, count("retent2DayPurchase"));
        // Another role on the same days is tracked again, so the once-only rule is per role.
        // amount=30 comes from firstRechargeAmount.
        enter(game, "r2", today - day, today - day, 0);
        assertEquals(2, count("retent2DayPurchase"));
        assertTrue(last(tracked()).contains("amount=30"));

        // firstPurchase is tracked for all three of these purchases, whatever their days.
        purchase(game, today - day, today - day);
        purchase(game, today - 2 * day, today - day);
        purchase(game, today, today);
        assertEquals(3, count("firstPurchase"));
        assertEquals(0, count("2DayPurchase"));
        // 2DayPurchase needs creation yesterday and a recharge today. Unlike retent2DayPurchase,
        // it is tracked on each matching submission: two submissions give 2.
        purchase(game, today - day, today);
        purchase(game, today - day, today);
        assertEquals(2, count("2DayPurchase"));
        assertTrue(last(tracked()).contains("amount=30"));
    }

    @Test
    public void roleLevelEventsOncePerTierReached() {
        AppActivity game = startGame();
        // Tiers: 37 reaches 30 and 65 reaches 60, while 9, 39 and 25 reach no new tier.
        // roleLevelUpgrade is tracked for all five submissions.
        for (String level : new String[]{"9", "37", "39", "25", "65"}) {
            submit(game, 4, level);
        }
        List<String> tiers = new ArrayList<String>();
        for (String event : tracked()) {
            if (event.matches("roleLevel\\d+ .*")) {
                tiers.add(event);
            }
        }
        assertEquals(2, tiers.size());
        assertTrue(tiers.get(0), tiers.get(0).startsWith("roleLevel30 ") && tiers.get(0).contains("roleLevel=30"));
        assertTrue(tiers.get(1), tiers.get(1).startsWith("roleLevel60 ") && tiers.get(1).contains("roleLevel=60"));
        assertEquals(5, count("roleLevelUpgrade"));
    }

    @Test
    public void onlineTimersCountFromTheLatestSubmission() {
        AppActivity game = startGame();
        long today = new java.util.Date().getTime() / 1000;
        // The second entry, 60 s later, restarts the 30-minute timer. At 40 s after it nothing has
        // fired; at 100 s after it the 1800 s mark is reached.
        enter(game, "r1", today, today, 1700);
        idle(60);
        enter(game, "r1", today, today, 1700);
        idle(40);
        assertEquals(0, count("online30Minutes"));
        idle(60);
        assertEquals(1, count("online30Minutes"));
        // Reporting 3000 s sets the 60-minute timer to 600 s: nothing at 599 s, one event at 600
        // s, and no repeats afterwards.
        enter(game, "r1", today, today, 3000);
        idle(599);
        assertEquals(0, count("online60Minutes"));
        idle(1);
        assertEquals(1, count("online60Minutes"));
        idle(3600);
        assertEquals(1, count("online30Minutes"));
        assertEquals(1, count("online60Minutes"));
    }

    private static void idle(int seconds) {
        // Advances the main looper's clock by simulated seconds, running every task that comes
        // due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    /** Enters the game with a role created and first recharged at these times (epoch seconds). */
    private static void enter(AppActivity game, String role, long created, long recharged, int online) {
        // Type 3 with level 12 and a first recharge of 30; online is the total online time in
        // seconds.
        UserExtraData enter = data(3);
        enter.setRoleID(role);
        enter.setRoleLevel("12");
        enter.setRoleCreateTime(String.valueOf(created));
        enter.setFirstRechargeTime(String.valueOf(recharged));
        enter.setFirstRechargeAmount("30");
        enter.setTotalOnlineTime(String.valueOf(online));
        game.user.submitExtraData(enter);
    }

    private static void purchase(AppActivity game, long created, long recharged) {
        // Type 9 carries only the role's creation and first-recharge times and amount.
        UserExtraData purchase = data(9);
        purchase.setRoleCreateTime(String.valueOf(created));
        purchase.setFirstRechargeTime(String.valueOf(recharged));
        purchase.setFirstRechargeAmount("30");
        game.user.submitExtraData(purchase);
    }

    @Test
    public void pluginQueriesAnswerAsWritten() {
        AppActivity game = startGame();
        // Every plug-in query gives null or false, except the pay work type, which is 4.
        assertNull(game.user.getPluginDetails());
        assertNull(game.user.getValue("any"));
        assertFalse(game.user.isFunctionSupported(308));
        assertFalse(game.user.isSupportMethod("login"));
        assertFalse(game.user.showAccountCenter());
        assertNull(game.pay.getPluginDetails());
        assertFalse(game.pay.isFunctionSupported(1));
        assertFalse(game.pay.isSupportMethod("pay"));
        assertEquals(4, game.pay.getWorkType());
    }

    /**
     * Server s1/"Server 1" and role r1/"Hero" fill every submission, which is why tracked lines
     * contain them.
     */
    private static UserExtraData data(int type) {
        UserExtraData data = new UserExtraData();
        data.setDataType(type);
        data.setServerID("s1");
        data.setServerName("Server 1");
        data.setRoleID("r1");
        data.setRoleName("Hero");
        return data;
    }

    /** Submits data of the type with its one type-specific value. */
    private static void submit(AppActivity game, int type, String value) {
        // One value goes into all four fields, so each data type finds it in whichever field it
        // reads.
        UserExtraData data = data(type);
        data.setRoleLevel(value);
        data.setVipLevel(value);
        data.setMainTaskId(value);
        data.setOpenName(value);
        game.user.submitExtraData(data);
    }

    private static List<String> tracked() {
        List<String> events = new ArrayList<String>();
        // Each Tracker log message starts with the event name followed by a space.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Tracker")) {
            events.add(item.msg);
        }
        return events;
    }

    private static long count(String event) {
        // Matching with the trailing space keeps a name from also counting events whose names
        // merely begin with it.
        return tracked().stream().filter(m -> m.startsWith(event + " ")).count();
    }

    private static String last(List<String> messages) {
        // Throws on an empty list, so callers must have tracked something first.
        return messages.get(messages.size() - 1);
    }
}

package org.cocos2dx.lua;

import com.quatetia.stub.LoginServer;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.RobolectricTestRunner;

/**
 * The README's start: the host's and the game's part only. It starts the login server stand-in,
 * launches the game, calls loginCustom as the game does and accepts the privacy policy as a new
 * player would, then prints what the game received from U8SDK.
 */
@RunWith(RobolectricTestRunner.class)
public class GameStart {

    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(GameStart.class);
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void start() throws Exception {
        LoginServer.start();
        AppActivity game = GameTestBase.startGame();
        game.user.loginCustom("");
        GameTestBase.answerPrivacy(true);
        GameTestBase.waitFor(() -> !GameTestBase.loginResults().isEmpty());
        for (String message : GameTestBase.u8()) {
            if (message.startsWith("on")) {
                System.out.println("game received from U8SDK: " + message);
            }
        }
    }
}

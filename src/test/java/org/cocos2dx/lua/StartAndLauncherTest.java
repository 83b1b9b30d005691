/*
 * Covers app start and the launcher. SDK init must be reported to the game exactly once after
 * startGame, and it must fail when the manifest meta-data has no app id. The launcher activity
 * requests permissions before it opens AppActivity, and a launch that is not the task root only
 * finishes.
 */
package org.cocos2dx.lua;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.u8.sdk.U8Application;

import org.junit.Test;

import java.util.Arrays;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Jobs 1 and 2: app start with SDK init, and the launcher. */
public class StartAndLauncherTest extends GameTestBase {

    @Test
    public void initSucceedsOnceBothHalvesAreDone() {
        // The init success message must be absent before startGame and appear exactly once after
        // it.
        assertFalse(u8().contains("onCallback(0,1,{})"));
        AppActivity game = startGame();
        assertEquals(1, u8().stream().filter(m -> m.equals("onCallback(0,1,{})")).count());
        assertTrue(u8().contains("setInitSDK(true)"));
        assertTrue(game.user != null && game.pay != null);
    }

    @Test
    public void initFailsWithoutAppId() throws Exception {
        Application host = RuntimeEnvironment.getApplication();
        PackageInfo info = shadowOf(host.getPackageManager()).getInternalMutablePackageInfo(host.getPackageName());
        // Removes the app id from the mutable package info. A new U8Application then runs
        // attachBaseContext and onCreate by hand, and must report failure code 2 with the reason.
        info.applicationInfo.metaData.remove("tianyou_appid");
        U8Application app = new U8Application();
        app.attachBaseContext(host.getBaseContext());
        app.onCreate();
        assertTrue(u8().contains("onCallback(0,2,No app id)"));
    }

    @Test
    public void launcherAsksPermissionThenOpensGame() {
        ActivityController<PermissionActivity> launcher = Robolectric.buildActivity(PermissionActivity.class).setup();
        // Robolectric records the permission request as a started intent that carries the
        // requested names.
        Intent request = shadowOf(launcher.get()).getNextStartedActivity();
        assertTrue(Arrays.asList(request.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES))
                .contains("android.permission.READ_PHONE_STATE"));
        // Nothing else starts until the activity is paused and resumed again, as it would be by
        // the system's permission prompt.
        assertNull(shadowOf(launcher.get()).getNextStartedActivity());
        launcher.pause().resume();
        assertEquals(AppActivity.class.getName(),
                shadowOf(launcher.get()).getNextStartedActivity().getComponent().getClassName());
        // After that, AppActivity is started and the launcher finishes itself.
        assertTrue(launcher.get().isFinishing());
    }

    @Test
    public void secondLaunchJustFinishes() {
        ActivityController<PermissionActivity> launcher = Robolectric.buildActivity(PermissionActivity.class);
        // When the activity is not the task root, it finishes at once and requests no permission.
        shadowOf(launcher.get()).setIsTaskRoot(false);
        launcher.setup();
        assertTrue(launcher.get().isFinishing());
        assertNull(shadowOf(launcher.get()).getLastRequestedPermission());
    }
}

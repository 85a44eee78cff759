/*
 * Runs logout, switch account and exit against a registered account, then checks the saved token
 * and the messages sent back to the game. Logout is started the way the game would start it,
 * through callFromGame; exit is started by a back key press. Each first takes the cancel branch to
 * show that nothing changed, then the confirm branch.
 */
package com.bradalix.sdk;

import android.os.Process;
import android.view.KeyEvent;

import com.MainActivity;
import com.bradalix.sdk.util.PreferenceUtil;
import com.companyname.Screen;

import org.egret.egretnativeandroid.EgretNativeAndroid;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowProcess;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/** Logout, switch account and exit, each from a running game. */
@RunWith(RobolectricTestRunner.class)
public class SdkLifecycleTest {

    @Test
    public void logoutAsksForConfirmationLogsOutAndAsksForLoginAgain() throws Exception {
        Screen.startApp();
        Screen.agreeAndRegister("core_out01");
        // Kept to prove that cancelling leaves the saved token untouched.
        String token = PreferenceUtil.getInstance().getToken();

        logoutFromGame();
        assertTrue(Screen.shows("您确定要退出当前账号吗？"));
        Screen.find("ylhd_alert_cancel").performClick();
        assertFalse(Screen.shows("退出账号"));
        assertEquals(token, PreferenceUtil.getInstance().getToken());

        logoutFromGame();
        Screen.find("ylhd_alert_confirm").performClick();
        assertTrue(Screen.waitUntil(() -> Screen.shows("注册账号"), 10000));
        // Logout leaves the token as the empty string, not null.
        assertEquals("", PreferenceUtil.getInstance().getToken());
        assertTrue(Screen.sentToGame("logout_back").contains("\"code\":0"));
    }

    @Test
    public void switchAccountLogsOutAndAsksForLoginAgain() throws Exception {
        Screen.startApp();
        Screen.agreeAndRegister("core_switch01");
        SDKHelper.switchAccount();
        assertTrue(Screen.waitUntil(() -> Screen.shows("注册账号"), 10000));
        assertEquals("", PreferenceUtil.getInstance().getToken());
        assertTrue(Screen.sentToGame("logout_back").contains("\"code\":0"));
    }

    @Test
    public void backAsksWhetherToExitAndExits() throws Exception {
        ActivityController<MainActivity> controller = Screen.startApp();
        Screen.agreeAndRegister("core_exit01");
        MainActivity activity = controller.get();

        pressBack(activity);
        assertTrue(Screen.shows("您确定要退出当前游戏吗？"));
        Screen.find("ylhd_alert_cancel").performClick();
        assertFalse(activity.isFinishing());

        pressBack(activity);
        // trapExit returns the security manager it replaced, which the finally block restores
        // whatever the click does.
        SecurityManager previous = Screen.trapExit();
        try {
            // The confirm click must end in a SecurityException from the trap with this exact
            // message. Reaching fail means the process exit was never called.
            Screen.find("ylhd_alert_confirm").performClick();
            fail("the process did not exit");
        } catch (SecurityException e) {
            assertEquals("app exited: 10", e.getMessage());
        } finally {
            System.setSecurityManager(previous);
        }
        // These effects must be visible even though the exit call was intercepted.
        assertTrue(activity.isFinishing());
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
        assertTrue(SdkLoginTest.logged("SDKCallBack", "退出应用"));
    }

    private static void pressBack(MainActivity activity) {
        // Both a down and an up event are sent, making a full key press.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    private static void logoutFromGame() {
        // Sends the logout state straight into the bridge, then requires the confirm dialog to be
        // showing.
        EgretNativeAndroid.getLastInstance().callFromGame("callNative", "{\"state\":\"logout\"}");
        assertTrue(Screen.shows("退出账号"));
    }
}

/*
 * Checks two behaviours of AlertDialog2 and the loading window. The first is how cancel acts on
 * the trial notice compared with the forced notice that logs out. The second is that both dialogs
 * follow a replacement activity. The forced notice is brought on by moving the TestServer clock
 * forward and idling the main looper, and finally puts the real clock back.
 */
package com.bradalix.sdk.ui.dialog;

import android.content.ContextWrapper;
import android.os.Looper;

import com.MainActivity;
import com.bradalix.sdk.SDKManager;
import com.bradalix.sdk.util.PreferenceUtil;
import com.companyname.Screen;
import com.companyname.TestServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Clock;
import java.time.Duration;
import java.time.ZoneId;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The cancel of AlertDialog2's notices, with and without a forced logout (the other types: SdkLifecycleTest, RealNameTest, PermissionDenialTest). */
@RunWith(RobolectricTestRunner.class)
public class DialogRulesTest {

    @Test
    public void trialNoticeCancelOnlyClosesAndTheForcedAuthNoticeLogsOutOnCancel() throws Exception {
        Screen.startApp();
        Screen.agreeAndRegister("winrule02");
        // After registration the trial notice is open; cancel only closes it, and the session
        // token stays.
        Screen.find("ylhd_alert_cancel").performClick();
        Screen.waitFor(100);
        assertFalse(Screen.shows("试玩模式说明"));
        assertFalse(PreferenceUtil.getInstance().getToken().isEmpty());

        // The server's clock runs 61 minutes ahead while the main looper is advanced 61 seconds,
        // so pending delayed work runs and meets the server's later time.
        TestServer.get().setClock(Clock.offset(Clock.system(ZoneId.of("Asia/Shanghai")), Duration.ofMinutes(61)));
        try {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
            // On this notice the cancel button reads 退出登录.
            assertTrue(Screen.waitUntil(() -> Screen.shows("[ylhd_alert_cancel] 退出登录"), 5000));
        } finally {
            // The clock is reset even if the wait fails, so later tests see real time.
            TestServer.get().setClock(Clock.system(ZoneId.of("Asia/Shanghai")));
        }
        Screen.find("ylhd_alert_cancel").performClick();
        // Cancel here logs out: the login window returns and the token is cleared.
        assertTrue(Screen.waitUntil(() -> Screen.shows("[ltsdk_login_title] 账号登录"), 10000));
        assertTrue(PreferenceUtil.getInstance().getToken().isEmpty());
    }

    /** An activity that takes the place of a finished one (same process) gets alert and loading windows of its own. */
    @Test
    public void alertAndLoadingWindowsFollowTheNewActivity() throws Exception {
        ActivityController<MainActivity> first = Screen.startApp();
        Screen.agreeAndRegister("winrule03");
        // After login, the alert singleton holds the first activity as its context.
        assertSame(first.get(), AlertDialog2.getInstance().context);
        com.garvefen.sdk.dialog.LoadingDialog.show(first.get());
        // The loading window is shown and hidden on the first activity before that activity is
        // destroyed.
        com.garvefen.sdk.dialog.LoadingDialog.hide(first.get());
        first.pause().stop().destroy();

        MainActivity second = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The SDK takes up the new activity on its own; the test waits for that before checking.
        assertTrue(Screen.waitUntil(() -> SDKManager.getInstance().getActivity() == second, 10000));
        assertSame(second, AlertDialog2.getInstance().context);
        com.garvefen.sdk.dialog.LoadingDialog.show(second);
        // The latest dialog's context wraps the second activity, so the loading window was built
        // for it and not for the destroyed one.
        assertSame(second, ((ContextWrapper) ShadowDialog.getLatestDialog().getContext()).getBaseContext());
    }
}

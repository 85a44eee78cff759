package com.bradalix.sdk.ui.dialog;

import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;

import com.bradalix.sdk.util.PreferenceUtil;
import com.companyname.Screen;
import com.companyname.TestServer;

import org.egret.egretnativeandroid.EgretNativeAndroid;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Clock;
import java.time.Duration;
import java.time.ZoneId;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Which notice or module each AlertDialog2 type leads to: confirm, and cancel with or without a forced logout. */
@RunWith(RobolectricTestRunner.class)
public class DialogRulesTest {

    @Test
    public void trialNoticeCancelOnlyClosesAndExitAccountConfirmLogsOut() throws Exception {
        Screen.startApp();
        Screen.agreeAndRegister("winrule01");
        Screen.find("ylhd_alert_cancel").performClick();
        Screen.waitFor(100);
        assertFalse(Screen.shows("试玩模式说明"));
        assertFalse(PreferenceUtil.getInstance().getToken().isEmpty());

        EgretNativeAndroid.getLastInstance().callFromGame("callNative", "{\"state\":\"logout\"}");
        Screen.waitFor(100);
        assertTrue(Screen.shows("[ylhd_alert_title] 退出账号"));
        Screen.find("ylhd_alert_confirm").performClick();
        assertTrue(Screen.waitUntil(() -> Screen.shows("[ltsdk_login_title] 账号登录"), 10000));
        assertTrue(PreferenceUtil.getInstance().getToken().isEmpty());
    }

    @Test
    public void forcedAuthNoticeAfterTheTrialLogsOutOnCancel() throws Exception {
        Screen.startApp();
        Screen.agreeAndRegister("winrule02");
        Screen.find("ylhd_alert_cancel").performClick();
        TestServer.get().setClock(Clock.offset(Clock.system(ZoneId.of("Asia/Shanghai")), Duration.ofMinutes(61)));
        try {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
            assertTrue(Screen.waitUntil(() -> Screen.shows("[ylhd_alert_cancel] 退出登录"), 5000));
        } finally {
            TestServer.get().setClock(Clock.system(ZoneId.of("Asia/Shanghai")));
        }
        Screen.find("ylhd_alert_cancel").performClick();
        assertTrue(Screen.waitUntil(() -> Screen.shows("[ltsdk_login_title] 账号登录"), 10000));
    }

    @Test
    public void permissionNoticeConfirmOpensTheAppSettings() throws Exception {
        Screen.startApp();
        Screen.find("agree_btn").performClick();
        assertTrue(Screen.waitUntil(() -> Screen.shows("注册账号"), 10000));
        AlertDialog2.getInstance().showPermissionNotice("我们需要一些权限，来实现更好的体验，是否去设置？").show();
        Screen.find("ylhd_alert_confirm").performClick();
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, intent.getAction());
        assertFalse(Screen.shows("权限提示"));
    }
}

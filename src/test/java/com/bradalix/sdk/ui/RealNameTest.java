/*
 * Registers an account so the trial notice appears, confirms it to reach the real-name window,
 * then drives that window through its checks in order. Those checks are a missing name, a missing
 * ID, an ID the server refuses and one it accepts, after which the stored user info must hold the
 * ID.
 */
package com.bradalix.sdk.ui;

import com.bradalix.sdk.util.PreferenceUtil;
import com.companyname.Screen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** With the server's flags on, the trial notice after login leads to the real-name window, which verifies. */
@RunWith(RobolectricTestRunner.class)
public class RealNameTest {

    @Test
    public void trialNoticeLeadsToRealNameWhichVerifies() throws Exception {
        Screen.startApp();
        Screen.agreeAndRegister("winrn01");
        assertTrue(Screen.shows("[ylhd_alert_title] 试玩模式说明"));
        Screen.find("ylhd_alert_confirm").performClick();
        Screen.waitFor(100);
        // Confirming closes the notice and opens the real-name window in its place.
        assertFalse(Screen.shows("试玩模式说明"));
        assertTrue(Screen.shows("[ltsdk_real_name_submit] 提交认证"));

        Screen.find("ltsdk_real_name_submit").performClick();
        // Name is checked before ID, and both toasts come right after the click, with no wait.
        assertEquals("姓名不能为空！", Screen.lastToast());
        Screen.type("ltsdk_real_name_name", "张三");
        Screen.find("ltsdk_real_name_submit").performClick();
        assertEquals("身份证号码不能为空！", Screen.lastToast());
        Screen.type("ltsdk_real_name_card", "110105199003071230");
        Screen.find("ltsdk_real_name_submit").performClick();
        // This number differs from the accepted one only in its last digit and is refused, so the
        // window stays open.
        assertTrue(Screen.waitUntil(() -> "姓名或身份证号码有误".equals(Screen.lastToast()), 5000));

        Screen.type("ltsdk_real_name_card", "110105199003071239");
        Screen.find("ltsdk_real_name_submit").performClick();
        assertTrue(Screen.waitUntil(() -> "实名认证成功".equals(Screen.lastToast()), 5000));
        assertFalse(Screen.shows("[ltsdk_real_name_submit]"));
        // On success the window closes, and the verified ID is saved in the stored user info.
        assertEquals("110105199003071239", PreferenceUtil.getInstance().getUserInfo().getIdentity());
    }
}

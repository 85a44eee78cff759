/*
 * Walks the login window's flows through the real UI against the TestServer: picking and removing
 * a saved account, phone-code login, password recovery and the input error messages. Tests that
 * need an existing account register one, then have the game send a logout so the login window
 * comes back with the SDK's saved state. Tests that need none only accept the agreement and wait
 * for the first window. Success is read from the SDK's preferences, not only from the screen.
 */
package com.bradalix.sdk.ui;

import android.widget.CheckBox;
import android.widget.TextView;

import com.bradalix.sdk.util.PreferenceUtil;
import com.companyname.Screen;
import com.companyname.TestServer;

import org.egret.egretnativeandroid.EgretNativeAndroid;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The login window: account, phone code, registration, password recovery, and the messages of wrong input. */
@RunWith(RobolectricTestRunner.class)
public class LoginPageTest {

    @Test
    public void accountLoginWithAPickedSavedAccountThatCanBeRemoved() throws Exception {
        Screen.startApp();
        Screen.agreeAndRegister("winacc01");
        // After this, the login window's saved-account list holds the account just registered.
        logoutFromGame();

        assertEquals("winacc01", text("account_item_account"));
        Screen.find("account_item_layout").performClick();
        assertEquals("winacc01", text("ltsdk_login_account"));
        // Picking the saved entry fills in both the account and the password saved with it.
        assertEquals("abc123456", text("ltsdk_login_password"));
        Screen.find("account_item_clean").performClick();
        assertFalse(Screen.shows("[account_item_account]"));
        // Removing the entry empties both the list on screen and the stored list.
        assertTrue(PreferenceUtil.getInstance().getAccountPwdInfoList().isEmpty());
        // Where the SDK's file is gone (no storage), the preferences hold the same list.
        assertTrue(new java.io.File(com.bradalix.sdk.common.Constants.FILE_PATH + "userMessage.txt").delete());
        assertTrue(PreferenceUtil.getInstance().getAccountPwdInfoList().isEmpty());

        // The fields keep the text filled in from the removed entry, so the login still works.
        Screen.find("ltsdk_login_account_btn").performClick();
        assertTrue(loggedInAs("winacc01"));
    }

    @Test
    public void phoneLoginWithTheCodeAfterTheButtonCountsDown() throws Exception {
        openLoginPage();
        Screen.find("ltsdk_login_to_phone").performClick();
        Screen.type("ltsdk_phone_number", "13712340001");
        Screen.find("ltsdk_phone_code_btn").performClick();
        // A button label ending in " S" means the countdown started, which shows that the code
        // request was accepted.
        assertTrue(Screen.waitUntil(() -> text("ltsdk_phone_code_btn").endsWith(" S"), 5000));
        // The code is read from the server's record for this number, not from a real SMS.
        String code = TestServer.get().lastCode("13712340001");
        Screen.type("ltsdk_phone_code", code);
        ((CheckBox) Screen.find("ltsdk_phone_agree")).setChecked(true);
        Screen.find("ltsdk_phone_login_btn").performClick();
        // The login counts only when the phone window's title is gone and the number is saved in
        // preferences.
        assertTrue(Screen.waitUntil(() -> !Screen.shows("手机号登录")
                && "13712340001".equals(PreferenceUtil.getInstance().getPhone()), 10000));
    }

    @Test
    public void recoveredPasswordLogsIn() throws Exception {
        Screen.startApp();
        Screen.agreeAndRegister("winfor01", "13712340002");
        logoutFromGame();

        Screen.find("ltsdk_login_to_forget").performClick();
        Screen.type("ltsdk_forget_account", "winfor01");
        Screen.find("ltsdk_forget_query_btn").performClick();
        // The query must show the phone bound at registration before a code can be sent.
        assertTrue(Screen.waitUntil(() -> text("ltsdk_forget_phone").equals("13712340002"), 5000));
        Screen.find("ltsdk_forget_code_btn").performClick();
        assertTrue(Screen.waitUntil(() -> text("ltsdk_forget_code_btn").endsWith(" S"), 5000));
        Screen.type("ltsdk_forget_code", TestServer.get().lastCode("13712340002"));
        Screen.find("ltsdk_forget_verify_btn").performClick();
        // A correct code moves the window on to the new-password step.
        assertTrue(Screen.waitUntil(() -> Screen.shows("[ltsdk_forget_password_btn]"), 5000));
        Screen.type("ltsdk_forget_password", "newpass789");
        Screen.find("ltsdk_forget_password_btn").performClick();
        assertTrue(Screen.waitUntil(() -> Screen.shows("[ltsdk_login_title] 账号登录"), 5000));
        // After a reset, the login window comes back with the new password already filled in.
        assertEquals("newpass789", text("ltsdk_login_password"));

        Screen.find("ltsdk_login_account_btn").performClick();
        assertTrue(loggedInAs("winfor01"));
    }

    @Test
    public void wrongInputShowsTheServiceMessage() throws Exception {
        openLoginPage();
        // Checks run in order: empty account, then empty password, then the server's answer. The
        // first two toasts are checked right after the click, with no wait.
        Screen.find("ltsdk_login_account_btn").performClick();
        assertEquals("账号不能为空！", Screen.lastToast());
        Screen.type("ltsdk_login_account", "winnobody");
        Screen.find("ltsdk_login_account_btn").performClick();
        assertEquals("密码不能为空！", Screen.lastToast());
        Screen.type("ltsdk_login_password", "abc123456");
        Screen.find("ltsdk_login_account_btn").performClick();
        // The unknown account passes the local checks, and the server's message becomes the toast.
        assertTrue(Screen.waitUntil(() -> "账号不存在".equals(Screen.lastToast()), 5000));

        Screen.find("ltsdk_login_to_phone").performClick();
        // Seven digits are rejected on the spot, so no code request is made.
        Screen.type("ltsdk_phone_number", "1371234");
        Screen.find("ltsdk_phone_code_btn").performClick();
        assertEquals("手机号长度错误！", Screen.lastToast());
        Screen.type("ltsdk_phone_number", "13712340003");
        Screen.type("ltsdk_phone_code", "123456");
        // The number and code are valid, but the agreement box is left unticked.
        Screen.find("ltsdk_phone_login_btn").performClick();
        assertEquals("您未阅读并同意\n《用户注册服务协议》", Screen.lastToast());

        Screen.find("ltsdk_login_back").performClick();
        Screen.find("ltsdk_login_to_register").performClick();
        Screen.type("ltsdk_register_account", "winbad01");
        // Five characters is one below the six-character minimum.
        Screen.type("ltsdk_register_password", "abc12");
        Screen.find("ltsdk_register_btn").performClick();
        assertEquals("设置密码规则，密码不能低于6位数！", Screen.lastToast());
        Screen.type("ltsdk_register_password", "abc123456");
        // The two password fields differ, so the registration is refused.
        Screen.type("ltsdk_register_password_again", "abc654321");
        Screen.find("ltsdk_register_btn").performClick();
        assertTrue(Screen.waitUntil(() -> "两次输入的密码不一致".equals(Screen.lastToast()), 5000));
        // After the refusal, the register window stays open.
        assertTrue(Screen.shows("[ltsdk_login_title] 注册账号"));
    }

    private static void openLoginPage() throws Exception {
        Screen.startApp();
        Screen.find("agree_btn").performClick();
        // The register entry showing marks that the window after the agreement is up.
        assertTrue(Screen.waitUntil(() -> Screen.shows("注册账号"), 10000));
    }

    /** The game asks to log out; the SDK's confirm leads back to the login window. */
    private static void logoutFromGame() throws Exception {
        // The game side sends callNative with a logout state, and the SDK's confirm alert is given
        // 200 ms to appear.
        EgretNativeAndroid.getLastInstance().callFromGame("callNative", "{\"state\":\"logout\"}");
        Screen.waitFor(200);
        Screen.find("ylhd_alert_confirm").performClick();
        assertTrue(Screen.waitUntil(() -> Screen.shows("[ltsdk_login_title] 账号登录"), 10000));
    }

    private static boolean loggedInAs(String account) throws Exception {
        // Logged in means the login title is gone and the saved user info names the account; 10 s
        // are allowed for the server round trip.
        return Screen.waitUntil(() -> !Screen.shows("[ltsdk_login_title]") && PreferenceUtil.getInstance().getUserInfo() != null
                && account.equals(PreferenceUtil.getInstance().getUserInfo().getAccount()), 10000);
    }

    private static String text(String idName) {
        // The id must name a TextView; any other view type fails with a ClassCastException.
        return ((TextView) Screen.find(idName)).getText().toString();
    }
}

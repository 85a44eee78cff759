/*
 * Covers SDK start-up and login against the local test server. The cases are init failure, a fresh
 * user registering, token login on restart, an expired token, device login, token error codes and
 * the age rule. Tests steer the server by failing its next request or shifting its clock. Results
 * are read from saved preferences, the Robolectric log and messages the bridge sent to the game.
 * The server clock is shared, so every test ends by setting it back to the system clock in the
 * Shanghai zone.
 */
package com.bradalix.sdk;

import android.app.Application;
import android.os.Bundle;

import com.MainActivity;
import com.bradalix.sdk.bean.UserInfo;
import com.bradalix.sdk.util.PreferenceUtil;
import com.companyname.Screen;
import com.companyname.TestServer;

import org.egret.egretnativeandroid.EgretNativeAndroid;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.time.Clock;
import java.time.DayOfWeek;
import java.time.Duration;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.time.temporal.TemporalAdjusters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Init, the login paths (window, token, device) and the rules they rest on: token error codes, age from an ID card. */
@RunWith(RobolectricTestRunner.class)
public class SdkLoginTest {

    private static final ZoneId SHANGHAI = ZoneId.of("Asia/Shanghai");

    @After
    public void serverClockBack() throws Exception {
        // Runs after every test, since several tests move the server clock and it would otherwise
        // carry over.
        TestServer.get().setClock(Clock.system(SHANGHAI));
    }

    @Test
    public void initFailureIsReportedAndNoLoginFollows() throws Exception {
        // Before init has run at all, account and pay calls are refused without a crash.
        Screen.newProcess();
        SDKManager.getInstance().login();
        SDKManager.getInstance().logout();
        SDKManager.getInstance().switchAccount();
        SDKManager.getInstance().pay(new com.bradalix.sdk.bean.SDKPayParam());

        // Only the next init request is failed, with status 500. The callback log must then report
        // the failure and carry that status.
        TestServer.get().failNext("sdk/init", 500);
        Screen.startApp();
        Screen.find("agree_btn").performClick();
        assertTrue(Screen.waitUntil(() -> logged("SDKCallBack", "初始化失败"), 10000));
        assertTrue(logged("SDKCallBack", "500"));
        // The update finishes and asks for login; with init failed no login window comes.
        assertTrue(Screen.waitUntil(() -> logged("BCSDK", "更新资源完毕"), 10000));
        // A short pause gives a login window time to appear, so its absence means something.
        Screen.waitFor(300);
        assertFalse(Screen.shows("注册账号"));
    }

    @Test
    public void freshUserRegistersAndTheGameGetsTheToken() throws Exception {
        Screen.startApp();
        Screen.agreeAndRegister("core_fresh01");
        assertTrue(logged("SDKCallBack", "初始化成功"));
        assertNotNull(game().getRootFrameLayout());
        assertEquals("core_fresh01", PreferenceUtil.getInstance().getUserInfo().getAccount());
        String token = PreferenceUtil.getInstance().getToken();
        assertFalse(token.isEmpty());
        game().callFromGame("callNative", "{\"state\":\"login\"}");
        String back = Screen.sentToGame("login_back");
        // The login_back reply must hand the game the same token that was saved at registration.
        assertTrue(back, back.contains("\"code\":0") && back.contains("\"token\":\"" + token + "\""));
    }

    @Test
    public void returningUserLogsInByToken() throws Exception {
        ActivityController<MainActivity> first = Screen.startApp();
        Screen.agreeAndRegister("core_back01");
        String uid = PreferenceUtil.getInstance().getUid();
        // Restarting the activity keeps the preferences, so the saved token is used and the same
        // uid comes back without the login window.
        restart(first);
        assertTrue(Screen.waitUntil(() -> game().getRootFrameLayout() != null, 15000));
        assertFalse(Screen.shows("注册账号"));
        assertEquals(uid, PreferenceUtil.getInstance().getUid());
    }

    @Test
    public void expiredTokenClearsTheAccountAndAsksAgain() throws Exception {
        ActivityController<MainActivity> first = Screen.startApp();
        Screen.agreeAndRegister("core_old01");
        // Moving the server clock 8 days ahead makes the saved token expired for the next token
        // login.
        TestServer.get().setClock(Clock.offset(Clock.system(SHANGHAI), Duration.ofDays(8)));
        restart(first);
        assertTrue(Screen.waitUntil(() -> Screen.shows("注册账号"), 15000));
        assertEquals("", PreferenceUtil.getInstance().getToken());
        // The login goes on in the window: the game is told of no failure.
        assertEquals(0, loginBacksFailed());
    }

    @Test
    public void deviceLoginRunsWhenItsSettingIsOn() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Bundle metaData = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.metaData;
        // The flag is set on the package manager's mutable copy and switched back off in finally,
        // so other tests see it off.
        metaData.putBoolean("LTSDK_DEVICE_LOGIN", true);
        try {
            Screen.startApp();
            Screen.find("agree_btn").performClick();
            assertTrue(Screen.waitUntil(() -> game().getRootFrameLayout() != null, 15000));
            assertFalse(Screen.shows("注册账号"));
            // A device login creates an account whose name starts with g.
            assertTrue(PreferenceUtil.getInstance().getUserInfo().getAccount().startsWith("g"));
        } finally {
            metaData.putBoolean("LTSDK_DEVICE_LOGIN", false);
        }
    }

    /** Only the token codes clear the account and ask again; anti-addiction codes clear it and tell why; other errors keep it. */
    @Test
    public void tokenLoginErrorsByCode() throws Exception {
        Screen.startApp();
        Screen.agreeAndRegister("core_codes01");
        String token = PreferenceUtil.getInstance().getToken();

        // The failure count is taken before the call, so the wait below detects a new code 1 reply
        // rather than an old one.
        int failures = loginBacksFailed();
        TestServer.get().failNext("user/tokenLogin", 500);
        SDKHelper.login();
        assertTrue(Screen.waitUntil(() -> loginBacksFailed() > failures, 10000));
        // A server error is not a token code, so the token stays and no login window opens.
        assertEquals(token, PreferenceUtil.getInstance().getToken());
        assertFalse(Screen.shows("注册账号"));

        // A minor (real name from the trial notice) outside the allowed hours: 50080.
        Screen.find("ylhd_alert_confirm").performClick();
        Screen.type("ltsdk_real_name_name", "张小明");
        Screen.type("ltsdk_real_name_card", idCard(LocalDate.now().minusYears(10)));
        Screen.find("ltsdk_real_name_submit").performClick();
        assertTrue(Screen.waitUntil(() -> !PreferenceUtil.getInstance().getUserInfo().getIdentity().isEmpty(), 10000));
        // Fixes the server clock at 10:00 on the last Monday before today, Shanghai time, which
        // the test treats as outside the allowed hours.
        TestServer.get().setClock(Clock.fixed(LocalDate.now(SHANGHAI).with(TemporalAdjusters.previous(DayOfWeek.MONDAY))
                .atTime(10, 0).atZone(SHANGHAI).toInstant(), SHANGHAI));
        SDKHelper.login();
        assertTrue(Screen.waitUntil(() -> Screen.shows("防沉迷提示"), 10000));
        assertEquals("", PreferenceUtil.getInstance().getToken());
        assertFalse(Screen.shows("注册账号"));
    }

    /** Under 18 by the ID card's birth date (to the day) the anti-addiction notice shows at login. */
    @Test
    public void ageFromTheIdCardDecidesTheMinorsNotice() throws Exception {
        Screen.startApp();
        Screen.agreeAndRegister("core_age01");
        Screen.find("ylhd_alert_cancel").performClick();
        LocalDate today = LocalDate.now();

        // Someone born exactly 18 years ago today counts as an adult. A birth date one day later
        // reaches 18 tomorrow, so the notice shows.
        loginWithIdentity(idCard(today.minusYears(18)));
        assertFalse(Screen.shows("防沉迷提示"));
        loginWithIdentity(idCard(today.minusYears(18).plusDays(1)));
        assertTrue(Screen.shows("防沉迷提示"));
    }

    private static void loginWithIdentity(String identity) throws Exception {
        UserInfo user = PreferenceUtil.getInstance().getUserInfo();
        user.setIdentity(identity);
        // Called directly with the edited user and a notice text, so the identity is the only
        // input that changes between the two calls.
        SDKManager.getInstance().getLoginManager().onLoginSuccess(user, "未成年人限制游戏");
        Screen.waitFor(100);
    }

    /** An 18-character ID card number with a valid check digit. */
    static String idCard(LocalDate birth) {
        // A 17-character body: 110101, the birth date as yyyyMMdd, then 123.
        String body = "110101" + birth.format(DateTimeFormatter.BASIC_ISO_DATE) + "123";
        int[] weights = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            sum += (body.charAt(i) - '0') * weights[i];
        }
        // Each body digit is multiplied by its weight, the products are summed, and the sum mod 11
        // indexes the table. For 2000-01-01 the sum is 65, 65 % 11 is 10, and index 10 is '2'.
        return body + "10X98765432".charAt(sum % 11);
    }

    private static void restart(ActivityController<MainActivity> running) throws Exception {
        // The running activity is taken down fully before the next start.
        running.pause().stop().destroy();
        Screen.startApp();
    }

    private static EgretNativeAndroid game() {
        return EgretNativeAndroid.getLastInstance();
    }

    private static int loginBacksFailed() {
        int n = 0;
        for (java.util.Map.Entry<String, String> sent : game().sentMessages) {
            // Counts login_back messages that carry code 1 among everything sent to the game so
            // far.
            if (sent.getValue().contains("\"state\":\"login_back\"") && sent.getValue().contains("\"code\":1")) {
                n++;
            }
        }
        return n;
    }

    static boolean logged(String tag, String part) {
        // True once any log line under the tag contains the text. The other SDK tests use it too.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            if (item.msg.contains(part)) {
                return true;
            }
        }
        return false;
    }
}

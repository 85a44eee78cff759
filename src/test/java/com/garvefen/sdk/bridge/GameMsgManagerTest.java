package com.garvefen.sdk.bridge;

import com.bradalix.sdk.util.PreferenceUtil;
import com.companyname.Screen;

import org.egret.egretnativeandroid.EgretNativeAndroid;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** The game's account, pay and share messages through callNative, and what a bad message gets. */
@RunWith(RobolectricTestRunner.class)
public class GameMsgManagerTest {

    @Test
    public void loginPayAndLogoutAnswerTheGame() throws Exception {
        Screen.startApp();
        Screen.agreeAndRegister("brgmsg01");
        String uid = PreferenceUtil.getInstance().getUid();

        game("{\"state\":\"login\"}");
        String login = Screen.sentToGame("login_back");
        assertNotNull(login);
        assertTrue(login, login.contains("\"code\":0") && login.contains(uid));

        // No role has been reported yet, so the SDK refuses the order.
        game("{\"state\":\"pay\",\"data\":{\"cp_order_id\":\"brg-1\",\"amount\":\"6.0\",\"goods_id\":\"g1\",\"goods_desc\":\"钻石\"}}");
        assertTrue(Screen.waitUntil(() -> Screen.sentToGame("pay_back") != null, 5000));
        assertTrue(Screen.sentToGame("pay_back").contains("\"code\":1"));

        game("{\"state\":\"logout\"}");
        assertTrue(Screen.waitUntil(() -> Screen.shows("您确定要退出当前账号吗"), 5000));
        Screen.find("ylhd_alert_confirm").performClick();
        assertTrue(Screen.waitUntil(() -> Screen.sentToGame("logout_back") != null, 5000));
        assertTrue(Screen.sentToGame("logout_back").contains("\"code\":0"));
        assertTrue(Screen.waitUntil(() -> Screen.shows("注册账号"), 5000));
    }

    @Test
    public void sharesAnswerAndBadMessagesGetAnError() throws Exception {
        Screen.startApp();
        Screen.agreeAndRegister("brgmsg02");

        // WeChat is not installed here.
        game("{\"state\":\"wechat_share\",\"data\":{\"title\":\"来玩\",\"description\":\"一起\",\"url\":\"https://example.com\"}}");
        assertTrue(Screen.waitUntil(() -> Screen.sentToGame("wechat_share_back") != null, 3000));
        assertTrue(Screen.sentToGame("wechat_share_back").contains("\"code\":1"));
        game("{\"state\":\"wechat_bind\"}");
        assertTrue(Screen.waitUntil(() -> Screen.sentToGame("wechat_bind_back") != null, 3000));
        assertTrue(Screen.sentToGame("wechat_bind_back").contains("\"code\":1"));

        // Data as a JSON object: numbers are signed as the game wrote them, empty values are left out.
        game("{\"state\":\"make_sign\",\"key\":\"k2\",\"data\":{\"role\":\"r1\",\"level\":12,\"note\":\"\"}}");
        String sign = Screen.sentToGame("make_sign_back");
        assertTrue(sign, sign.contains("\"key\":\"k2\"")
                && sign.contains("\"sign\":\"" + md5("level=12&role=r1&key=YOUR_SIGN_KEY") + "\""));

        game("{\"state\":\"no_such_state\"}");
        String unknown = Screen.sentToGame("no_such_state");
        assertNotNull(unknown);
        assertTrue(unknown, unknown.contains("\"code\":1"));

        List<Map.Entry<String, String>> sent = EgretNativeAndroid.getLastInstance().sentMessages;
        int before = sent.size();
        game("{not json");
        assertEquals(before + 1, sent.size());
        String bad = sent.get(before).getValue();
        assertTrue(bad, bad.contains("\"code\":1"));
        assertFalse(bad, bad.contains("\"state\""));
    }

    private static String md5(String text) throws Exception {
        byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
        return String.format("%032x", new BigInteger(1, digest));
    }

    private static void game(String json) {
        EgretNativeAndroid.getLastInstance().callFromGame("callNative", json);
    }
}

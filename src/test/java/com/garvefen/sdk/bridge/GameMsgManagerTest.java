package com.garvefen.sdk.bridge;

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

/** make_sign with its data as a JSON object, and what an unknown state or a bad message gets. */
@RunWith(RobolectricTestRunner.class)
public class GameMsgManagerTest {

    @Test
    public void makeSignOfAnObjectAndBadMessagesGetAnError() throws Exception {
        // The app is started and an account registered before any game message is sent, so the
        // bridge runs as it does for a signed-in player.
        Screen.startApp();
        Screen.agreeAndRegister("brgmsg02");

        // Data as a JSON object: numbers are signed as the game wrote them, empty values are left out.
        game("{\"state\":\"make_sign\",\"key\":\"k2\",\"data\":{\"role\":\"r1\",\"level\":12,\"note\":\"\"}}");
        String sign = Screen.sentToGame("make_sign_back");
        assertTrue(sign, sign.contains("\"key\":\"k2\"")
                && sign.contains("\"sign\":\"" + md5("level=12&role=r1&key=YOUR_SIGN_KEY") + "\""));

        game("{\"state\":\"no_such_state\"}");
        String unknown = Screen.sentToGame("no_such_state");
        assertNotNull(unknown);
        assertTrue(unknown, unknown.contains("\"code\":1"));

        // The reply to the bad message has no state, so sentToGame cannot find it by name;
        // counting the sent list before and after picks out exactly the one new entry.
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
        // BigInteger with signum 1 reads the digest as positive, and %032x pads with leading
        // zeros, so a digest starting with 0x0a still gives 32 hex digits.
        return String.format("%032x", new BigInteger(1, digest));
    }

    private static void game(String json) {
        EgretNativeAndroid.getLastInstance().callFromGame("callNative", json);
    }
}

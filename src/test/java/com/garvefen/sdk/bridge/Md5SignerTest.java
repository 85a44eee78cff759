/*
 * Checks Md5Signer's rule directly and against the test server. Fields whose value is null or
 * empty, and any existing sign field, are dropped. The rest are sorted by key and joined as
 * key=value with &, followed by &key= and the secret, and the result is MD5-hashed to lowercase
 * hex. The second test shows the server accepts a signed update request and rejects one changed
 * after signing.
 */
package com.garvefen.sdk.bridge;

import com.bradalix.sdk.framework.okhttp.OkHttpUtils;
import com.bradalix.sdk.framework.okhttp.callback.JsonCallback;
import com.companyname.Screen;
import com.companyname.TestServer;
import com.garvefen.sdk.ApiUrls;
import com.garvefen.sdk.bean.UpdateInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class Md5SignerTest {

    @Test
    public void signIsTheMd5OfTheSortedNonEmptyFieldsAndTheSecret() throws Exception {
        // HashMap iteration order is arbitrary, so the key-ordered expected string (app, b,
        // version) shows that the signer sorts the keys itself. Values go in unencoded: the
        // Chinese text and the space appear as they are.
        Map<String, Object> p = new HashMap<>();
        p.put("version", 3);
        p.put("app", "游戏");
        p.put("b", "x y");
        p.put("empty", "");
        p.put("none", null);
        p.put("sign", "earlier");
        assertEquals(md5("app=游戏&b=x y&version=3&key=YOUR_SIGN_KEY"), Md5Signer.getInstance().sign(p));
    }

    @Test
    public void serverAcceptsTheSignAndRefusesATamperedRequest() throws Exception {
        TestServer.get();
        Map<String, Object> p = new HashMap<>();
        p.put("game_type", 2);
        p.put("platform_code", "lt");
        p.put("os", "1");
        p.put("version", 1);
        p.put("package_code", "com.companyname");
        p.put("time", System.currentTimeMillis() / 1000);
        // The sign is computed before it is put into the map, so it covers only the other six
        // fields.
        p.put("sign", Md5Signer.getInstance().sign(p));
        assertEquals("0", askForUpdate(p));

        // Changing version after signing leaves the old sign in place, so the server's own MD5 no
        // longer matches and it answers 40001.
        p.put("version", 2);
        assertEquals("40001 签名错误", askForUpdate(p));
    }

    private static String askForUpdate(Map<String, Object> params) throws Exception {
        // A one-element array lets the anonymous callback hand its answer back. If no answer comes
        // within 5000 ms, it stays null and the caller's assertEquals fails.
        final String[] answer = new String[1];
        OkHttpUtils.get().url(ApiUrls.getUpdateUrl()).params(params).build().execute(new JsonCallback<UpdateInfo>() {
            @Override
            public void onResponse(UpdateInfo data) {
                answer[0] = "0";
            }

            @Override
            public void onError(int code, String msg) {
                answer[0] = code + " " + msg;
            }

            @Override
            protected boolean needShowLoading() {
                return false;
            }
        });
        Screen.waitUntil(() -> answer[0] != null, 5000);
        return answer[0];
    }

    private static String md5(String text) throws Exception {
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
            // Each byte gives two forDigit nibbles in lowercase, so leading zeros are kept, the
            // same output as the %032x format in GameMsgManagerTest.
            hex.append(Character.forDigit((b >> 4) & 15, 16)).append(Character.forDigit(b & 15, 16));
        }
        return hex.toString();
    }
}

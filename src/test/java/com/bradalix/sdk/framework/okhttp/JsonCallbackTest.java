/*
 * Runs real requests against the TestServer and turns each JsonCallback outcome into one string. A
 * single test can then check a success, a server error code, a body that is not JSON and an HTTP
 * failure. The answer helper blocks through Screen.waitUntil until one of the two callbacks has
 * filled its one-element array.
 */
package com.bradalix.sdk.framework.okhttp;

import com.bradalix.sdk.framework.okhttp.callback.JsonCallback;
import com.bradalix.sdk.framework.okhttp.request.RequestCall;
import com.companyname.Screen;
import com.companyname.TestServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import static org.junit.Assert.assertEquals;

/** The SDK server's envelope {"code","msg","data"} as JsonCallback hands it over. */
@RunWith(RobolectricTestRunner.class)
public class JsonCallbackTest {

    @Test
    public void envelopeCodesAndFailuresReachTheCallback() throws Exception {
        String base = TestServer.get().baseUrl();
        Map<String, Object> none = new HashMap<>();

        // Code 0 from sdk/init reaches onResponse, and the data map holds the real_name_auth key,
        // which gives "data true".
        assertEquals("data true", answer(OkHttpUtils.post().url(base + "sdk/init").params(none).build()));

        Map<String, Object> login = Collections.<String, Object>singletonMap("account", "nobody_net");
        // A nonzero envelope code goes to onError together with the server's msg, here code 50005.
        assertEquals("50005 账号不存在", answer(OkHttpUtils.post().url(base + "user/accountLogin").params(login).build()));

        String notJson = answer(OkHttpUtils.get().url(base + "wap/agreement").build());
        // Only the first character is checked: a page that is not JSON still ends in onError, with
        // a code starting with 1.
        assertEquals("1", notJson.substring(0, 1));

        // failNext makes only the next sdk/init request fail with HTTP 503.
        TestServer.get().failNext("sdk/init", 503);
        String failed = answer(OkHttpUtils.post().url(base + "sdk/init").params(none).build());
        // The status must appear both as the code at the front and at the end of the message, as
        // in "503 … 503".
        assertEquals("503", failed.substring(0, 3));
        assertEquals("503", failed.substring(failed.length() - 3));
    }

    /** "data " + whether the init data came for code 0, else "code msg". */
    private static String answer(RequestCall call) throws Exception {
        // A one-element array lets the anonymous callback store its result, since a captured local
        // must be effectively final.
        final String[] answer = new String[1];
        call.execute(new JsonCallback<Map<String, Object>>() {
            @Override
            public void onResponse(Map<String, Object> data) {
                answer[0] = "data " + data.containsKey("real_name_auth");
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
        // The wait's result is not checked, so if neither callback ran within 5000 ms the method
        // returns null.
        Screen.waitUntil(() -> answer[0] != null, 5000);
        return answer[0];
    }
}

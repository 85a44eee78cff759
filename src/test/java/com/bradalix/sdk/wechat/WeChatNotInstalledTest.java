/*
 * Starts the app and registers an account so the game runs. It then sends the game's bind request
 * and its share request through callNative, and checks that each reply the app sends back to the
 * game carries code 1. Nothing in the test installs the messaging app, so the reply must come from
 * the error path.
 */
package com.bradalix.sdk.wechat;

import com.companyname.Screen;

import org.egret.egretnativeandroid.EgretNativeAndroid;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertTrue;

/** Without the WeChat app, bind and share answer the game with an error. */
@RunWith(RobolectricTestRunner.class)
public class WeChatNotInstalledTest {

    @Test
    public void bindAndShareAnswerWithAnError() throws Exception {
        Screen.startApp();
        Screen.agreeAndRegister("core_wx01");
        EgretNativeAndroid game = EgretNativeAndroid.getLastInstance();

        game.callFromGame("callNative", "{\"state\":\"wechat_bind\"}");
        // sentToGame returns the latest message with this state, so null means the app never
        // replied; String.valueOf keeps the assertion message printable in that case.
        String bind = Screen.sentToGame("wechat_bind_back");
        assertTrue(String.valueOf(bind), bind != null && bind.contains("\"code\":1"));

        game.callFromGame("callNative", "{\"state\":\"wechat_share\",\"data\":{\"title\":\"来玩\",\"description\":\"一起来\","
                + "\"url\":\"http://127.0.0.1/\",\"scene\":0}}");
        String share = Screen.sentToGame("wechat_share_back");
        assertTrue(String.valueOf(share), share != null && share.contains("\"code\":1"));
    }
}

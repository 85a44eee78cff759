/*
 * Follows a game payment from the game's pay call to the result the game gets back. payFromGame
 * registers an account, reports a role and waits until the server has it, then sends pay. pick
 * taps a channel and returns the Intent of the pay page it started. The outcome is read from the
 * pay_back the SDK sends to the game after the game activity is paused and resumed. The server's
 * order state is set by opening the pay URL or by calling markPaid.
 */
package com.bradalix.sdk.ui;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;

import com.MainActivity;
import com.bradalix.sdk.android.activity.WebViewActivity;
import com.bradalix.sdk.bean.PayResponse;
import com.bradalix.sdk.util.GsonUtil;
import com.companyname.Screen;
import com.companyname.TestServer;

import org.egret.egretnativeandroid.EgretNativeAndroid;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** `pay` from the game: the channel window, the order's pay page, and pay_back after the game resumes. */
@RunWith(RobolectricTestRunner.class)
public class PayWindowTest {

    @Test
    public void pickedChannelOpensThePayPageAndUnpaidOrderReportsFailureOnResume() throws Exception {
        ActivityController<MainActivity> game = payFromGame("winpay01");
        assertTrue(Screen.shows("[ylhd_select_pay_item_name] 微信支付"));
        Intent intent = pick("winpay01");
        // Type 1 and a json extra holding the order are what the pay page is started with.
        assertEquals(1, intent.getIntExtra("type", 0));
        PayResponse order = GsonUtil.json2Bean(intent.getStringExtra("json"), PayResponse.class);
        WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
        // The pay page loads exactly the URL given in the order.
        assertEquals(order.getUrl(), shadowOf((WebView) page.findViewById(com.companyname.R.id.ltsdk_webview)).getLastLoadedUrl());

        // Nothing is reported while the pay page is open; the result is asked for only when the
        // game resumes.
        assertNull(Screen.sentToGame("pay_back"));
        // Pausing and resuming the game activity makes the SDK query the order, and an unpaid
        // order yields a pay_back with 支付失败.
        game.pause().resume();
        assertTrue(Screen.waitUntil(() -> Screen.sentToGame("pay_back") != null, 5000));
        assertTrue(Screen.sentToGame("pay_back"), Screen.sentToGame("pay_back").contains("支付失败"));
    }

    @Test
    public void payingOrderWaitsAndPaidOrderReportsSuccessOnResume() throws Exception {
        ActivityController<MainActivity> game = payFromGame("winpay02");
        Intent intent = pick("winpay02");
        // The pay page is opened (the order is paying): the game is not told of a failure, and asked again later.
        String url = GsonUtil.json2Bean(intent.getStringExtra("json"), PayResponse.class).getUrl();
        // Fetching the pay URL once puts the order into the paying state on the server.
        new java.net.URL(url).openStream().close();
        game.pause().resume();
        // For a paying order, resuming shows the waiting toast and sends nothing to the game.
        assertTrue(Screen.waitUntil(() -> "支付已经进行，需要等待支付结果~".equals(Screen.lastToast()), 5000));
        assertNull(Screen.sentToGame("pay_back"));
        // The orderId passed to pay was the account name, so markPaid takes the same string.
        TestServer.get().markPaid("winpay02");
        // The second resume queries the order again and now reports success.
        game.pause().resume();
        assertTrue(Screen.waitUntil(() -> Screen.sentToGame("pay_back") != null, 5000));
        assertTrue(Screen.sentToGame("pay_back"), Screen.sentToGame("pay_back").contains("支付成功"));
    }

    @Test
    public void wechatChannelOpensItsAppByScheme() throws Exception {
        payFromGame("winpay03");
        View wechat = Screen.find("ylhd_select_pay_item_name");
        // The name view's grandparent is taken as the channel ListView, as in the row layout used
        // here; index 1 is the second visible row.
        ListView list = (ListView) wechat.getParent().getParent();
        list.getChildAt(1).performClick();
        assertTrue(Screen.waitUntil(() -> !Screen.shows("[ltsdk_pay_amount]"), 5000));
        Intent intent = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        // This channel starts no pay page; instead it opens a VIEW intent with the weixin scheme.
        assertEquals("weixin", intent.getData().getScheme());
    }

    /** Logs a new account in, reports a role and pays 6 yuan from the game; returns once the channel window shows. */
    private static ActivityController<MainActivity> payFromGame(String account) throws Exception {
        ActivityController<MainActivity> game = Screen.startApp();
        Screen.agreeAndRegister(account);
        EgretNativeAndroid egret = EgretNativeAndroid.getLastInstance();
        // The role id is built from the account, so hasRole can tell this test's role apart from
        // others on the server.
        egret.callFromGame("submitRole", "{\"createRole\":true,\"roleId\":\"r-" + account + "\",\"roleName\":\"剑客\","
                + "\"roleLevel\":1,\"serverId\":\"1\",\"serverName\":\"一区\",\"createTime\":\"1700000000\"}");
        // Pay is sent only once the server lists the role.
        assertTrue(Screen.waitUntil(() -> hasRole("r-" + account), 5000));
        egret.callFromGame("pay", "{\"price\":600,\"orderId\":\"" + account + "\",\"productId\":\"p60\","
                + "\"productName\":\"60钻石\",\"transStr\":{\"id\":\"t1\"}}");
        // The price is given in hundredths: 600 shows as 6.0, that is 600 / 100.
        assertTrue(Screen.waitUntil(() -> Screen.shows("[ltsdk_pay_amount] 6.0"), 5000));
        return game;
    }

    /** Picks the first channel; returns the started pay page's intent once the order exists. */
    private static Intent pick(String cpOrderId) throws Exception {
        Screen.find("ylhd_select_pay_item_layout").performClick();
        // The channel window closing marks that the order was created and the page started.
        assertTrue(Screen.waitUntil(() -> !Screen.shows("[ltsdk_pay_amount]"), 5000));
        Intent intent = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // getNextStartedActivity returns started Intents in order; the pay page must be
        // WebViewActivity titled 支付.
        assertEquals(WebViewActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("支付", intent.getStringExtra("title"));
        return intent;
    }

    private static boolean hasRole(String roleId) {
        try {
            // The id is compared with the role_id field of each role the server stored.
            for (java.util.Map<String, String> role : TestServer.get().roles()) {
                if (roleId.equals(role.get("role_id"))) {
                    return true;
                }
            }
            return false;
        } catch (Exception e) {
            // Any exception is rethrown unchecked, so callers need no throws clause and the method
            // fits in a wait condition.
            throw new IllegalStateException(e);
        }
    }
}

/*
 * Drives the floating menu end to end against the TestServer data. openMenu starts the app,
 * registers the given account and taps the ball, and each test then taps one menu entry and checks
 * what it opens. The ball is located by its visible "菜单" label, walking every window root depth
 * first, so it is found whichever window hosts it. The report test rewrites the server's sdk.json
 * and puts the stock text back in a finally block.
 */
package com.bradalix.sdk.ui;

import android.content.ClipboardManager;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.MainActivity;
import com.bradalix.sdk.ui.dialog.ActivityDialog;
import com.bradalix.sdk.util.PreferenceUtil;
import com.companyname.Screen;
import com.companyname.TestServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The floating ball after login and each entry of its menu. */
@RunWith(RobolectricTestRunner.class)
public class FloatMenuTest {

    @Test
    public void userPageOpensTheUsersWebPage() throws Exception {
        openMenu("winfm01");
        Screen.find("ltsdk_float_user").performClick();
        assertTrue(Screen.waitUntil(ActivityDialog::isActivityShowing, 5000));
        // Opening the user page also closes the menu, so its hide entry is no longer shown.
        assertFalse(Screen.shows("[ltsdk_float_hide]"));
        String url = shadowOf((WebView) Screen.find("bc_activity_webview")).getLastLoadedUrl();
        // The uid must be the last query parameter and must equal the uid saved in preferences for
        // the logged-in user.
        assertTrue(url, url.contains("wap/user?") && url.endsWith("&uid=" + PreferenceUtil.getInstance().getUid()));
        // An address with a query of its own gets the parameters after an '&'.
        ActivityDialog.showActivity(0.5, "left", TestServer.get().baseUrl() + "wap/user?tab=gift");
        // Requiring no "gift?" rules out a second '?' being added after the address's own query.
        url = shadowOf((WebView) Screen.find("bc_activity_webview")).getLastLoadedUrl();
        assertTrue(url, url.contains("wap/user?tab=gift&game_id=") && !url.contains("gift?"));
    }

    @Test
    public void giftBagsAreListedAndClaimed() throws Exception {
        openMenu("winfm02");
        Screen.find("ltsdk_float_gift").performClick();
        // The list arrives after a server round trip, so the first name is waited for; the second
        // must then already be shown.
        assertTrue(Screen.waitUntil(() -> Screen.shows("[tv_ylhd_aift_name] 新手礼包"), 5000));
        assertTrue(Screen.shows("[tv_ylhd_aift_name] 每日登录礼包"));
        TextView claim = (TextView) Screen.find("btn_ylhd_aift_get");
        assertEquals("领取", claim.getText().toString());
        claim.performClick();
        // The claim is checked after a fixed 100 ms: the toast carries the gift's name, and the
        // same button's label changes from 领取 to 查看.
        Screen.waitFor(100);
        assertEquals("新手礼包", Screen.lastToast());
        assertEquals("查看", ((TextView) Screen.find("btn_ylhd_aift_get")).getText().toString());
    }

    @Test
    public void messagesAreListed() throws Exception {
        openMenu("winfm03");
        Screen.find("ltsdk_float_message").performClick();
        // A message row shows the title and the send time joined by two spaces.
        assertTrue(Screen.waitUntil(() -> Screen.shows("欢迎来到游戏  2024-01-01 10:00:00"), 5000));
        assertTrue(Screen.shows("服务器将于每周二凌晨进行例行维护。"));
    }

    @Test
    public void subscriptionShowsItsImagesAndCopiesItsName() throws Exception {
        openMenu("winfm04");
        Screen.find("ltsdk_float_subscription").performClick();
        // Up to 10 s are allowed here; once the copy button shows, both images must already carry
        // a drawable.
        assertTrue(Screen.waitUntil(() -> Screen.shows("[ltsdk_float_sub_copy]"), 10000));
        assertNotNull(((ImageView) Screen.find("ltsdk_float_sub_qr")).getDrawable());
        assertNotNull(((ImageView) Screen.find("ltsdk_float_sub_bg")).getDrawable());
        Screen.find("ltsdk_float_sub_copy").performClick();
        ClipboardManager clipboard = (ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
        // The copied text is read back from the application's clipboard service.
        assertEquals("游戏官方公众号", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("复制成功", Screen.lastToast());
    }

    @Test
    public void reportFeedbackOpensItsWindow() throws Exception {
        ActivityController<MainActivity> first = openMenu("winfm05");
        Screen.find("ltsdk_float_report").performClick();
        Screen.waitFor(100);
        // The reply text and the reported role come from the report_requite entries of the
        // server's sdk.json; with replies present, the empty notice must stay hidden.
        assertTrue(Screen.shows("[report_requite_text] 您于 2024-01-05 12:00:00 提交了对玩家 剑客 的 使用外挂 行为举报，经过系统审核，该玩家已被处罚"));
        assertTrue(Screen.shows("[report_requite_repot_role] 法师小王"));
        assertFalse(Screen.shows("[ltsdk_report_empty]"));
        assertFalse(Screen.shows("[ltsdk_float_hide]"));
        Screen.find("ltsdk_report_close").performClick();
        Screen.waitFor(100);
        assertFalse(Screen.shows("[report_requite_text]"));

        // With no report replies for the user (logged in again by token), the window says there are none.
        String sdk = new String(Files.readAllBytes(Paths.get("stubs/server/data/sdk.json")), StandardCharsets.UTF_8);
        // The pattern runs from "report_requite": [ to the first ], so "report_requite": [{"a":1}]
        // becomes "report_requite": []. It needs exactly one space after the colon and no ] inside
        // the array; otherwise the text is sent unchanged.
        TestServer.get().setData("sdk.json", sdk.replaceFirst("\"report_requite\": \\[[^\\]]*\\]", "\"report_requite\": []"));
        try {
            // The first activity is torn down before the second start, so the ball found
            // afterwards belongs to the new start.
            first.pause().stop().destroy();
            Screen.startApp();
            // No registration step follows; the wait allows 15 s for the automatic login to bring
            // the ball back.
            assertTrue(Screen.waitUntil(() -> ball() != null, 15000));
            ball().performClick();
            Screen.find("ltsdk_float_report").performClick();
            Screen.waitFor(100);
            assertTrue(Screen.shows("[ltsdk_report_empty] 暂无举报反馈"));
            assertFalse(Screen.shows("[report_requite_text]"));
        } finally {
            // Restoring the stock data in finally keeps a failed assertion from leaving the
            // emptied list in place for later tests.
            TestServer.get().setData("sdk.json", sdk);
        }
    }

    @Test
    public void hidingTheBallClosesTheMenuAndHidesTheBall() throws Exception {
        openMenu("winfm06");
        Screen.find("ltsdk_float_hide").performClick();
        Screen.waitFor(100);
        assertFalse(Screen.shows("[ltsdk_float_hide]"));
        // Hiding removes the ball from every shown window, so ball() finds nothing.
        assertNull(ball());
    }

    /** Logs a new account in and taps the floating ball. */
    private static ActivityController<MainActivity> openMenu(String account) throws Exception {
        ActivityController<MainActivity> controller = Screen.startApp();
        Screen.agreeAndRegister(account);
        View ball = ball();
        // On failure the message lists the texts on screen, which shows where the flow stopped.
        assertNotNull("no floating ball: " + Screen.texts(), ball);
        ball.performClick();
        // The hide entry's label appearing is the sign that the menu is open.
        assertTrue(Screen.waitUntil(() -> Screen.shows("[ltsdk_float_hide] 隐藏悬浮球"), 5000));
        return controller;
    }

    /** The floating ball on screen, or null. */
    private static View ball() {
        // Roots are searched in the order Screen.roots gives them, and the first match wins.
        for (View root : Screen.roots()) {
            View ball = find(root, "菜单");
            if (ball != null) {
                return ball;
            }
        }
        return null;
    }

    private static View find(View v, String text) {
        // isShown is false when the view or any ancestor is not visible, so a hidden subtree is
        // skipped whole.
        if (!v.isShown()) {
            return null;
        }
        // contentEquals compares the exact characters, so a label with extra spaces or extra text
        // does not match.
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) {
            return v;
        }
        if (v instanceof ViewGroup) {
            // Children are searched in order, depth first, and the first match is returned at
            // once.
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = find(((ViewGroup) v).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}

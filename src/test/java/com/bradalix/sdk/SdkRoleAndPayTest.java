/*
 * Drives role reporting and pay from the game side and checks what the SDK saves, logs and sends
 * back. Roles arrive either as initRole/submitRole calls with camelCase fields, or as a
 * game_account state through callNative with snake_case fields. The test server's stored roles
 * show which roles were reported and under which role type. Pay needs a saved role and a login,
 * and each refusal is read from the last SDKCallBack log line and a pay_back reply.
 */
package com.bradalix.sdk;

import com.bradalix.sdk.util.PreferenceUtil;
import com.companyname.Screen;
import com.companyname.TestServer;
import com.google.gson.JsonObject;

import org.egret.egretnativeandroid.EgretNativeAndroid;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The game's role (initRole/submitRole, game_account) and pay, with the field checks they rest on. */
@RunWith(RobolectricTestRunner.class)
public class SdkRoleAndPayTest {

    /**
     * With createRole true the role is reported under role type 2; the copy with false, sent as
     * submitRole, is reported under role type 3.
     */
    private static final String ROLE = "{\"createRole\":true,\"roleId\":\"r101\",\"roleName\":\"勇者\",\"roleLevel\":3,"
            + "\"serverId\":\"s1\",\"serverName\":\"一区\",\"createTime\":\"1700000000\"}";

    @Test
    public void roleFromTheGameIsSavedAndReported() throws Exception {
        Screen.startApp();
        Screen.agreeAndRegister("core_role01");
        String uid = PreferenceUtil.getInstance().getUid();

        game().callFromGame("initRole", ROLE);
        assertTrue(Screen.waitUntil(() -> SdkLoginTest.logged("SDKCallBack", "上传角色成功"), 10000));
        Map<String, String> role = reported(uid, "2");
        assertEquals("r101", role.get("role_id"));
        assertEquals("勇者", role.get("role_name"));
        assertEquals("3", role.get("role_level"));
        assertEquals("s1", role.get("server_id"));
        assertEquals("一区", role.get("server_name"));
        assertEquals("1700000000", role.get("create_role_time"));
        assertEquals("r101", PreferenceUtil.getInstance().getGameAccount().getRole_id());

        // replace swaps every "true" in the text, and only createRole holds one here.
        game().callFromGame("submitRole", ROLE.replace("true", "false").replace("\"roleLevel\":3", "\"roleLevel\":4"));
        // Waits for the type 3 row, since the report may reach the server after the call returns.
        assertTrue(Screen.waitUntil(() -> reported(uid, "3") != null, 10000));
        assertEquals("4", reported(uid, "3").get("role_level"));
    }

    /** One message per missing field, nothing saved; a complete role of another type is saved without a report. */
    @Test
    public void roleFieldChecks() throws Exception {
        Screen.startApp();
        Screen.agreeAndRegister("core_role02");
        String uid = PreferenceUtil.getInstance().getUid();
        String[][] fields = {
                {"role_type", "角色类型不能为空！"}, {"role_id", "角色ID不能为空！"}, {"role_name", "角色名称不能为空！"},
                {"role_level", "角色等级不能为空！"}, {"server_id", "服务器ID不能为空！"}, {"server_name", "服务器名称不能为空！"},
                {"create_role_time", "创角时间不能为空！"}, {"money", "金钱不能为空！"}, {"experience", "经验不能为空！"}};
        for (String[] field : fields) {
            // A fresh complete role each round, so exactly one field is missing per call.
            JsonObject role = role();
            role.remove(field[0]);
            callNative("game_account", role);
            // startsWith is used because text may follow the field's message; the field name
            // labels the failure.
            assertTrue(field[0], lastLog("SDKCallBack").startsWith("上传角色失败：code=1  msg=" + field[1]));
        }
        // No incomplete role was saved.
        assertNull(PreferenceUtil.getInstance().getGameAccount());

        callNative("game_account", role());
        assertEquals("上传角色成功", lastLog("SDKCallBack"));
        assertEquals("r102", PreferenceUtil.getInstance().getGameAccount().getRole_id());
        // The wait gives a report time to arrive, so a null afterwards shows that role type 1 is
        // saved but not reported.
        Screen.waitFor(300);
        assertNull(reported(uid, "1"));
    }

    /** Refused without a role, per missing field and after logout (pay_back failed); PayWindowTest has the accepted pay. */
    @Test
    public void payIsRefusedWithoutRoleFieldsOrLogin() throws Exception {
        Screen.startApp();
        Screen.agreeAndRegister("core_pay01");
        String pay = "{\"orderId\":\"cpo101\",\"price\":650,\"productId\":\"g1\",\"productName\":\"60钻石\",\"transStr\":{\"id\":\"x\"}}";

        // Sent in the game's camelCase pay format, and refused because no role has been saved yet.
        game().callFromGame("pay", pay);
        assertPayRefused("角色信息未上传！");

        callNative("game_account", role());
        // Pay fields in the callNative format, each removed once from a fresh complete set.
        String[][] fields = {{"cp_order_id", "订单号不能为空！"}, {"amount", "商品价格不能为空！"},
                {"goods_id", "道具ID不能为空！"}, {"goods_desc", "道具描述不能为空！"}};
        for (String[] field : fields) {
            JsonObject param = payParam();
            param.remove(field[0]);
            callNative("pay", param);
            assertPayRefused(field[1]);
        }
        // None of the refused calls may show the payment option text.
        assertFalse(Screen.shows("支付宝"));

        // Null data leaves the data key out of the message entirely.
        callNative("logout", null);
        Screen.find("ylhd_alert_confirm").performClick();
        assertTrue(Screen.waitUntil(() -> Screen.shows("注册账号"), 10000));
        game().callFromGame("pay", pay);
        assertPayRefused("SDK尚未登录");
    }

    private static void assertPayRefused(String msg) {
        assertEquals("支付失败：code=1  msg=" + msg, lastLog("SDKCallBack"));
        String back = Screen.sentToGame("pay_back");
        assertTrue(back, back.contains("\"code\":1"));
        // Clearing the sent messages means the next check sees only the next pay_back.
        game().sentMessages.clear();
    }

    private static JsonObject role() {
        JsonObject role = new JsonObject();
        role.addProperty("role_type", 1);
        role.addProperty("role_id", "r102");
        role.addProperty("role_name", "法师");
        role.addProperty("role_level", 1);
        role.addProperty("server_id", "s2");
        role.addProperty("server_name", "二区");
        role.addProperty("create_role_time", "1700000001");
        role.addProperty("money", "0");
        role.addProperty("experience", "0");
        return role;
    }

    private static JsonObject payParam() {
        JsonObject param = new JsonObject();
        param.addProperty("cp_order_id", "cpo102");
        param.addProperty("amount", "6.0");
        param.addProperty("goods_id", "g2");
        param.addProperty("goods_desc", "月卡");
        return param;
    }

    private static void callNative(String state, JsonObject data) {
        JsonObject message = new JsonObject();
        message.addProperty("state", state);
        if (data != null) {
            message.add("data", data);
        }
        game().callFromGame("callNative", message.toString());
    }

    /** The role this user reported with this role type, or null. */
    private static Map<String, String> reported(String uid, String roleType) {
        List<Map<String, String>> roles;
        try {
            // The checked exception from roles() is rethrown unchecked so callers need not declare
            // it.
            roles = TestServer.get().roles();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        for (Map<String, String> role : roles) {
            // Matches on both uid and role_type and returns the first such row.
            if (uid.equals(role.get("uid")) && roleType.equals(role.get("role_type"))) {
                return role;
            }
        }
        return null;
    }

    private static String lastLog(String tag) {
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag(tag);
        // Returns an empty string when nothing was logged under the tag, so the startsWith and
        // equals checks fail without a NullPointerException.
        return logs.isEmpty() ? "" : logs.get(logs.size() - 1).msg;
    }

    private static EgretNativeAndroid game() {
        return EgretNativeAndroid.getLastInstance();
    }
}

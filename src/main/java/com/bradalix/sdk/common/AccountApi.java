/*
 * Client for the SDK server. Each public method starts a map from commonParams, adds its own
 * fields and hands the map to post, which signs it and sends it as a form POST to
 * Constants.SDK_HOST plus a path. Answers come back on the main looper through JsonCallback, which
 * decodes the {"code","msg","data"} envelope, or through envelope, which reduces that envelope to
 * a message for StringCallback callers. Some calls report to SDKManager or PreferenceUtil
 * themselves instead of taking a callback. openUrl depends on loadHomePager having stored a page
 * config first.
 */
package com.bradalix.sdk.common;

import android.app.Activity;
import android.content.Context;

import com.bradalix.pay.virtual.utils.LOG;
import com.bradalix.sdk.SDKManager;
import com.bradalix.sdk.bean.GiftBagInfo;
import com.bradalix.sdk.bean.GiftMessageInfo;
import com.bradalix.sdk.bean.HomePager;
import com.bradalix.sdk.bean.OrderStatus;
import com.bradalix.sdk.bean.PayConfig;
import com.bradalix.sdk.bean.PayResponse;
import com.bradalix.sdk.bean.PhoneInfo;
import com.bradalix.sdk.bean.SDKGameAccountParam;
import com.bradalix.sdk.bean.SDKInitInfo;
import com.bradalix.sdk.bean.SDKPayParam;
import com.bradalix.sdk.bean.SubscriptionInfo;
import com.bradalix.sdk.bean.UserInfo;
import com.bradalix.sdk.framework.okhttp.OkHttpUtils;
import com.bradalix.sdk.framework.okhttp.callback.Callback;
import com.bradalix.sdk.framework.okhttp.callback.JsonCallback;
import com.bradalix.sdk.framework.okhttp.callback.StringCallback;
import com.bradalix.sdk.ui.dialog.ActivityDialog;
import com.bradalix.sdk.ui.dialog.AlertDialog2;
import com.bradalix.sdk.util.ChannelUtil;
import com.bradalix.sdk.util.DeviceUtil;
import com.bradalix.sdk.util.PreferenceUtil;
import com.garvefen.sdk.bridge.Md5Signer;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * SDK 服务器接口：每个方法一次表单 POST，带公共参数和签名，应答为 {"code","msg","data"}
 */
public class AccountApi {

    private static final String TAG = "AccountApi";

    /**
     * 公共参数：游戏id、渠道、设备id、token、时间戳（秒）
     */
    private static Map<String, Object> commonParams(Context context) {
        // A new map for every request, so endpoint fields and sign never carry over between calls.
        // Endpoint methods may overwrite these keys, as deviceLogin does with device_id and
        // tokenLogin does with token.
        Map<String, Object> params = new HashMap<>();
        params.put("game_id", Constants.getGameId(context));
        params.put("channel_id", ChannelUtil.getChannelId(context));
        params.put("device_id", DeviceUtil.getDeviceId(context));
        params.put("token", PreferenceUtil.getInstance().getToken());
        // Milliseconds are divided down to whole seconds, so 12345678 ms is sent as 12345.
        params.put("time", System.currentTimeMillis() / 1000);
        return params;
    }

    /**
     * Uses whatever activity SDKManager holds at the moment of the call as the context.
     */
    private static Map<String, Object> commonParams() {
        return commonParams(SDKManager.getInstance().getActivity());
    }

    private static void post(String path, Map<String, Object> params, Callback<?> callback) {
        // sign is computed from the map before the map holds a sign key, and is added last. So
        // every common and endpoint field must already be in params when post is called.
        params.put("sign", Md5Signer.getInstance().sign(params));
        // The path is appended to SDK_HOST with no separator, which works because SDK_HOST ends in
        // '/': "sdk/init" becomes host + "sdk/init". The callback runs on the main looper via
        // RequestCall.
        OkHttpUtils.post().url(Constants.SDK_HOST + path).params(params).build().execute(callback);
    }

    /**
     * 按应答的 code 回调 StringCallback：0 回调 onResponse(msg)，否则 onError(code, msg)
     */
    private static JsonCallback<Object> envelope(final StringCallback callback) {
        // Adapts a StringCallback to the envelope. The caller receives the server's msg on code 0,
        // not the raw body, and the data field is decoded as Object and discarded.
        return new JsonCallback<Object>() {
            // Left empty because the two-argument onResponse below is overridden, so JsonCallback
            // never reaches this form.
            @Override
            public void onResponse(Object data) {
            }

            @Override
            public void onResponse(Object data, String msg) {
                callback.onResponse(msg);
            }

            // Receives any envelope code other than 0, 1 for unparsable JSON, the HTTP status for
            // non-2xx answers, and 0 for transport failures.
            @Override
            public void onError(int code, String msg) {
                callback.onError(code, msg);
            }
        };
    }

    /*--SDK初始化--*/
    public static void requestInit(JsonCallback<SDKInitInfo> callback) {
        // Sends only the common parameters. The caller's callback decides how errors are handled
        // and whether the loading dialog appears.
        post("sdk/init", commonParams(), callback);
    }

    /*--拉取并保存个人中心页面配置--*/
    public static void loadHomePager(Activity activity) {
        // Runs without a loading dialog. On success it saves the config that openUrl reads later.
        // On failure it only logs, leaving any previously stored config as it was.
        post("sdk/homePager", commonParams(activity), new JsonCallback<HomePager>() {
            @Override
            public void onResponse(HomePager homePager) {
                PreferenceUtil.getInstance().saveHomePager(homePager);
            }

            @Override
            public void onError(int code, String msg) {
                LOG.e(TAG, "setup onError:" + code + " " + msg);
            }

            @Override
            protected boolean needShowLoading() {
                return false;
            }
        });
    }

    /*--上报角色信息--*/
    public static void reportRole(Activity activity) {
        // Role fields come from the game account stored in preferences, so one must have been
        // stored before this runs.
        SDKGameAccountParam account = PreferenceUtil.getInstance().getGameAccount();
        Map<String, Object> params = commonParams(activity);
        params.put("role_type", account.getRole_type());
        params.put("role_id", account.getRole_id());
        params.put("role_name", account.getRole_name());
        params.put("role_level", account.getRole_level());
        params.put("server_id", account.getServer_id());
        params.put("server_name", account.getServer_name());
        params.put("create_role_time", account.getCreate_role_time());
        params.put("money", account.getMoney());
        params.put("experience", account.getExperience());
        // The outcome goes to SDKManager's game-account notifications rather than to a caller
        // callback, and no loading dialog is shown.
        post("role/report", params, new JsonCallback<Object>() {
            @Override
            public void onResponse(Object data) {
                SDKManager.getInstance().notifyGameAccountSuccess();
            }

            @Override
            public void onError(int code, String msg) {
                SDKManager.getInstance().notifyGameAccountFailed(code, msg);
            }

            @Override
            protected boolean needShowLoading() {
                return false;
            }
        });
    }

    /*--用个人中心的宽度和位置打开页面--*/
    public static void openUrl(Activity activity, String url) {
        HomePager homePager = PreferenceUtil.getInstance().getHomePager();
        // Without a config saved by loadHomePager, it reports chat failure code 1 and opens
        // nothing.
        if (homePager == null) {
            SDKManager.getInstance().notifyChatFailed(1, "用户中心页面未配置");
            return;
        }
        ActivityDialog.showActivity(homePager.getWidth(), homePager.getPosition(), url);
        // Success is reported as soon as the dialog is asked to show, not when the page has
        // loaded.
        SDKManager.getInstance().notifyChatSuccess();
    }

    /*--设备登录--*/
    public static void deviceLogin(String deviceId, JsonCallback<UserInfo> callback) {
        Map<String, Object> params = commonParams();
        // The given id replaces the device_id that commonParams filled in from DeviceUtil.
        params.put("device_id", deviceId);
        post("user/deviceLogin", params, callback);
    }

    /*--账号密码登录--*/
    public static void accountLogin(String account, String password, JsonCallback<UserInfo> callback) {
        Map<String, Object> params = commonParams();
        params.put("account", account);
        params.put("password", password);
        post("user/accountLogin", params, callback);
    }

    /*--实名认证（带第三方年龄信息）--*/
    public static void realNameAuth(String id_card, String verify_id_identity, String realName, String thirdAge, JsonCallback<UserInfo> callback) {
        // Posts to the same path as verifyRealName, but also sends verify_id_identity and
        // third_age.
        Map<String, Object> params = commonParams();
        params.put("id_card", id_card);
        params.put("verify_id_identity", verify_id_identity);
        params.put("real_name", realName);
        params.put("third_age", thirdAge);
        post("user/realName", params, callback);
    }

    /*--校验手机验证码--*/
    public static void verifyPhoneCode(String phone, String code, StringCallback callback) {
        Map<String, Object> params = commonParams();
        params.put("phone", phone);
        params.put("code", code);
        // Through envelope, the callback gets the server's msg on code 0 and onError(code, msg)
        // for every other code.
        post("sms/verify", params, envelope(callback));
    }

    /*--登录上报--*/
    public static void reportLogin(Activity activity) {
        // The success result is ignored and failures are only logged. No loading dialog is shown.
        post("user/reportLogin", commonParams(activity), new JsonCallback<Object>() {
            @Override
            public void onResponse(Object data) {
            }

            @Override
            public void onError(int code, String msg) {
                LOG.e(TAG, "reportLogin onError:" + code + " " + msg);
            }

            @Override
            protected boolean needShowLoading() {
                return false;
            }
        });
    }

    /*--token登录--*/
    public static void tokenLogin(String token, JsonCallback<UserInfo> callback) {
        Map<String, Object> params = commonParams();
        // The given token overwrites the stored one that commonParams put in, so the login can use
        // a token other than the saved one.
        params.put("token", token);
        post("user/tokenLogin", params, callback);
    }

    /*--校验当前token--*/
    public static void checkToken(StringCallback callback) {
        // Checks the token currently stored in preferences, which commonParams sends.
        post("user/checkToken", commonParams(), envelope(callback));
    }

    /*--心跳保活，应答可带下线、实名、防沉迷提示--*/
    public static void keepAlive(Activity activity) {
        // Success is ignored; only onError acts, and no loading dialog is shown.
        post("user/keepAlive", commonParams(activity), new JsonCallback<Object>() {
            @Override
            public void onResponse(Object data) {
            }

            @Override
            public void onError(int code, String msg) {
                LOG.e(TAG, "keepAlive onError:" + code + " " + msg);
                // With no AlertDialog2 instance, the error is only logged.
                AlertDialog2 dialog = AlertDialog2.getInstance();
                if (dialog == null) {
                    return;
                }
                // Codes 50017, 50018, 50021 and 50070 through 50076 show showOfflineNotice with
                // the server msg. 50085 shows showAuthNotice, and 50080 or 50081 show
                // showAntiAddictionNotice. Any other code, including 0 for a transport failure, is
                // only logged.
                if (code == 50017 || code == 50018 || code == 50021 || (code >= 50070 && code <= 50076)) {
                    dialog.showOfflineNotice(msg).show();
                } else if (code == 50085) {
                    dialog.showAuthNotice(true).show();
                } else if (code == 50080 || code == 50081) {
                    dialog.showAntiAddictionNotice(true, msg).show();
                }
            }

            @Override
            protected boolean needShowLoading() {
                return false;
            }
        });
    }

    /*--拉取支付渠道配置--*/
    public static void getPayConfig(String amount, JsonCallback<PayConfig> callback) {
        Map<String, Object> params = commonParams();
        // amount is sent as the caller's string, without parsing.
        params.put("amount", amount);
        post("pay/config", params, callback);
    }

    /*--创建订单--*/
    public static void createOrder(PayConfig.ListBean listBean, SDKPayParam payParam, SDKGameAccountParam gameAccount, JsonCallback<PayResponse> callback) {
        Map<String, Object> params = commonParams();
        // Joins three sources: the id and pay_type of the entry chosen from getPayConfig, the
        // game's order fields, and the role fields of gameAccount. All three objects must be
        // non-null, because their getters are called directly.
        params.put("pay_id", listBean.getId());
        params.put("pay_type", listBean.getPay_type());
        params.put("cp_order_id", payParam.getCp_order_id());
        params.put("amount", payParam.getAmount());
        params.put("goods_id", payParam.getGoods_id());
        params.put("goods_desc", payParam.getGoods_desc());
        params.put("ext", payParam.getExt());
        params.put("role_id", gameAccount.getRole_id());
        params.put("role_name", gameAccount.getRole_name());
        params.put("role_level", gameAccount.getRole_level());
        params.put("server_id", gameAccount.getServer_id());
        params.put("server_name", gameAccount.getServer_name());
        post("pay/createOrder", params, callback);
    }

    /*--查询订单状态--*/
    public static void queryOrderStatus(String cp_order_id, JsonCallback<OrderStatus> callback) {
        Map<String, Object> params = commonParams();
        // Looks the order up by the game's own order id, the same cp_order_id that createOrder
        // sends.
        params.put("cp_order_id", cp_order_id);
        post("pay/queryOrder", params, callback);
    }

    /*--礼包列表--*/
    public static void queryBags(JsonCallback<List<GiftBagInfo>> callback) {
        // The data array decodes into a list because the anonymous callback keeps the full
        // List<GiftBagInfo> type for JsonCallback to read.
        post("gift/list", commonParams(), callback);
    }

    /*--消息列表（分页）--*/
    public static void queryMessage(int currentPage, JsonCallback<GiftMessageInfo> callback) {
        Map<String, Object> params = commonParams();
        // currentPage is sent unchanged as page.
        params.put("page", currentPage);
        post("message/list", params, callback);
    }

    /*--发送手机验证码--*/
    public static void sendPhoneCode(String phone, String type, JsonCallback<PhoneInfo> callback) {
        Map<String, Object> params = commonParams();
        params.put("phone", phone);
        params.put("type", type);
        post("sms/send", params, callback);
    }

    /*--实名认证--*/
    public static void verifyRealName(String realName, String idCard, JsonCallback<UserInfo> callback) {
        Map<String, Object> params = commonParams();
        params.put("real_name", realName);
        params.put("id_card", idCard);
        // Posts to the same path as realNameAuth, but with only the name and the ID card.
        post("user/realName", params, callback);
    }

    /*--当前登录用户--*/
    public static void getCurrentUser(JsonCallback<UserInfo> callback) {
        // The server identifies the user by the stored token that commonParams sends.
        post("user/info", commonParams(), callback);
    }

    /*--设置密码--*/
    public static void setPassword(String account, String password, JsonCallback<UserInfo> callback) {
        Map<String, Object> params = commonParams();
        params.put("account", account);
        params.put("password", password);
        post("user/setPassword", params, callback);
    }

    /*--查询账号绑定的手机号--*/
    public static void getPhoneInfo(String account, JsonCallback<PhoneInfo> callback) {
        Map<String, Object> params = commonParams();
        params.put("account", account);
        post("user/phoneInfo", params, callback);
    }

    /*--手机验证码登录（新手机号即注册）--*/
    public static void loginByPhoneCode(String phone, String verifyCode, JsonCallback<UserInfo> callback) {
        Map<String, Object> params = commonParams();
        params.put("phone", phone);
        params.put("code", verifyCode);
        post("user/phoneLogin", params, callback);
    }

    /*--账号注册--*/
    public static void registerAccount(String account, String password, String rePassword, String phone, JsonCallback<UserInfo> callback) {
        Map<String, Object> params = commonParams();
        params.put("account", account);
        params.put("password", password);
        // Both password fields are sent. Nothing here compares them.
        params.put("re_password", rePassword);
        params.put("phone", phone);
        post("user/register", params, callback);
    }

    /*--公众号信息--*/
    public static void getSubscription(JsonCallback<SubscriptionInfo> callback) {
        post("subscription/info", commonParams(), callback);
    }
}

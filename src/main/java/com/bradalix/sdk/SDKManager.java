/*
 * Single entry point a game uses for the SDK. init builds the shared parameter and the login and
 * pay managers, then requests init data. Only that request's success sets the initialized flag
 * that gates login, logout, switchAccount, pay, role submission, chat, binding and sharing.
 * Lifecycle calls are forwarded to BCSDK regardless of that flag. Results reach the game through
 * the SDKCallBack held in the parameter or through the managers' failure methods. The stored token
 * and game account in PreferenceUtil decide whether logged-in features proceed.
 */
package com.bradalix.sdk;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.text.TextUtils;
import android.util.Log;

import com.bradalix.pay.virtual.BCSDK;
import com.bradalix.sdk.bean.SDKGameAccountParam;
import com.bradalix.sdk.bean.SDKInitInfo;
import com.bradalix.sdk.bean.SDKParameter;
import com.bradalix.sdk.bean.SDKPayParam;
import com.bradalix.sdk.bean.SDKShareParam;
import com.bradalix.sdk.common.AccountApi;
import com.bradalix.sdk.common.Constants;
import com.bradalix.sdk.framework.okhttp.callback.JsonCallback;
import com.bradalix.sdk.manager.LoginManager;
import com.bradalix.sdk.manager.PayManager;
import com.bradalix.sdk.util.EmulatorUtil;
import com.bradalix.pay.virtual.utils.LOG;
import com.bradalix.sdk.util.PreferenceUtil;
import com.bradalix.sdk.util.PreflightChecker;
import com.bradalix.sdk.wechat.BindListener;
import com.bradalix.sdk.wechat.ShareListener;
import com.bradalix.sdk.wechat.WeChatManager;

public class SDKManager implements SdkApi {

    private static final String TAG = "SDKManager";

    /**
     * Created lazily by getInstance, which is synchronized so concurrent first calls share one
     * object.
     */
    private static SDKManager instance;

    private SDKParameter parameter;
    private LoginManager loginManager;
    private PayManager payManager;
    /**
     * Set only in the init success callback and never cleared in this class. After a failed init,
     * every gated call keeps rejecting until an init succeeds.
     */
    private boolean initialized = false;

    /**
     * Optional single hook, replaced by each setter call. onActivityResult invokes it after BCSDK
     * has seen the result.
     */
    private ActivityResultListener activityResultListener;

    /**
     * Optional single hook, invoked by onResume after BCSDK and before the order status query.
     */
    private ResumeListener resumeListener;

    public interface ActivityResultListener {
        public void onActivityResult(int requestCode, int resultCode, Intent data);
    }

    public interface ResumeListener {
        public void onResume();
    }

    public static synchronized SDKManager getInstance() {
        Log.d(TAG, "SDKManager getInstance");
        if (instance == null) {
            instance = new SDKManager();
        }
        return instance;
    }

    private boolean isLoggedIn() {
        // Logged in means a non-empty stored token; both null and an empty string count as logged
        // out.
        String token = PreferenceUtil.getInstance().getToken();
        return !TextUtils.isEmpty(token);
    }

    @Override
    public void onConfigurationChanged(Configuration configuration) {
        BCSDK.getInstance().onConfigurationChanged(configuration);
    }

    @Override
    public void onDestroy() {
        BCSDK.getInstance().onDestroy();
        // Preferences are torn down only when an Activity exists and is not finishing. Before
        // init, getActivity returns null and this step is skipped.
        Activity activity = getActivity();
        if (activity != null && !activity.isFinishing()) {
            PreferenceUtil.getInstance(activity).destroy();
        }
    }

    @Override
    public void onStart() {
        BCSDK.getInstance().onStart();
    }

    @Override
    public void onStop() {
        BCSDK.getInstance().onStop();
    }

    /**
     * All three fields are assigned before the request, so the response callbacks, and any gated
     * call made meanwhile, find the parameter and managers. Calling init again replaces all three
     * objects.
     */
    @Override
    public void init(final Activity activity, SDKCallBack sdkCallBack) {
        // 判断是否为模拟器
        Constants.IS_SIMULATOR = EmulatorUtil.isEmulator(activity) ? 1 : 0;
        // 初始化参数信息
        parameter = new SDKParameter(activity, sdkCallBack);
        // 初始化登录管理类
        loginManager = new LoginManager();
        // 初始化支付管理类
        payManager = new PayManager();
        PreflightChecker.init(activity);
        // SDK初始化请求
        AccountApi.requestInit(new JsonCallback<SDKInitInfo>() {
            @Override
            public void onResponse(SDKInitInfo initInfo) {
                // The home page is loaded and the init info stored before initialized is set and
                // the game is told, so initSuccess never comes before the stored info.
                AccountApi.loadHomePager(activity);
                //持久化初始化信息
                PreferenceUtil.getInstance().saveSDKInitInfo(initInfo);
                //设置SDK初始化状态
                initialized = true;
                if (parameter != null && parameter.getSdkCallBack() != null) {
                    //通知客户端初始化结果
                    parameter.getSdkCallBack().initSuccess();
                }
            }

            @Override
            public void onError(int code, String msg) {
                // Failure leaves initialized false and passes the request's code and message
                // straight to initFailed.
                if (parameter != null && parameter.getSdkCallBack() != null) {
                    //通知客户端初始化结果
                    parameter.getSdkCallBack().initFailed(code, msg);
                }
            }
        });
    }

    @Override
    public void exit() {
        // Requires init to have run, since loginManager is null before that.
        loginManager.confirmExitGame();
    }

    @Override
    public void bindWeChat(BindListener bindListener) {
        // Before init succeeds the listener gets onError. Without a usable Activity, neither the
        // listener nor WeChatManager is called.
        if (!initialized) {
            bindListener.onError();
            return;
        }
        if (getActivity() == null || getActivity().isFinishing()) {
        } else {
            WeChatManager.getInstance().bind(bindListener);
        }
    }

    @Override
    public void share(SDKShareParam sdkShareParam, ShareListener shareListener) {
        // Gated the same way as bindWeChat.
        if (!initialized) {
            shareListener.onError();
            return;
        }
        if (getActivity() == null || getActivity().isFinishing()) {
        } else {
            WeChatManager.getInstance().share(sdkShareParam, shareListener);
        }
    }

    @Override
    public void onResume() {
        BCSDK.getInstance().onResume();
        // The game's hook runs after BCSDK, then pending orders are queried. payManager is null
        // before init, so a resume at that point skips the query.
        if (resumeListener != null) {
            resumeListener.onResume();
        }
        if (payManager != null) {
            payManager.queryOrderStatus();
        }
    }

    @Override
    public void login() {
        // Failure is reported with code 1 only when a manager exists, that is, init ran but its
        // request has not yet succeeded.
        if (!initialized) {
            // loginManager is null until init has run.
            if (loginManager != null) {
                loginManager.onLoginFailed(1, "SDK尚未初始化");
            }
            return;
        }
        loginManager.startLogin();
    }

    @Override
    public void onPause() {
        BCSDK.getInstance().onPause();
    }

    @Override
    public void onRestart() {
        BCSDK.getInstance().onRestart();
    }

    @Override
    public void onNewIntent(Intent intent) {
        BCSDK.getInstance().onNewIntent(intent);
    }

    @Override
    public void logout() {
        if (!initialized) {
            if (loginManager != null) {
                loginManager.onLogoutFailed(1, "SDK尚未初始化");
            }
            return;
        }
        // Past the init check loginManager is non-null, so getLoginManager is safe to dereference
        // here.
        if (!isLoggedIn()) {
            getLoginManager().onLogoutFailed(1, "SDK尚未登录");
            return;
        }

        loginManager.confirmLogout();
    }


    @Override
    public void pay(SDKPayParam sdkPayParam) {
        // Checks stop at the first failure, in this order: init, token, stored game account, then
        // order id, amount, goods id and description. For example, with an account stored but an
        // empty amount, only the amount error reaches onPayFailed.
        if (!initialized) {
            reportPayError("SDK尚未初始化！");
            return;
        }
        if (!isLoggedIn()) {
            reportPayError("SDK尚未登录");
            return;
        }
        SDKGameAccountParam gameAccountParam = PreferenceUtil.getInstance().getGameAccount();
        if (gameAccountParam == null) {
            reportPayError("角色信息未上传！");
        } else if (TextUtils.isEmpty(sdkPayParam.getCp_order_id())) {
            reportPayError("订单号不能为空！");
        } else if (TextUtils.isEmpty(sdkPayParam.getAmount())) {
            reportPayError("商品价格不能为空！");
        } else if (TextUtils.isEmpty(sdkPayParam.getGoods_id())) {
            reportPayError("道具ID不能为空！");
        } else if (TextUtils.isEmpty(sdkPayParam.getGoods_desc())) {
            reportPayError("道具描述不能为空！");
        } else {
            payManager.startPay(sdkPayParam, gameAccountParam);
        }
    }

    /**
     * Reports with code 1. Before init payManager is null, so the error is only logged.
     */
    private void reportPayError(String errorMsg) {
        Log.e(TAG, errorMsg);
        if (payManager != null) {
            payManager.onPayFailed(1, errorMsg);
        }
    }

    /**
     * Gated like logout, and its failures also go through onLogoutFailed.
     */
    @Override
    public void switchAccount() {
        if (!initialized) {
            if (loginManager != null) {
                loginManager.onLogoutFailed(1, "SDK尚未初始化");
            }
            return;
        }
        if (!isLoggedIn()) {
            getLoginManager().onLogoutFailed(1, "SDK尚未登录");
            return;
        }
        loginManager.switchAccount();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        BCSDK.getInstance().onActivityResult(requestCode, resultCode, data);
        if (activityResultListener != null) {
            activityResultListener.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        BCSDK.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * The notify methods deliver only once init has built the parameter with a callback; otherwise
     * the event is dropped after any logging.
     */
    public void notifyChatSuccess() {
        if (parameter != null && parameter.getSdkCallBack() != null) {
            parameter.getSdkCallBack().chatSuccess();
        }
    }

    public void notifyChatFailed(int code, String msg) {
        Log.e(TAG, msg);
        if (parameter != null && parameter.getSdkCallBack() != null) {
            parameter.getSdkCallBack().chatFailed(code, msg);
        }
    }

    /**
     * Validation and state errors from submitGameAccount all use code 1.
     */
    private void notifyGameAccountError(String errorMsg) {
        notifyGameAccountFailed(1, errorMsg);
    }

    public void notifyGameAccountSuccess() {
        if (parameter != null && parameter.getSdkCallBack() != null) {
            parameter.getSdkCallBack().gameAccountSuccess();
        }
    }

    public void notifyGameAccountFailed(int code, String msg) {
        Log.e(TAG, msg);
        if (parameter != null && parameter.getSdkCallBack() != null) {
            parameter.getSdkCallBack().gameAccountFailed(code, msg);
        }
    }

    @Override
    public void submitGameAccount(SDKGameAccountParam gameAccountParam) {
        if (!initialized) {
            notifyGameAccountError("SDK尚未初始化");
            return;
        }
        if (!isLoggedIn()) {
            notifyGameAccountError("SDK尚未登录");
            return;
        }
        // Fields are checked in order and only the first missing one is reported. Role type and
        // level are objects, so only null fails for them, while text fields also fail when empty.
        if (gameAccountParam == null) {
            notifyGameAccountError("角色对象不能为空！");
        } else if (gameAccountParam.getRole_type() == null) {
            notifyGameAccountError("角色类型不能为空！");
        } else if (TextUtils.isEmpty(gameAccountParam.getRole_id())) {
            notifyGameAccountError("角色ID不能为空！");
        } else if (TextUtils.isEmpty(gameAccountParam.getRole_id())) {
            notifyGameAccountError("角色ID不能为空！");
        } else if (TextUtils.isEmpty(gameAccountParam.getRole_name())) {
            notifyGameAccountError("角色名称不能为空！");
        } else if (gameAccountParam.getRole_level() == null) {
            notifyGameAccountError("角色等级不能为空！如果没有请填0");
        } else if (TextUtils.isEmpty(gameAccountParam.getServer_id())) {
            notifyGameAccountError("服务器ID不能为空！");
        } else if (TextUtils.isEmpty(gameAccountParam.getServer_name())) {
            notifyGameAccountError("服务器名称不能为空！");
        } else if (TextUtils.isEmpty(gameAccountParam.getCreate_role_time())) {
            notifyGameAccountError("创角时间不能为空！如果没有，请填1");
        } else if (TextUtils.isEmpty(gameAccountParam.getMoney())) {
            notifyGameAccountError("金钱不能为空！如果没有，请填0");
        } else if (TextUtils.isEmpty(gameAccountParam.getExperience())) {
            notifyGameAccountError("经验不能为空！如果没有，请填0");
        } else {
            //存储角色信息
            PreferenceUtil.getInstance().saveGameAccount(gameAccountParam);
            // The account is stored before the role-type branch, so pay and openChat can use it
            // even when the report below cannot run.
            PreflightChecker.recordGameAccount(gameAccountParam);
            // Role type 2 or 3 is handed to AccountApi.reportRole, and this method signals no
            // success itself. Any other type, for example 1, reports success at once. A null type
            // was rejected above, so unboxing here cannot throw.
            if (gameAccountParam.getRole_type() == 2 || gameAccountParam.getRole_type() == 3) {
                if (getActivity() == null || getActivity().isFinishing()) {
                    notifyGameAccountError("Activity被销毁");
                } else {
                    AccountApi.reportRole(getActivity());
                }
            } else {
                notifyGameAccountSuccess();
            }
        }
    }

    @Override
    public void openChat(String gameUrl) {
        if (!initialized) {
            notifyChatFailed(1, "SDK尚未初始化");
            return;
        }
        if (!isLoggedIn()) {
            notifyChatFailed(1, "SDK尚未登录");
            return;
        }

        // Chat requires a role submitted earlier; the stored account decides this.
        SDKGameAccountParam gameAccountParam = PreferenceUtil.getInstance().getGameAccount();
        if (gameAccountParam == null) {
            notifyChatFailed(1, "角色信息未上传！");
        } else {
            // Without a usable Activity the URL is not opened and no failure is reported.
            if (getActivity() == null || getActivity().isFinishing()) {
            } else {
                AccountApi.openUrl(getActivity(), gameUrl);
            }
        }

    }

    /**
     * Returns null before init and logs an error, so callers check the result before use.
     */
    public Activity getActivity() {
        if (parameter == null) {
            LOG.e(TAG, "尚未初始化");
            return null;
        }
        return parameter.getActivity();
    }

    /**
     * This and the two getters below return null until init has run.
     */
    public LoginManager getLoginManager() {
        return loginManager;
    }

    public PayManager getPayManager() {
        return payManager;
    }

    public SDKParameter getSdkParameter() {
        return parameter;
    }

    public void setActivityResultListener(ActivityResultListener activityResultListener) {
        this.activityResultListener = activityResultListener;
    }

    public void setResumeListener(ResumeListener resumeListener) {
        this.resumeListener = resumeListener;
    }
}

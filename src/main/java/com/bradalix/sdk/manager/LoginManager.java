/*
 * Drives the SDK account lifecycle: choosing a login route, handling server results, logging out
 * and exiting the game. startLogin requests runtime permissions on Android 6 to 9 only.
 * loginWithTokenOrDevice then tries a stored token, then device login, and otherwise opens the
 * login page. Every successful route ends in onLoginSuccess, which stores the user, notifies the
 * game, shows the assistive-touch, real-name and anti-addiction prompts according to the init
 * flags, and starts a keep-alive loop on the handler. logout and exitGame stop that loop and
 * release the UI modules; game-facing results always go through the SDKParameter callback and are
 * dropped when it is null.
 */
package com.bradalix.sdk.manager;

import android.Manifest;
import android.app.Activity;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;

import com.bradalix.permission.Action;
import com.bradalix.permission.AndPermission;
import com.bradalix.sdk.SDKManager;
import com.bradalix.sdk.bean.HomePager;
import com.bradalix.sdk.bean.SDKInitInfo;
import com.bradalix.sdk.bean.SDKParameter;
import com.bradalix.sdk.bean.UserInfo;
import com.bradalix.sdk.contract.ActionCallback;
import com.bradalix.sdk.common.AccountApi;
import com.bradalix.sdk.common.Constants;
import com.bradalix.sdk.framework.okhttp.callback.JsonCallback;
import com.bradalix.sdk.framework.okhttp.callback.StringCallback;
import com.bradalix.sdk.contract.AccountService;
import com.bradalix.sdk.ui.dialog.ActivityDialog;
import com.bradalix.sdk.ui.dialog.AlertDialog2;
import com.bradalix.sdk.ui.dialog.AntiAddictionModule;
import com.bradalix.sdk.ui.dialog.AssistiveTouchModule;
import com.bradalix.sdk.ui.dialog.FloatWindowModule;
import com.bradalix.sdk.ui.dialog.LoginPageDialog;
import com.bradalix.sdk.ui.dialog.PayChannelLauncher;
import com.bradalix.sdk.ui.dialog.RealNameModule;
import com.bradalix.sdk.ui.dialog.ReportModule;
import com.bradalix.sdk.ui.floatview.AssistiveTouchController;
import com.bradalix.sdk.util.DeviceUtil;
import com.bradalix.sdk.util.PreferenceUtil;
import com.bradalix.sdk.util.PreflightChecker;

import java.util.Calendar;
import java.util.List;

/**
 * 登录管理类
 */
public class LoginManager {

    /**
     * Read once in the constructor; if SDKManager had no parameter at that moment, every game
     * callback from this instance is skipped for its whole lifetime.
     */
    private final SDKParameter sdkParameter;
    /**
     * The no-argument Handler binds to the Looper of the constructing thread, so the constructor
     * must run on a thread that has one; keepAliveTask is posted and removed only through this
     * handler.
     */
    private final Handler handler;

    /** 记录权限是否已经被拒绝过一次 */
    private boolean permissionDeniedOnce = false;

    public LoginManager() {
        sdkParameter = SDKManager.getInstance().getSdkParameter();
        handler = new Handler();
    }

    /**
     * --检测通过后弹出退出确认框--
     */
    public void confirmLogout() {
        // The confirm dialog appears only if the checker invokes onError; the checker decides
        // whether that happens.
        PreflightChecker.checkBeforeLogout(new PreflightChecker.CheckCallback() {
            @Override
            public void onError() {
                AlertDialog2.getInstance().showExitAccountConfirm().show();
            }
        });
    }

    /**
     * --检测通过后校验当前用户并退出账号--
     */
    public void switchAccount() {
        PreflightChecker.checkBeforeLogout(new PreflightChecker.CheckCallback() {
            @Override
            public void onError() {
                // Passing null means no per-call result is reported; only the game's logoutSuccess
                // callback fires on success.
                validateSession(null);
            }
        });
    }

    /**
     * --登录进之前去申请权限（6.0以下及Android 10以上无需申请）--
     */
    public void startLogin() {
        final Activity activity = SDKManager.getInstance().getActivity();
        if (activity == null || activity.isFinishing()) {//如果当前activity已经被注销
            // Reported through the same loginFailed path as server errors, with the local code 1.
            onLoginFailed(1, "SDK未初始化或初始化Activity被销毁");
            return;
        }
        // This branch skips DeviceUtil.collectDeviceInfo, which only the permission-granted branch
        // below calls.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q || Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            //当前手机是Android 10及以上或6.0以下的
            loginWithTokenOrDevice(activity);
            return;
        }
        String[] permissions = new String[]{
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_PHONE_STATE
        };
        AndPermission.with(activity).runtime()
                .permission(permissions)
                .onGranted(new Action<List<String>>() {
                    @Override
                    public void onAction(List<String> data) {
                        DeviceUtil.collectDeviceInfo(activity);
                        loginWithTokenOrDevice(activity);
                    }
                })
                .onDenied(new Action<List<String>>() {
                    @Override
                    public void onAction(List<String> data) {
                        // The flag lives on this instance, so the settings prompt appears at most
                        // once per LoginManager; a later denial logs in straight away. The
                        // first-denial branch itself starts no login, so startLogin has to be
                        // called again.
                        if (permissionDeniedOnce) {
                            // 已经拒绝过一次 → 直接登录，不再弹窗
                            loginWithTokenOrDevice(activity);
                        } else {
                            // 首次拒绝 → 弹窗提示跳转设置
                            permissionDeniedOnce = true;
                            AlertDialog2.getInstance().showPermissionNotice(
                                    "我们需要一些权限，来实现更好的体验，是否去设置？").show();
                        }
                    }
                }).start();
    }

    /**
     * --退出账号--
     */
    public void logout(final ActionCallback actionCallback) {
        // Stopping the heartbeat first means no keep-alive request is sent for a session that is
        // being cleared.
        handler.removeCallbacks(keepAliveTask);
        // Modules are released even when the game callback is missing, but stored account data is
        // cleared only inside the check below.
        releaseModules();
        //移除sdk里面得数据
        if (sdkParameter != null && sdkParameter.getSdkCallBack() != null) {
            //清空账号密码
            PreferenceUtil.getInstance().saveGameAccount(null);
            PreferenceUtil.getInstance().saveUserInfo(null);
            if (actionCallback != null) {
                // The caller's callback is told before the game's logoutSuccess.
                actionCallback.onSuccess();
            }
            sdkParameter.getSdkCallBack().logoutSuccess();
        }
    }

    /**
     * 设备登录
     */
    private void loginByDevice(final Activity activity) {
        // Only the device id is sent; on success the server message reaches onLoginSuccess, where
        // it is used only for the anti-addiction notice.
        AccountApi.deviceLogin(DeviceUtil.getDeviceId(activity), new JsonCallback<UserInfo>() {
            // Left empty; this manager handles login results only in the two-argument overload
            // below.
            @Override
            public void onResponse(UserInfo userInfo) {
            }

            @Override
            public void onResponse(UserInfo userInfo, String msg) {
                onLoginSuccess(userInfo, msg);
            }

            @Override
            public void onError(int code, String msg) {
                // For these three codes the game's loginFailed is not called; only the notice
                // dialog is shown.
                if (code == 50080 || code == 50081 || code == 50085) {
                    AlertDialog2.getInstance().showAntiAddictionNotice(false, msg).show();
                } else {
                    onLoginFailed(code, msg);
                }
            }
        });
    }

    /**
     * --检测通过后弹出退出游戏确认--
     */
    public void confirmExitGame() {
        // Uses checkBeforeWarning rather than the checkBeforeLogout used by the logout paths.
        PreflightChecker.checkBeforeWarning(new PreflightChecker.CheckCallback() {
            @Override
            public void onError() {
                AlertDialog2.getInstance().showExitGameConfirm().show();
            }
        });
    }

    /**
     * --使用密码登录--
     */
    public void loginByAccount(final String account, final String password, final AccountService.UserCallback userCallback) {
        AccountApi.accountLogin(account, password, new JsonCallback<UserInfo>() {
            @Override
            public void onResponse(UserInfo userInfo) {
            }

            @Override
            public void onResponse(UserInfo userInfo, String msg) {
                // Account and password are persisted only after the server accepts them.
                PreferenceUtil.getInstance().saveAccountAndPassword(account, password);
                onLoginSuccess(userInfo, msg);
                // userCallback is dereferenced without a null check, so callers must pass one; it
                // is told after the game's loginSuccess has fired.
                userCallback.onUser(userInfo);
            }

            @Override
            public void onError(int code, String msg) {
                // Unlike device login, loginFailed fires for every error here; for the three
                // notice codes userCallback then gets no onError.
                onLoginFailed(code, msg);
                if (code == 50080 || code == 50081 || code == 50085) {
                    AlertDialog2.getInstance().showAntiAddictionNotice(false, msg).show();
                } else {
                    userCallback.onError(code, msg);
                }
            }
        });
    }


    /**
     * --进行实名认证--
     */
    public void authenticateRealName(String id_card, String verify_id_identity, final String realName, final String thirdAge) {
        AccountApi.realNameAuth(id_card, verify_id_identity, realName, thirdAge, new JsonCallback<UserInfo>() {
            @Override
            public void onResponse(UserInfo userInfo) {
                // Submitted values overwrite the server's only when non-empty. onLoginSuccess then
                // saves the user again, fires loginSuccess again and restarts the heartbeat.
                if (!TextUtils.isEmpty(realName)) {
                    userInfo.setReal_name(realName);
                }
                if (!TextUtils.isEmpty(thirdAge)) {
                    userInfo.setThird_age(thirdAge);
                }
                onLoginSuccess(userInfo, "");
            }

            @Override
            public void onError(int code, String msg) {
                onLoginFailed(code, msg);
            }
        });
    }

    /**
     * --验证码的验证--
     */
    public void verifyCode(String phone, String code, final AccountService.ResultCallback resultCallback) {
        AccountApi.verifyPhoneCode(phone, code, new StringCallback() {
            @Override
            public void onResponse(String msg) {
                // resultCallback must be non-null; the server's success message is discarded.
                resultCallback.onSuccess();
            }

            @Override
            public void onError(int code, String msg) {
                resultCallback.onFailure(msg);
            }
        });
    }

    /**
     * --登录成功后--
     */
    public void onLoginSuccess(UserInfo userInfo, String msg) {
        Activity activity = SDKManager.getInstance().getActivity();
        // Saved before any activity check, so the user is persisted even when no prompts can be
        // shown.
        PreferenceUtil.getInstance().saveUserInfo(userInfo);
        if (sdkParameter != null && sdkParameter.getSdkCallBack() != null) {
            // userInfo must be non-null here.
            sdkParameter.getSdkCallBack().loginSuccess(userInfo.getUid(), userInfo.getToken(), userInfo.getCreate_time());
        }
        if (activity != null && !activity.isFinishing()) {
            AccountApi.reportLogin(activity);
            SDKInitInfo sdkInitInfo = PreferenceUtil.getInstance().getSDKInitInfo();
            if (sdkInitInfo != null) {
                // Each feature flag is enabled only by the value 1; any other value, 0 included,
                // turns it off.
                if (sdkInitInfo.getAssistive_touch() == 1) {
                    AssistiveTouchController.show();
                    ReportModule.updateReportRequite(userInfo.getReport_requite());
                }
                // An empty identity triggers this real-name prompt, and a non-empty one triggers
                // the age check below, so at most one of the two runs.
                if (sdkInitInfo.getReal_name_auth() == 1 && TextUtils.isEmpty(userInfo.getIdentity())) {
                    //实名认证开启，并且用户还未实名,弹窗引导
                    AlertDialog2.getInstance().showTrialNotice().show();
                }
                if (sdkInitInfo.getPrevention_of_addiction() == 1) {
                    //健康防沉迷开启
                    String id_card = userInfo.getIdentity();
                    if (!TextUtils.isEmpty(id_card)) {
                        // getAgeFromIdCard returns 0 for any identity that is not exactly 18
                        // characters long, so such an identity is also treated as under 18.
                        int age = getAgeFromIdCard(id_card);
                        if (age < 18) {
                            //拦截未成年人
                            AlertDialog2.getInstance().showAntiAddictionNotice(false, msg).show();
                        }
                    }
                }
            }
        }
        // Removing before posting keeps a single heartbeat chain when onLoginSuccess runs more
        // than once, for example a login followed by real-name auth; otherwise each call would add
        // another 60-second loop.
        handler.removeCallbacks(keepAliveTask);
        handler.post(keepAliveTask);
    }

    /**
     * --权限申请结束后登录--
     * token 优先，其次设备登录，否则拉起登录页
     */
    private void loginWithTokenOrDevice(final Activity activity) {
        PreflightChecker.checkBeforeLogin(new PreflightChecker.CheckCallback() {
            @Override
            public void onError() {
                // The token is read only when the checker calls back, so it reflects preferences
                // at that moment.
                String token = PreferenceUtil.getInstance().getToken();
                if (!TextUtils.isEmpty(token)) {
                    //优先进行token登录
                    loginByToken(token);
                } else if (Constants.getDeviceLogin(activity)) {
                    //token不存在且开启了设备登录，走设备登录
                    loginByDevice(activity);
                } else {
                    //token不存在且未开启设备登录，拉起登录页面
                    LoginPageDialog.show();
                }
            }
        });
    }

    /**
     * token登录
     */
    private void loginByToken(String token) {
        AccountApi.tokenLogin(token, new JsonCallback<UserInfo>() {
            @Override
            public void onResponse(UserInfo userInfo) {
            }

            @Override
            public void onResponse(UserInfo userInfo, String msg) {
                onLoginSuccess(userInfo, msg);
            }

            @Override
            public void onError(int code, String msg) {
                // For these codes the cached account and user are cleared and the whole login flow
                // restarts from startLogin; the return skips onLoginFailed, so the game hears
                // nothing for them.
                if (50017 == code || 50018 == code ||
                        50021 == code || 50070 == code ||
                        50071 == code || 50072 == code ||
                        50073 == code || 50074 == code ||
                        50075 == code || 50076 == code) {
                    PreferenceUtil.getInstance().saveGameAccount(null);
                    PreferenceUtil.getInstance().saveUserInfo(null);
                    startLogin();
                    return;
                } else if (code == 50080 || code == 50081 || code == 50085) {
                    // For the notice codes the cache is also cleared, but login is not restarted,
                    // and loginFailed still fires after the dialog.
                    PreferenceUtil.getInstance().saveGameAccount(null);
                    PreferenceUtil.getInstance().saveUserInfo(null);
                    AlertDialog2.getInstance().showAntiAddictionNotice(false, msg).show();
                }
                onLoginFailed(code, msg);
            }
        });
    }

    /**
     * --进行手机号登录--
     */
    public void loginByPhone(final String phone, String code, final AccountService.UserCallback userCallback) {
        AccountApi.loginByPhoneCode(phone, code, new JsonCallback<UserInfo>() {
            @Override
            public void onResponse(UserInfo userInfo) {
            }

            @Override
            public void onResponse(UserInfo userInfo, String msg) {
                // Only the phone number is stored; the verification code is not.
                PreferenceUtil.getInstance().savePhone(phone);//保存手机号码
                onLoginSuccess(userInfo, msg);
                userCallback.onUser(userInfo);
            }

            @Override
            public void onError(int code, String msg) {
                onLoginFailed(code, msg);
                if (code == 50080 || code == 50081 || code == 50085) {
                    AlertDialog2.getInstance().showAntiAddictionNotice(false, msg).show();
                } else {
                    userCallback.onError(code, msg);
                }
            }
        });
    }

    /**
     * --判断当前用户信息是否存在--
     */
    public void validateSession(final ActionCallback actionCallback) {
        // With no token there is nothing to check remotely, so logout runs at once.
        if (TextUtils.isEmpty(PreferenceUtil.getInstance().getToken())) {
            //token不存在，直接清除本地缓存的账号信息
            logout(actionCallback);
            return;
        }
        AccountApi.checkToken(new StringCallback() {
            @Override
            public void onResponse(String msg) {
                logout(actionCallback);
            }

            @Override
            public void onError(int code, String msg) {
                // Only these two error codes still lead to logout; any other error goes to
                // loginFailed rather than onLogoutFailed, and the session stays.
                if (code == 50005 || code == 50046) {
                    logout(actionCallback);
                } else {
                    onLoginFailed(code, msg);
                }
            }
        });
    }

    /**
     * --打开登录页--
     */
    public void openLoginPage(ActionCallback actionCallback) {
        LoginPageDialog.show();
        // Success is reported once the dialog is shown, not when any login completes;
        // actionCallback must be non-null.
        actionCallback.onSuccess();
    }

    /**
     * --打开用户中心页--
     */
    public void openUserPage(ActionCallback actionCallback) {
        HomePager homePager = PreferenceUtil.getInstance().getHomePager();
        if (homePager == null) {
            // A missing home-pager config is the only failure path here.
            actionCallback.onFailure("用户中心页面未配置");
            return;
        }
        ActivityDialog.showActivity(homePager.getWidth(), homePager.getPosition(), homePager.getUrl());
        actionCallback.onSuccess();
    }

    /**
     * --登出失败后--
     */
    public void onLogoutFailed(int code, String msg) {
        if (sdkParameter != null && sdkParameter.getSdkCallBack() != null) {
            sdkParameter.getSdkCallBack().logoutFailed(code, msg);
        }
    }

    /**
     * --登录失败--
     */

    public void onLoginFailed(int code, String msg) {
        if (sdkParameter != null && sdkParameter.getSdkCallBack() != null) {
            sdkParameter.getSdkCallBack().loginFailed(code, msg);
        }
    }

    /**
     * --退出游戏--
     */
    public void exitGame(ActionCallback actionCallback) {
        // The heartbeat stops even without a game callback; everything after, including ending the
        // process, runs only when that callback exists.
        handler.removeCallbacks(keepAliveTask);
        if (sdkParameter != null && sdkParameter.getSdkCallBack() != null) {
            if (actionCallback != null) {
                actionCallback.onSuccess();
            }
            releaseModules();
            sdkParameter.getSdkCallBack().exit();
            // Uses the activity stored in SDKParameter, not SDKManager's current one.
            sdkParameter.getActivity().finish();
            // The callbacks and module release come before this line because killing the process
            // means nothing later, System.exit included, is guaranteed to run.
            android.os.Process.killProcess(android.os.Process.myPid());
            System.exit(10);
        }
    }

    /**
     * Takes the year from characters 6 to 9, the month from 10 to 11 and the day from 12 to 13 of
     * an 18-character identity. Example: a year difference of 18, the current month equal to the
     * birth month, and today the 19th against a birth day of the 20th gives 17. It returns 0 for
     * null, empty or other-length input.
     */
    private int getAgeFromIdCard(String id_card) {
        int age = 0;
        if (!TextUtils.isEmpty(id_card) && id_card.length() == 18) {
            Integer iBirthYear = Integer.parseInt(id_card.substring(6, 10));//年份
            Integer iBirthMonth = Integer.parseInt(id_card.substring(10, 12));//月份
            Integer iBirthDate = Integer.parseInt(id_card.substring(12, 14));//日
            // 得到当前时间的年、月、日
            Calendar cal = Calendar.getInstance();
            Integer iCurrentYear = cal.get(Calendar.YEAR);//年份
            Integer iCurrentMonth = cal.get(Calendar.MONTH) + 1;//月份，系统月份从0开始，所以这里需要+1
            Integer iCurrentDate = cal.get(Calendar.DATE);//日
            // The month and day corrections below apply only when this year difference is
            // positive.
            age = iCurrentYear - iBirthYear;//获取当前年与用户出生日期相差的年数
            //还没到出生月，年龄-1
            if (age > 0) {
                if (iCurrentMonth - iBirthMonth < 0) {
                    age--;
                }
                if (iCurrentMonth - iBirthMonth == 0) {//如果是出生月，判断天是否小于，如果是，年就-1
                    if (iCurrentDate - iBirthDate < 0) {
                        age--;
                    }
                }
            }
        }
        return age;
    }

    /**
     * --释放所有模块--
     */
    private void releaseModules(){
        AssistiveTouchController.release();
        FloatWindowModule.release();
        AssistiveTouchModule.release();
        RealNameModule.release();
        AntiAddictionModule.release();
        PayChannelLauncher.release();
        ActivityDialog.dismissActivity();
    }

    /**
     *--心跳保活runnable--
     */
    private Runnable keepAliveTask = new Runnable() {
        @Override
        public void run() {
            // A null parameter ends the loop before any repost, so the heartbeat never runs.
            if (sdkParameter == null) {
                return;
            }
            Activity activity = sdkParameter.getActivity();
            // The chain also stops for good once the activity is null or finishing; only the next
            // onLoginSuccess posts it again.
            if (activity != null && !activity.isFinishing()) {
                AccountApi.keepAlive(activity);
                // Reposts itself every 60,000 ms.
                handler.postDelayed(keepAliveTask, 60 * 1000);
            }
        }
    };
}

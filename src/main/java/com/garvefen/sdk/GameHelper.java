/*
 * Connects the JavaScript side of the embedded game view to the native login and payment SDK, an
 * update helper and a message manager. init creates the message manager and updater, starts
 * analytics and then initializes the SDK, whose callbacks drive the session. A login asked for
 * before initSuccess is held and replayed, and a successful login stores the user, starts the game
 * through the updater and registers the JS handlers. Payment and role requests from JS become JSON
 * maps with a "state" key and travel through sendToNative, the same path as raw callNative
 * messages. The forwarding methods check their target for null and do nothing while it is unset.
 */
package com.garvefen.sdk;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.garvefen.sdk.bridge.AnalyticsTracker;
import com.garvefen.sdk.bridge.GameMsgManager;
import com.garvefen.sdk.bridge.UpdateManager;
import com.bradalix.sdk.NewSDKCallBack;
import com.bradalix.sdk.SDKHelper;
import com.bradalix.sdk.bean.SDKGameAccountParam;
import com.bradalix.sdk.bean.SDKLoginUser;
import com.bradalix.sdk.bean.SDKPayParam;
import com.bradalix.sdk.util.GsonUtil;
import com.bradalix.pay.virtual.utils.LOG;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

import org.egret.egretnativeandroid.EgretNativeAndroid;
import org.egret.runtime.launcherInterface.INativePlayer;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Singleton bridge between the Egret game view, the bradalix SDK and the update/message helpers;
 * init must run before the other calls do anything.
 */
public class GameHelper {

    private static final String logTag = "GameHelper";
    /**
     * Created on the first getInstance call and never cleared here, so every caller shares the
     * session state held in the fields below.
     */
    private static GameHelper instance;
    /**
     * Becomes true only in the initSuccess callback; until then login just records a pending
     * request.
     */
    private boolean sdkReady = false;
    /**
     * Set when login runs before the SDK is ready; initSuccess clears it and calls login again, so
     * an early request is not lost.
     */
    private boolean pendingLogin = false;
    private GameMsgManager gameBridge;
    /**
     * Set by onSplashAdClicked and onBrowserScheme and read through their getters; no code here
     * resets either flag.
     */
    private boolean splashAdClicked = false;
    private boolean browserSchemeOpened = false;

    private UpdateManager updater;
    /**
     * Kept from init, which stores it before initSdk is called; the SDK callbacks and
     * registerExternalInterfaces read it.
     */
    private EgretNativeAndroid egretView;

    public static GameHelper getInstance() {
        if (instance == null) {
            instance = new GameHelper();
        }
        return instance;
    }

    /**
     * Called from loginSuccess, so the four JS entry points exist only after a successful login; a
     * later login registers them again under the same names.
     */
    private void registerExternalInterfaces() {
        if (egretView == null) {
            return;
        }
        LOG.d(logTag, "setExternalInterface ");
        // Forwards any non-empty JS message unchanged; empty or null messages are dropped.
        egretView.setExternalInterface("callNative", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                if (TextUtils.isEmpty(message)) {
                    return;
                }
                sendToNative(message);
            }
        });
        // Requires price, orderId, productId, productName and a transStr object with an id; if any
        // is missing or price is not an integer, a JSONException is printed and nothing is sent.
        egretView.setExternalInterface("pay", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                LOG.d(logTag, "recevie JS ：" + message);
                try {
                    JSONObject jsonObject = new JSONObject(message);
                    int price = jsonObject.getInt("price");
                    // price is in hundredths, so dividing as a double gives the amount: 648
                    // becomes 6.48, and 600 becomes 6.0, which String.valueOf writes as "6.0".
                    double amount = price;
                    amount = amount / 100;
                    try {
                        SDKPayParam param = new SDKPayParam();
                        param.setCp_order_id(jsonObject.getString("orderId"));
                        param.setAmount(String.valueOf(amount));
                        param.setGoods_id(jsonObject.getString("productId"));
                        param.setGoods_desc(jsonObject.getString("productName"));
                        JSONObject transStrObj = jsonObject.getJSONObject("transStr");
                        // Only the id inside the nested transStr object is passed on, as the
                        // extension field.
                        param.setExt(transStrObj.getString("id"));
                        // Wrapped as {"state":"pay","data":param} and handed to sendToNative, so
                        // the message manager receives it the same way as a callNative message.
                        Map<String, Object> map = new HashMap<String, Object>();
                        map.put("state", "pay");
                        map.put("data", param);
                        sendToNative(GsonUtil.bean2Json(map));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
        // initRole and submitRole share submitRoleInfo; the role type comes from the message's
        // createRole flag, not from which name JS called.
        egretView.setExternalInterface("initRole", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                LOG.d(logTag, "recevie JS ：" + message);
                submitRoleInfo(message);
            }
        });
        egretView.setExternalInterface("submitRole", new INativePlayer.INativeInterface() {
            @Override
            public void callback(String message) {
                LOG.d(logTag, "recevie JS ：" + message);
                submitRoleInfo(message);
            }
        });
    }

    /**
     * Asks the updater to install its APK before passing the restart on to the message manager.
     */
    public void onRestart() {

        if (updater != null) {
            updater.installApk();
        }
        if (gameBridge != null) {
            gameBridge.onRestart();
        }

    }

    public void onSplashAdClicked() {
        LOG.d(logTag, "onSplashAdClicked()");
        splashAdClicked = true;
    }


    public void requestUpdateInfo() {
        if (updater != null) {
            updater.requestUpdateInfo();
        }
    }

    public void checkForUpdates() {
        if (updater != null) {
            updater.checkForUpdates();
        }
    }

    public boolean isSplashAdClicked() {
        return splashAdClicked;
    }


    public void onBrowserScheme() {
        LOG.d(logTag, "onBrowserScheme()");
        browserSchemeOpened = true;
    }

    /**
     * Has three outcomes: defer while the SDK is not ready, start the SDK login when no user is
     * stored, or hand the stored user straight to the message manager without another SDK round
     * trip.
     */
    public void login() {
        // Defer the login until the SDK has finished initializing
        if (!sdkReady) {
            pendingLogin = true;
            return;
        }
        // loginUser is null before the first loginSuccess and again after logoutSuccess.
        if (loginUser == null) {
            SDKHelper.login();
        } else {
            if (gameBridge != null) {
                gameBridge.onLogin(loginUser);
            }
        }
    }

    public boolean isBrowserSchemeOpened() {
        return browserSchemeOpened;
    }

    /**
     * Shows the text as a toast through the updater; the SDK init, login and chat callbacks use
     * it.
     */
    public void reportResult(String result) {
        if (updater != null) {
            updater.showToast(result);
        }
    }

    /**
     * optBoolean yields false when createRole is absent, so the type is 2 only for an explicit
     * true and 3 otherwise; roleId, roleName, roleLevel, serverId, serverName and createTime are
     * required, and a missing one or a non-integer roleLevel prints a JSONException and sends
     * nothing.
     */
    private void submitRoleInfo(String message) {
        try {
            JSONObject jsonObject = new JSONObject(message);
            boolean createRole = jsonObject.optBoolean("createRole");
            SDKGameAccountParam param = new SDKGameAccountParam();
            param.setRole_type(createRole ? 2 : 3);
            //角色id
            param.setRole_id(jsonObject.getString("roleId"));
            //角色名称
            param.setRole_name(jsonObject.getString("roleName"));
            //角色等级
            param.setRole_level(jsonObject.getInt("roleLevel"));
            //服务器id
            param.setServer_id(jsonObject.getString("serverId"));
            //服务器名称
            param.setServer_name(jsonObject.getString("serverName"));
            //创角时间
            param.setCreate_role_time(jsonObject.getString("createTime"));
            //虚拟货币数量
            param.setMoney(String.valueOf(100));
            //游戏经验
            param.setExperience(String.valueOf(1001230000));

            // Sent with state "game_account" through the same sendToNative path as payments.
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("state", "game_account");
            map.put("data", param);
            sendToNative(GsonUtil.bean2Json(map));

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void copyToClipboard(String text) {
        if (updater != null) {
            updater.copyToClipboard(text);
        }
    }

    /**
     * The message manager and updater are created before initSdk because initSdk calls
     * requestUpdateInfo, which does nothing while updater is null.
     */
    public void init(final Activity activity, EgretNativeAndroid egretNativeAndroid) {
        gameBridge = new GameMsgManager(activity, egretNativeAndroid);
        updater = new UpdateManager(activity);
        egretView = egretNativeAndroid;
        AnalyticsTracker.getInstance().initUmeng(activity);
        initSdk(activity);
    }

    /**
     * Set by loginSuccess and cleared by logoutSuccess; login reuses it instead of starting
     * another SDK login.
     */
    private SDKLoginUser loginUser;

    private void initSdk(final Activity activity) {
        // Runs requestUpdateInfo first so update info is requested as the SDK starts.
        requestUpdateInfo();
        SDKHelper.init(activity, new NewSDKCallBack() {
            @Override
            public void chatFailed(int code, String msg) {
                Log.e("SDKCallBack", "上传聊天失败：code=" + code + "  msg=" + msg);
                reportResult("上传聊天失败：code=" + code + "  msg=" + msg);
            }

            @Override
            public void chatSuccess() {
                Log.i("SDKCallBack", "上传聊天成功");
                reportResult("上传聊天成功");
            }

            // Tells analytics the process is ending before asking the game view to exit; any
            // exception from exitGame is logged and swallowed.
            @Override
            public void exit() {
                Log.d("SDKCallBack", "退出应用");
                MobclickAgent.onKillProcess(activity.getApplicationContext());
                try {
                    if (egretView != null) {
                        egretView.exitGame();
                    }
                } catch (Exception e) {
                    Log.e("SDKCallBack", "退出应用");
                }
            }

            @Override
            public void gameAccountFailed(int code, String msg) {
                Log.e("SDKCallBack", "上传角色失败：code=" + code + "  msg=" + msg);
            }

            @Override
            public void gameAccountSuccess() {
                Log.i("SDKCallBack", "上传角色成功");
            }

            @Override
            public void initFailed(int code, String msg) {
                Log.e("SDKCallBack", "初始化失败：code=" + code + "  msg=" + msg);
                reportResult("初始化失败：code=" + code + "  msg=" + msg);
            }

            // Replays a login that arrived before initialization finished, clearing the flag first
            // so it runs once.
            @Override
            public void initSuccess() {
                Log.i("SDKCallBack", "初始化成功");
                sdkReady = true;
                if (pendingLogin) {
                    pendingLogin = false;
                    login();
                }
            }

            // Besides the toast, the message manager is told so the game side can react to the
            // failed login.
            @Override
            public void loginFailed(int code, String msg) {
                Log.e("SDKCallBack", "登录失败：code=" + code + "  msg=" + msg);
                reportResult("登录失败：code=" + code + "  msg=" + msg);
                if (gameBridge != null) {
                    gameBridge.onLoginBack();
                }
            }

            // Reports the uid to analytics, stores the user for later login calls, starts the game
            // through the updater and only then registers the JS handlers.
            @Override
            public void loginSuccess(SDKLoginUser sdkLoginUser) {
                AnalyticsTracker.getInstance().reportLogin(activity, sdkLoginUser.getUid());

                loginUser = sdkLoginUser;
                Log.i("SDKCallBack", "登录成功:" + sdkLoginUser.toString());
                if (updater != null) {
                    updater.startGame(egretView);
                }
                registerExternalInterfaces();

            }

            @Override
            public void logoutFailed(int code, String msg) {
                Log.e("SDKCallBack", "退出登录失败：code=" + code + "  msg=" + msg);
                if (gameBridge != null) {
                    gameBridge.notifyLogoutFailed();
                }
            }

            // Clears the stored user before calling login, so login does not hand back the old
            // user; with the SDK ready it starts a fresh SDK login right away.
            @Override
            public void logoutSuccess() {
                Log.i("SDKCallBack", "退出登录成功");
                loginUser = null;
                if (gameBridge != null) {
                    gameBridge.onLogoutSuccess();
                }
                login();
            }

            // Failure calls notifyPayBack and success calls notifyPayBackWithParam; the SDK's
            // code, message and order id are not passed to the message manager.
            @Override
            public void payFailed(int code, String msg) {
                Log.e("SDKCallBack", "支付失败：code=" + code + "  msg=" + msg);
                if (gameBridge != null) {
                    gameBridge.notifyPayBack();
                }
            }

            @Override
            public void paySuccess(String order_id) {
                Log.i("SDKCallBack", "支付成功");
                if (gameBridge != null) {
                    gameBridge.notifyPayBackWithParam();
                }
            }
        });
    }

    public void bindProgress(TextView tv, ProgressBar progressBar) {
        if (updater != null) {
            updater.bindViews(tv, progressBar);
        }
    }

    /**
     * Single funnel for JS messages and the maps built in this class; messages are dropped while
     * the message manager is unset.
     */
    public void sendToNative(String message) {
        if (gameBridge != null) {
            gameBridge.handleMessage(message);
        }
    }

    /**
     * Logs the game view's runtime version, then has the updater hide its loading display.
     */
    public void logRuntimeVersion() {
        LOG.d(logTag, "getRuntimeVersion: " + egretView.getRuntimeVersion());
        if (updater != null) {
            updater.hideLoading();
        }
    }

    /**
     * Key events and activity results are passed to the message manager unchanged.
     */
    public void dispatchKeyEvent(KeyEvent event) {
        if (gameBridge != null) {
            gameBridge.onKeyEvent(event);
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (gameBridge != null) {
            gameBridge.onActivityResult(requestCode, resultCode, data);
        }
    }
}

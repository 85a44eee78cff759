/*
 * Bridges the Egret game and the native side. handleMessage parses each incoming JSON message,
 * picks a branch by its state, and calls SDKHelper, GameHelper or one of four helper managers
 * built in the constructor. Answers go back through the inherited sendData, sendToJs and
 * sendState. Some are sent at once (signing, QQ share, unknown state, errors); others come later
 * from listener callbacks or from the public login, logout, pay and key methods that other code
 * calls. Activity results and restarts reach the helpers through onActivityResult and onRestart.
 */
package com.garvefen.sdk.bridge;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.KeyEvent;

import com.garvefen.sdk.GameHelper;
import com.garvefen.sdk.SdkUtils;
import com.garvefen.sdk.bean.AdInfo;
import com.garvefen.sdk.bean.DownLoadApkInfo;
import com.garvefen.sdk.bean.SendInfo;
import com.bradalix.pay.virtual.utils.LOG;
import com.bradalix.sdk.SDKHelper;
import com.bradalix.sdk.bean.SDKGameAccountParam;
import com.bradalix.sdk.bean.SDKLoginUser;
import com.bradalix.sdk.bean.SDKPayParam;
import com.bradalix.sdk.bean.SDKShareParam;
import com.bradalix.sdk.util.GsonUtil;
import com.bradalix.sdk.wechat.BindListener;
import com.bradalix.sdk.wechat.ShareListener;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.HashMap;
import java.util.Map;

import org.egret.egretnativeandroid.EgretNativeAndroid;

/**
 * Dispatches the game's messages ({"state":…, "data":…}) to the SDK and the shell's helpers, and
 * sends their answers back as {"state": xxx_back, "data": {"code", "message", …}}.
 */
public class GameMsgManager extends SendJsManager {
    private static final String TAG = "GameMsgManager";
    private static final String QQ_PACKAGE = "com.tencent.mobileqq";

    /**
     * Used for the QQ package check, for starting the share intent and for reading device info in
     * the login answer.
     */
    private final Activity activity;
    private final AdManager adManager;
    private final SensorController sensorController;
    private final SystemSendManager systemSendManager;
    private final DownLoadApkManager downLoadApkManager;

    /**
     * All four helpers receive the same activity and Egret bridge, and the superclass keeps the
     * bridge for sending answers.
     */
    public GameMsgManager(Activity activity, EgretNativeAndroid nativeAndroid) {
        super(nativeAndroid);
        this.activity = activity;
        adManager = new AdManager(activity, nativeAndroid);
        sensorController = new SensorController(activity, nativeAndroid);
        systemSendManager = new SystemSendManager(activity, nativeAndroid);
        downLoadApkManager = new DownLoadApkManager(activity, nativeAndroid);
    }

    /**
     * Takes the whole message from JS or the test buttons. "data" may be an object or a JSON text.
     */
    public void handleMessage(String message) {
        LOG.d(TAG, "receive:" + message);
        // Stays null until the state is read, so the catch block can tell a message that never
        // parsed from a failure inside a branch.
        String state = null;
        try {
            // Text that is not a JSON object throws here and is answered as a format error without
            // a state.
            JsonObject json = JsonParser.parseString(message).getAsJsonObject();
            // A missing state becomes an empty string, so the switch below never receives null.
            state = json.has(SdkUtils.state) ? json.get(SdkUtils.state).getAsString() : "";
            JsonElement dataElement = json.get(SdkUtils.data);
            String data = null;
            // data always becomes a string. An object value {"a":1} and a string value "{\"a\":1}"
            // both yield the text {"a":1}, while a missing or JSON-null data stays null.
            if (dataElement != null && !dataElement.isJsonNull()) {
                data = dataElement.isJsonPrimitive() ? dataElement.getAsString() : dataElement.toString();
            }
            switch (state) {
                // No answer is sent here; the loginBack answer goes out from onLogin or
                // onLoginBack.
                case SdkUtils.login:
                    GameHelper.getInstance().login();
                    break;
                case SdkUtils.logout:
                    SDKHelper.logout();
                    break;
                // A null data gives a null param, since Gson returns null for null input; the
                // payBack answer comes from notifyPayBackWithParam or notifyPayBack.
                case SdkUtils.pay:
                    SDKHelper.pay(GsonUtil.json2Bean(data, SDKPayParam.class));
                    break;
                case SdkUtils.gameAccount:
                    SDKHelper.submitGameAccount(GsonUtil.json2Bean(data, SDKGameAccountParam.class));
                    break;
                // data must be JSON object text, otherwise parsing throws and the catch answers
                // under this state. Fields holding JSON null are left out of the signed set.
                case SdkUtils.makeSign:
                    // Field values are signed as their JSON text, so 1 stays "1" rather than "1.0".
                    Map<String, Object> fields = new HashMap<>();
                    for (Map.Entry<String, JsonElement> entry : JsonParser.parseString(data).getAsJsonObject().entrySet()) {
                        JsonElement value = entry.getValue();
                        if (!value.isJsonNull()) {
                            fields.put(entry.getKey(), value.isJsonPrimitive() ? value.getAsString() : value.toString());
                        }
                    }
                    HashMap<String, Object> signBack = result(SdkUtils.codeZero, "签名成功");
                    // key is echoed from the top level of the message, not from data, with an
                    // empty string when absent.
                    signBack.put(SdkUtils.key, json.has(SdkUtils.key) ? json.get(SdkUtils.key).getAsString() : "");
                    signBack.put(SdkUtils.sign, Md5Signer.getInstance().sign(fields));
                    sendData(SdkUtils.makeSignBack, signBack);
                    break;
                case SdkUtils.copyText:
                    GameHelper.getInstance().copyToClipboard(data);
                    break;
                case SdkUtils.hideLogo:
                    GameHelper.getInstance().logRuntimeVersion();
                    break;
                // The vibration, volume and sensor branches send no answer of their own.
                case SdkUtils.vibrator:
                    sensorController.vibratePattern();
                    break;
                case SdkUtils.vibratorStart:
                    sensorController.vibrateRepeat();
                    break;
                case SdkUtils.vibratorEnd:
                    sensorController.cancelVibration();
                    break;
                case SdkUtils.audioAdd:
                    sensorController.volumeUp();
                    break;
                case SdkUtils.audioSub:
                    sensorController.volumeDown();
                    break;
                case SdkUtils.sensorGyroStart:
                    sensorController.startGyroscope();
                    break;
                case SdkUtils.sensorGyroEnd:
                    sensorController.stopGyroscope();
                    break;
                case SdkUtils.sensorMagneticFieldStart:
                    sensorController.startMagnetometer();
                    break;
                case SdkUtils.sensorMagneticFieldEnd:
                    sensorController.stopMagnetometer();
                    break;
                case SdkUtils.sensorAccelerometerStart:
                    sensorController.startAccelerometer();
                    break;
                case SdkUtils.sensorAccelerometerEnd:
                    sensorController.stopAccelerometer();
                    break;
                case SdkUtils.sensorOrientationStart:
                    sensorController.startOrientation();
                    break;
                case SdkUtils.sensorOrientationEnd:
                    sensorController.stopOrientation();
                    break;
                case SdkUtils.sensorRotationAngleStart:
                    sensorController.startRotationAngle();
                    break;
                case SdkUtils.sensorRotationAngleEnd:
                    sensorController.stopRotationAngle();
                    break;
                // userId and mediaExtra are read from the top level of the message, not from data,
                // each defaulting to an empty string.
                case SdkUtils.adTest:
                    adManager.showAdChooser(json.has("userId") ? json.get("userId").getAsString() : "",
                            json.has("mediaExtra") ? json.get("mediaExtra").getAsString() : "");
                    break;
                // Each ad branch turns data into an AdInfo and leaves any answer to adManager.
                case SdkUtils.adBanner:
                    adManager.loadBannerAd(GsonUtil.json2Bean(data, AdInfo.class));
                    break;
                case SdkUtils.adModule:
                    adManager.loadInteractionAd(GsonUtil.json2Bean(data, AdInfo.class));
                    break;
                case SdkUtils.adNewModule:
                    adManager.loadFullScreenAdSized(GsonUtil.json2Bean(data, AdInfo.class));
                    break;
                case SdkUtils.adReward:
                    adManager.loadRewardVideoAd(GsonUtil.json2Bean(data, AdInfo.class));
                    break;
                case SdkUtils.adVideo:
                    adManager.loadFullScreenAd(GsonUtil.json2Bean(data, AdInfo.class));
                    break;
                case SdkUtils.adBannerClose:
                    adManager.hideBannerAd();
                    break;
                case SdkUtils.systemSend:
                    // The image is saved first and the returned path is then shared.
                    String path = systemSendManager.saveBase64Image(GsonUtil.json2Bean(data, SendInfo.class));
                    systemSendManager.shareFile(path);
                    break;
                case SdkUtils.apkDownload:
                    downLoadApkManager.startDownload(GsonUtil.json2Bean(data, DownLoadApkInfo.class));
                    break;
                case SdkUtils.wechatBind:
                    // The answer comes later from the listener: success carries the auth code
                    // under the data key, and failure sends code one.
                    SDKHelper.bindWeChat(new BindListener() {
                        @Override
                        public void onSuccess(String code) {
                            HashMap<String, Object> bindBack = result(SdkUtils.codeZero, "绑定成功");
                            bindBack.put(SdkUtils.data, code);
                            sendData(SdkUtils.wechatBindBack, bindBack);
                        }

                        @Override
                        public void onError() {
                            sendData(SdkUtils.wechatBindBack, result(SdkUtils.codeOne, "绑定失败"));
                        }
                    });
                    break;
                case SdkUtils.wechatShare:
                    SDKHelper.share(GsonUtil.json2Bean(data, SDKShareParam.class), new ShareListener() {
                        @Override
                        public void onSuccess() {
                            sendData(SdkUtils.wechatShareBack, result(SdkUtils.codeZero, "分享成功"));
                        }

                        @Override
                        public void onError() {
                            sendData(SdkUtils.wechatShareBack, result(SdkUtils.codeOne, "分享失败"));
                        }
                    });
                    break;
                case SdkUtils.qqShare:
                    // getPackageInfo throws when QQ is not installed; the break inside the catch
                    // leaves the switch after the failure answer.
                    try {
                        activity.getPackageManager().getPackageInfo(QQ_PACKAGE, 0);
                    } catch (PackageManager.NameNotFoundException e) {
                        LOG.e(TAG, "未安装QQ");
                        sendData(SdkUtils.qqShareBack, result(SdkUtils.codeOne, "未安装QQ"));
                        break;
                    }
                    Intent intent = new Intent(Intent.ACTION_SEND);
                    intent.setType("text/plain");
                    // The data string is the shared text, so an object data is sent as its JSON
                    // text.
                    intent.putExtra(Intent.EXTRA_TEXT, data);
                    intent.setPackage(QQ_PACKAGE);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    activity.startActivity(intent);
                    // Success is reported once the share screen is started, not when the user
                    // finishes sharing. If starting it throws, the catch below answers under the
                    // incoming state rather than qqShareBack.
                    sendData(SdkUtils.qqShareBack, result(SdkUtils.codeZero, "分享成功"));
                    break;
                default:
                    // Unknown states are answered with code one under the received state name
                    // itself.
                    LOG.e(TAG, "未知的state:" + state);
                    sendData(state, result(SdkUtils.codeOne, "未知的state:" + state));
                    break;
            }
        } catch (Exception e) {
            // Exceptions from inside the branches land here too, such as Gson errors from bad data
            // or helper failures.
            LOG.e(TAG, "消息处理异常:" + message + " " + e);
            // Without a readable state the error goes out with code and message only.
            if (state == null) {
                sendToJs(result(SdkUtils.codeOne, "消息格式错误:" + e.getMessage()));
            } else {
                sendData(state, result(SdkUtils.codeOne, "消息处理异常:" + e.getMessage()));
            }
        }
    }

    /**
     * Base answer map; callers add extra keys such as sign, key or data on top of code and
     * message.
     */
    private HashMap<String, Object> result(int code, String message) {
        HashMap<String, Object> map = new HashMap<>();
        map.put(SdkUtils.code, code);
        map.put(SdkUtils.message, message);
        return map;
    }

    /**
     * The user's fields together with the device ids.
     */
    public void onLogin(SDKLoginUser user) {
        HashMap<String, Object> loginBack = result(SdkUtils.codeZero, "登录成功");
        // The user bean goes through JSON into a map, so numeric fields come back as Double under
        // Gson's default for Object. Device info is added last and replaces any key with the same
        // name, and either map can overwrite code or message.
        loginBack.putAll(GsonUtil.json2Map(GsonUtil.bean2Json(user), String.class, Object.class));
        loginBack.putAll(SdkUtils.getDeviceInfo(activity));
        sendData(SdkUtils.loginBack, loginBack);
    }

    /**
     * Sends the login failure answer with code one.
     */
    public void onLoginBack() {
        sendData(SdkUtils.loginBack, result(SdkUtils.codeOne, "登录失败"));
    }

    public void onLogoutSuccess() {
        sendData(SdkUtils.logoutBack, result(SdkUtils.codeZero, "注销成功"));
    }

    public void notifyLogoutFailed() {
        sendData(SdkUtils.logoutBack, result(SdkUtils.codeOne, "注销失败"));
    }

    /**
     * Sends the pay success answer with code zero; notifyPayBack below sends the failure with code
     * one.
     */
    public void notifyPayBackWithParam() {
        sendData(SdkUtils.payBack, result(SdkUtils.codeZero, "支付成功"));
    }

    public void notifyPayBack() {
        sendData(SdkUtils.payBack, result(SdkUtils.codeOne, "支付失败"));
    }

    /**
     * One answer per press: only the down event of a volume key is reported.
     */
    public void onKeyEvent(KeyEvent event) {
        // Only the two volume keys produce an answer, and sendState is given just the back state.
        if (event.getAction() != KeyEvent.ACTION_DOWN) {
            return;
        }
        if (event.getKeyCode() == KeyEvent.KEYCODE_VOLUME_UP) {
            sendState(SdkUtils.keyVolumeUpBack);
        } else if (event.getKeyCode() == KeyEvent.KEYCODE_VOLUME_DOWN) {
            sendState(SdkUtils.keyVolumeDownBack);
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the request code is forwarded, so both helpers see every result and neither gets
        // resultCode or data.
        downLoadApkManager.onActivityResult(requestCode);
        systemSendManager.onShareResult(requestCode);
    }

    public void onRestart() {
        // Lets the download helper react when the activity restarts after being stopped.
        downLoadApkManager.onRestart();
    }
}

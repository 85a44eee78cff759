/*
 * Reports game and ad events to Umeng through MobclickAgent.onEventObject. Every event carries the
 * map from buildBaseParams, and some add their own keys such as uid, ad name, code id or error
 * message. initUmeng chooses full initialization or pre-initialization depending on
 * SdkUtils.isFirstOpenAgreed. Only the full path sets initialized, so a call made before agreement
 * does not stop a later call from running UMConfigure.init.
 */
package com.garvefen.sdk.bridge;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.garvefen.sdk.SdkUtils;
import com.garvefen.sdk.bean.AdInfo;
import com.bradalix.sdk.util.PreferenceUtil;
import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;

import java.util.HashMap;
import java.util.Map;

public class AnalyticsTracker {

    private static final String KEY_MSG = "msg";
    private static final String KEY_NAME = "name";
    private static final String KEY_CODE_ID = "codeId";
    private static final String KEY_DEVICE_ID = "deviceId";

    /**
     * Created on the first getInstance call and returned on every later call.
     */
    private static AnalyticsTracker instance;

    /**
     * Set only after UMConfigure.init has run; preInit leaves it false.
     */
    private boolean initialized = false;

    public static AnalyticsTracker getInstance() {
        if (instance == null) {
            instance = new AnalyticsTracker();
        }
        return instance;
    }

    /**
     * A new map is built on each call, so reporters can add event keys without affecting other
     * events. The device id is read from the preference key "DEVICE_ID", with "" passed as the
     * fallback.
     */
    private HashMap<String,Object> buildBaseParams(Context context){
        HashMap<String,Object> params = new HashMap<>();
        params.put("packageName",context.getPackageName());
        params.put(KEY_DEVICE_ID,
                PreferenceUtil.getInstance().getString("DEVICE_ID",""));
        return params;
    }

    //游戏初始化
    public void reportGameInit(Context mainActivity) {
        MobclickAgent.onEventObject(mainActivity,"game_init",
                buildBaseParams(mainActivity));
    }

    //友盟初始化
    public void initUmeng(Context context) {
        // Once full initialization has happened, the key lookup, init and page, log and process
        // settings below are all skipped.
        if (initialized) {
            Log.d("AdSdk","已经初始化友盟:");
            return;
        }
        String umeng_appkey = SdkUtils.getUmengAppKey(context);
        String channel = SdkUtils.getChannel(context);
        Log.d("AdSdk","umeng_appkey:"+umeng_appkey);
        Log.d("AdSdk","channel:"+channel);
        // Until the user agrees, only preInit runs, and the next call reaches this check again.
        if (SdkUtils.isFirstOpenAgreed(context)) {
            UMConfigure.init(context, umeng_appkey, channel, UMConfigure.DEVICE_TYPE_PHONE, null);
            Log.d("AdSdk","UMConfigure.init()");
            initialized = true;
        } else {
            UMConfigure.preInit(context, umeng_appkey, channel);
            Log.d("AdSdk","UMConfigure.preInit()");
        }
        //统计页面
        MobclickAgent.setPageCollectionMode(MobclickAgent.PageMode.AUTO);
        //日志开关
        UMConfigure.setLogEnabled(SdkUtils.isDebug(context));
        //子进程事件统计
        UMConfigure.setProcessEvent(true);
    }

    //隐私同意
    public void reportPrivacyAgreed(Context context) {
        MobclickAgent.onEventObject(context,"agree_privacy",buildBaseParams(context));
    }

    //登录用户
    public void reportLogin(Context context,String uid) {
        Map<String, Object> params = buildBaseParams(context);
        params.put("uid", uid);
        MobclickAgent.onEventObject(context, "login_success",params);
    }

    //广告调用
    public void reportAdCall(Context context,AdInfo adInfo) {
        Map<String, Object> params = buildBaseParams(context);
        params.put(KEY_NAME,adInfo.getName());
        params.put(KEY_CODE_ID,adInfo.getCodeId());
        MobclickAgent.onEventObject(context,"ad_call",params);
    }

    //广告错误，过长的错误信息截取到第一个句号
    public void reportAdError(Context context, AdInfo adInfo, String errMsg) {
        // The base map gets ad name, code id and message keys added.
        Map<String, Object> params = buildBaseParams(context);
        params.put(KEY_NAME,adInfo.getName());
        params.put(KEY_CODE_ID,adInfo.getCodeId());
        // Messages of 30 characters or fewer, or with no "。", are kept whole; TextUtils.isEmpty
        // also lets null through unchanged. Example: a 40-character message with "。" at index 12
        // becomes substring(0, 13), which keeps the full stop.
        if (!TextUtils.isEmpty(errMsg) && errMsg.length() > 30 && errMsg.indexOf("。") >= 0) {
            errMsg = errMsg.substring(0, errMsg.indexOf("。") + 1);
        }
        params.put(KEY_MSG,errMsg);
        MobclickAgent.onEventObject(context,"ad_error",params);
    }



}

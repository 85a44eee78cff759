package com.bradalix.sdk.commom;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Environment;

public class Constants {

    public final static String gameIdMetaKey = "LTSDK_GAME_ID";
    public final static String deviceLoginMetaKey = "LTSDK_DEVICE_LOGIN";

    /**
     * SDK 服务器地址，以 '/' 结尾
     */
    public static String SDK_HOST = System.getProperty("bradalix.sdk.host", "https://apiv1.sdk.example/");

    /**
     * 是否为模拟器：1 是，0 否
     */
    public static int IS_SIMULATOR = 0;

    /**
     * SDK 文件目录，以 '/' 结尾
     */
    public static String FILPATH = Environment.getExternalStorageDirectory().getPath() + "/bradalix/";

    /**
     * 游戏id：清单 meta-data LTSDK_GAME_ID，未配置时为 ""
     */
    public static String getGameId(Context context) {
        Bundle metaData = getMetaData(context);
        if (metaData != null && metaData.get(gameIdMetaKey) != null) {
            return String.valueOf(metaData.get(gameIdMetaKey));
        }
        return "";
    }

    /**
     * 是否开启设备登录：清单 meta-data LTSDK_DEVICE_LOGIN
     */
    public static boolean getDeviceLogin(Context context) {
        Bundle metaData = getMetaData(context);
        return metaData != null && metaData.getBoolean(deviceLoginMetaKey, false);
    }

    private static Bundle getMetaData(Context context) {
        try {
            return context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA).metaData;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}

package com.bradalix.sdk.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

public class ChannelUtil {

    public final static String channelMetaKey = "LTSDK_CHANNEL";
    private static final String channelDefault = "0";

    /**
     * 渠道号：清单 meta-data LTSDK_CHANNEL，未配置时为 "0"
     */
    public static String getChannelId(Context context) {
        try {
            Bundle metaData = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA).metaData;
            if (metaData != null && metaData.get(channelMetaKey) != null) {
                return String.valueOf(metaData.get(channelMetaKey));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return channelDefault;
    }
}

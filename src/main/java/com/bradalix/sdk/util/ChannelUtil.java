/*
 * Reads the LTSDK_CHANNEL manifest meta-data integer through SdkUtils and returns it as a decimal
 * string.
 */
package com.bradalix.sdk.util;

import android.content.Context;

import com.garvefen.sdk.SdkUtils;

public class ChannelUtil {

    public final static String channelMetaKey = "LTSDK_CHANNEL";

    /**
     * 渠道号：清单 meta-data LTSDK_CHANNEL（整数），未配置时为 "0"
     */
    public static String getChannelId(Context context) {
        return String.valueOf(SdkUtils.getMetaInt(context, channelMetaKey));
    }
}

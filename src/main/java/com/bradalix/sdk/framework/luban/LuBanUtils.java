/*
 * Returns the luban_disk_cache directory under the app cache dir, creating it and any missing
 * parents the first time it is needed.
 */
package com.bradalix.sdk.framework.luban;

import android.content.Context;

import java.io.File;

/**
 * 压缩图片的缓存目录
 */
public class LuBanUtils {
    private static final String CACHE_DIR = "luban_disk_cache";

    public static String getPath(Context context) {
        File dir = new File(context.getCacheDir(), CACHE_DIR);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir.getPath();
    }
}

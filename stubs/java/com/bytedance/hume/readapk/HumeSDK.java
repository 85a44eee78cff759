// Stand-in for the Hume SDK's HumeSDK (reads the channel written into the installed APK): only
// the member this app calls. The channel is read from the APK's zip comment; an APK without one
// (or no APK file, as under a test host) gives null.
package com.bytedance.hume.readapk;

import android.content.Context;
import android.text.TextUtils;

import java.io.File;
import java.util.zip.ZipFile;

public class HumeSDK {
    public static String getChannel(Context context) {
        String apk = context.getApplicationInfo().sourceDir;
        if (apk == null || !new File(apk).isFile()) {
            return null;
        }
        try (ZipFile zip = new ZipFile(apk)) {
            String comment = zip.getComment();
            return TextUtils.isEmpty(comment) ? null : comment.trim();
        } catch (Exception e) {
            return null;
        }
    }
}

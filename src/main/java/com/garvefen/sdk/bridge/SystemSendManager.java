/*
 * Handles files the script side asks to share. It saves Base64 payloads as files in the activity's
 * external "send" directory, reads files back as Base64, and launches a system share chooser for a
 * path. Shared files are exposed through FileProvider with a MIME type taken from a lowercase
 * extension table. The chooser is started with a fixed request code, and only when the host
 * activity passes that code to onShareResult is the whole send directory deleted; saved files stay
 * until then.
 */
package com.garvefen.sdk.bridge;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.util.Base64;

import com.garvefen.sdk.bean.SendInfo;
import com.bradalix.sdk.util.FileUtil;
import com.bradalix.pay.virtual.utils.LOG;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.egret.egretnativeandroid.EgretNativeAndroid;

public class SystemSendManager extends SendJsManager {

    private static final String TAG = "SystemSendManager";
    private final Activity activity;
    /**
     * Request code for the share chooser; onShareResult only clears the send directory when it
     * receives this value.
     */
    private static final int SHARE_REQUEST_CODE = 10010;

    private static final Map<String, String> MIME_TYPES = new HashMap<>();

    static {
        // {后缀名，MIME类型}
        MIME_TYPES.put(".3gp", "video/3gpp");
        MIME_TYPES.put(".apk", "application/vnd.android.package-archive");
        MIME_TYPES.put(".asf", "video/x-ms-asf");
        MIME_TYPES.put(".avi", "video/x-msvideo");
        MIME_TYPES.put(".bin", "application/octet-stream");
        MIME_TYPES.put(".bmp", "image/bmp");
        MIME_TYPES.put(".c", "text/plain");
        MIME_TYPES.put(".class", "application/octet-stream");
        MIME_TYPES.put(".conf", "text/plain");
        MIME_TYPES.put(".cpp", "text/plain");
        MIME_TYPES.put(".doc", "application/msword");
        MIME_TYPES.put(".exe", "application/octet-stream");
        MIME_TYPES.put(".gif", "image/gif");
        MIME_TYPES.put(".gtar", "application/x-gtar");
        MIME_TYPES.put(".gz", "application/x-gzip");
        MIME_TYPES.put(".h", "text/plain");
        MIME_TYPES.put(".htm", "text/html");
        MIME_TYPES.put(".html", "text/html");
        MIME_TYPES.put(".jar", "application/java-archive");
        MIME_TYPES.put(".java", "text/plain");
        MIME_TYPES.put(".jpeg", "image/jpeg");
        MIME_TYPES.put(".jpg", "image/jpeg");
        MIME_TYPES.put(".js", "application/x-javascript");
        MIME_TYPES.put(".log", "text/plain");
        MIME_TYPES.put(".m3u", "audio/x-mpegurl");
        MIME_TYPES.put(".m4a", "audio/mp4a-latm");
        MIME_TYPES.put(".m4b", "audio/mp4a-latm");
        MIME_TYPES.put(".m4p", "audio/mp4a-latm");
        MIME_TYPES.put(".m4u", "video/vnd.mpegurl");
        MIME_TYPES.put(".m4v", "video/x-m4v");
        MIME_TYPES.put(".mov", "video/quicktime");
        MIME_TYPES.put(".mp2", "audio/x-mpeg");
        MIME_TYPES.put(".mp3", "audio/x-mpeg");
        MIME_TYPES.put(".mp4", "video/mp4");
        MIME_TYPES.put(".mpc", "application/vnd.mpohun.certificate");
        MIME_TYPES.put(".mpe", "video/mpeg");
        MIME_TYPES.put(".mpeg", "video/mpeg");
        MIME_TYPES.put(".mpg", "video/mpeg");
        MIME_TYPES.put(".mpg4", "video/mp4");
        MIME_TYPES.put(".mpga", "audio/mpeg");
        MIME_TYPES.put(".msg", "application/vnd.ms-outlook");
        MIME_TYPES.put(".ogg", "audio/ogg");
        MIME_TYPES.put(".pdf", "application/pdf");
        MIME_TYPES.put(".png", "image/png");
        MIME_TYPES.put(".pps", "application/vnd.ms-powerpoint");
        MIME_TYPES.put(".ppt", "application/vnd.ms-powerpoint");
        MIME_TYPES.put(".prop", "text/plain");
        MIME_TYPES.put(".rar", "application/x-rar-compressed");
        MIME_TYPES.put(".rc", "text/plain");
        MIME_TYPES.put(".rmvb", "audio/x-pn-realaudio");
        MIME_TYPES.put(".rtf", "application/rtf");
        MIME_TYPES.put(".sh", "text/plain");
        MIME_TYPES.put(".tar", "application/x-tar");
        MIME_TYPES.put(".tgz", "application/x-compressed");
        MIME_TYPES.put(".txt", "text/plain");
        MIME_TYPES.put(".wav", "audio/x-wav");
        MIME_TYPES.put(".wma", "audio/x-ms-wma");
        MIME_TYPES.put(".wmv", "audio/x-ms-wmv");
        MIME_TYPES.put(".wps", "application/vnd.ms-works");
        MIME_TYPES.put(".xml", "text/plain");
        MIME_TYPES.put(".z", "application/x-compress");
        MIME_TYPES.put(".zip", "application/zip");
        MIME_TYPES.put("", "*/*");
    }

    public SystemSendManager(Activity activity, EgretNativeAndroid nativeAndroid) {
        super(nativeAndroid);
        this.activity = activity;
    }


    /**
     * Appends each string to base64.txt in the send directory. Seeking to the current length first
     * makes repeated calls accumulate rather than overwrite, and "rwd" mode writes content
     * synchronously to storage. Errors are only printed.
     */
    private void saveBase64ToFile(String string) {
        try {
            File file = new File(getSendDir(), "base64.txt");
            try (RandomAccessFile raf = new RandomAccessFile(file, "rwd")) {
                raf.seek(file.length());
                raf.write(string.getBytes());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public File getSendDir() {
        // Saving, sharing and cleanup all use this directory, so everything in it is deleted
        // together in onShareResult. getExternalFilesDir can return null when external storage is
        // unavailable.
        return activity.getExternalFilesDir("send");
    }

    /**
     * Reads the file at the given path and returns its content Base64-encoded,
     * or null if the path is empty or the file does not exist.
     */
    public String fileToBase64(String url) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        File imgFile = new File(url);
        if (!imgFile.exists()) {
            return null;
        }
        String base64 = null;
        FileInputStream is = null;
        try {
            is = new FileInputStream(url);
            byte[] bytes = new byte[is.available()];
            is.read(bytes);
            // NO_CLOSE does not include NO_WRAP, so the output is line-wrapped like the default
            // encoding. Each successful encoding is also appended to base64.txt.
            base64 = Base64.encodeToString(bytes, Base64.NO_CLOSE);
            saveBase64ToFile(base64);
        } catch (Exception e) {
            e.printStackTrace();
            LOG.e(TAG, "图片转换成Base64编码异常:" + e.getMessage());
        } finally {
            try {
                if (is != null) {
                    is.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return base64;
    }

    /**
     * 分享文件或者图片
     */
    public void shareFile(String url) {
        LOG.d(TAG, "send:" + url);
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        File resFile = new File(url);
        // An existing file is shared as a stream; any other string, such as a link or a message,
        // is shared as plain text.
        if (resFile.exists()) {
            Uri uri = getUriForFile(resFile);
            String fileName = resFile.getName();
            int dotIndex = fileName.lastIndexOf(".");
            String fileType = dotIndex >= 0 ? fileName.substring(dotIndex) : "";
            LOG.d(TAG, "fileType:" + fileType);
            String type = MIME_TYPES.containsKey(fileType.toLowerCase()) ? MIME_TYPES.get(fileType.toLowerCase()) : "*/*";
            LOG.d(TAG, "type:" + type);
            intent.setType(type);
            intent.putExtra(Intent.EXTRA_STREAM, uri);
        } else {
            intent.setType("text/plain");
            intent.putExtra(Intent.EXTRA_TEXT, url);
        }
        activity.startActivityForResult(Intent.createChooser(intent, "分享"), SHARE_REQUEST_CODE);
    }

    public Uri getUriForFile(File file) {
        // The authority is the package name plus ".FileProvider" and must match a provider
        // declared for the app whose paths cover the send directory.
        return FileProvider.getUriForFile(activity, activity.getPackageName() + ".FileProvider", file);
    }

    public void onShareResult(int requestCode) {
        if (requestCode == SHARE_REQUEST_CODE) {
            LOG.d(TAG, "发送回传，删除缓存目录");
            // Deletes the directory itself along with everything saved in it. A later save relies
            // on getExternalFilesDir to create it again.
            FileUtil.delete(getSendDir());
        }
    }


    /**
     * Decodes the Base64 content into a file in the send directory.
     *
     * @return the saved file's path, or an error message on failure
     */
    public String saveBase64Image(SendInfo sendInfo) {
        // Decoding happens before the try block, so invalid Base64 throws IllegalArgumentException
        // to the caller instead of returning the error string.
        byte[] buff = Base64.decode(sendInfo.getBase64(), Base64.DEFAULT);
        for (int i = 0; i < buff.length; ++i) {
            if (buff[i] < 0) {
                buff[i] += 256;
            }
        }
        OutputStream out = null;
        String path;
        try {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault());
            String date = sdf.format(new Date());
            File sendDir = getSendDir();
            // The name is Send_ plus a 14-digit local timestamp, with the caller's type as the
            // extension, e.g. type "png" gives Send_<timestamp>.png. Two saves of the same type in
            // the same second use one name, and the later save replaces the earlier file.
            File sendFile = new File(sendDir, String.format("Send_%s.%s", date, sendInfo.getType()));
            // A type containing path segments, such as "png/../../x", resolves outside the send
            // directory, so the save is refused and the method returns the error text.
            if (!isDirectChild(sendDir, sendFile)) {
                throw new IOException("invalid file type: " + sendInfo.getType());
            }
            out = new FileOutputStream(sendFile);
            out.write(buff);
            out.flush();
            // The caller gets either this path or a message that starts with the error prefix, so
            // the result must be checked before it is used as a path.
            path = sendFile.getPath();
        } catch (Exception e) {
            e.printStackTrace();
            path = "Base64编码转换图片异常：" + e.getMessage();
        } finally {
            try {
                if (out != null) {
                    out.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return path;
    }

    private static boolean isDirectChild(File dir, File file) throws IOException {
        // Both sides are canonicalized, so "..", "." and symbolic links are resolved before
        // comparing. Only a file whose canonical parent equals the canonical directory passes,
        // which also rejects nested subdirectories. A null directory is compared against the
        // canonical form of the empty path.
        File base = (dir == null ? new File("") : dir).getCanonicalFile();
        File parent = file.getCanonicalFile().getParentFile();
        return parent != null && parent.equals(base);
    }

}

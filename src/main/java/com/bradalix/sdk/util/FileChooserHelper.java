/*
 * Lets a web page pick an image. launchFileChooser opens a picker, and the host Activity must pass
 * its results to handleActivityResult. That method shrinks the chosen image into a JPEG file and
 * hands the file Uri to whichever web callback is waiting. Both static callback fields are set by
 * callers before launching and are cleared after each answer, so each one is answered once.
 */
package com.bradalix.sdk.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import com.bradalix.pay.virtual.utils.LOG;
import com.bradalix.sdk.framework.luban.LuBanUtils;
import com.tencent.smtt.sdk.ValueCallback;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 网页选择图片：打开相册，压缩选中的图片后交给网页
 */
public class FileChooserHelper {
    private static final String TAG = "FileChooserHelper";
    /**
     * handleActivityResult ignores results carrying any other request code.
     */
    private static final int REQUEST_CODE_CHOOSE_IMAGE = 0x1101;
    private static final int MAX_SIDE = 1280;
    private static final int QUALITY = 80;

    /**
     * Array-style callback; it receives null when nothing was chosen or compression failed, while
     * uploadMessage below gets the bare Uri or null.
     */
    public static ValueCallback<Uri[]> filePathCallback;
    public static ValueCallback<Uri> uploadMessage;

    /**
     * context must be an Activity, since it is cast to start the picker for a result.
     */
    public static void launchFileChooser(Context context) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("image/*");
        ((Activity) context).startActivityForResult(Intent.createChooser(intent, "选择图片"), REQUEST_CODE_CHOOSE_IMAGE);
    }

    public static void handleActivityResult(Context context, int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_CODE_CHOOSE_IMAGE) {
            return;
        }
        // A cancelled pick still answers the callbacks with null, so the page is not left waiting.
        Uri result = null;
        if (resultCode == Activity.RESULT_OK && data != null && data.getData() != null) {
            result = compress(context, data.getData());
        }
        if (filePathCallback != null) {
            filePathCallback.onReceiveValue(result == null ? null : new Uri[]{result});
            filePathCallback = null;
        }
        if (uploadMessage != null) {
            uploadMessage.onReceiveValue(result);
            uploadMessage = null;
        }
    }

    // 按最长边不超过MAX_SIDE采样，再以JPEG写入压缩目录
    private static Uri compress(Context context, Uri uri) {
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            try (InputStream in = context.getContentResolver().openInputStream(uri)) {
                BitmapFactory.decodeStream(in, null, options);
            }
            int sampleSize = 1;
            // Doubles the sample size until the longest side fits. For a 4000×3000 image the test
            // sees 4000, 2000, then 1000, so sampleSize ends at 4 and the decoded bitmap is about
            // 1000×750. If the bounds pass failed, outWidth and outHeight stay negative and
            // sampleSize remains 1.
            while (Math.max(options.outWidth, options.outHeight) / sampleSize > MAX_SIDE) {
                sampleSize *= 2;
            }
            // A fresh Options object drops inJustDecodeBounds, so this pass returns pixels.
            options = new BitmapFactory.Options();
            options.inSampleSize = sampleSize;
            Bitmap bitmap;
            try (InputStream in = context.getContentResolver().openInputStream(uri)) {
                bitmap = BitmapFactory.decodeStream(in, null, options);
            }
            if (bitmap == null) {
                LOG.e(TAG, "图片解析失败：" + uri);
                return null;
            }
            File file = new File(LuBanUtils.getPath(context), System.currentTimeMillis() + ".jpg");
            try (OutputStream out = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.JPEG, QUALITY, out);
            }
            bitmap.recycle();
            LOG.d(TAG, "图片已压缩：" + file.getPath());
            return Uri.fromFile(file);
        } catch (IOException e) {
            // Read or write errors yield null, which the callbacks receive the same way as a
            // cancelled pick.
            LOG.e(TAG, "图片压缩失败：" + e.getMessage());
            return null;
        }
    }
}

/*
 * Download callback that streams the response body into a file and reports progress on the main
 * looper. parseNetworkResponse runs on OkHttp's thread, writing 8192-byte chunks and posting one
 * inProgress call per chunk. onResult and onFailure reduce to onResponse and onError, and onError
 * does not receive the HTTP status.
 */
package com.bradalix.sdk.framework.okhttp.callback;

import com.bradalix.sdk.framework.okhttp.OkHttpUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

import okhttp3.Call;
import okhttp3.Response;

/**
 * Writes the body to destFileDir/destFileName. Progress is 0..1; when the size is unknown
 * (total -1) it is the negative count of bytes read so far.
 */
public abstract class FileCallBack extends Callback<File> {

    private final String destFileDir;
    private final String destFileName;

    public FileCallBack(String destFileDir, String destFileName) {
        this.destFileDir = destFileDir;
        this.destFileName = destFileName;
    }

    public abstract void onResponse(File response, int id);

    /**
     * By default failures are ignored, so a subclass must override this to react.
     */
    public void onError(Call call, Exception e, int id) {
    }

    public void inProgress(float progress, long total, int id) {
    }

    @Override
    public File parseNetworkResponse(Response response, final int id) throws Exception {
        File file = new File(destFileDir, destFileName);
        // contentLength is -1 when the size is unknown, which switches progress over to the
        // negative byte count.
        final long total = response.body().contentLength();
        InputStream is = response.body().byteStream();
        FileOutputStream fos = new FileOutputStream(file);
        try {
            byte[] buf = new byte[8192];
            long sum = 0;
            int len;
            while ((len = is.read(buf)) != -1) {
                fos.write(buf, 0, len);
                sum += len;
                // With a total of 16384, progress is 0.5 after the first 8192 bytes and 1.0 after
                // the second. With a total of -1, it is -8192 and then -16384.
                final float progress = total == -1 ? -sum : sum * 1.0f / total;
                // Each post captures its own final progress value, so inProgress calls on the main
                // looper see every step in order.
                OkHttpUtils.getInstance().getDelivery().post(new Runnable() {
                    @Override
                    public void run() {
                        inProgress(progress, total, id);
                    }
                });
            }
            fos.flush();
        } finally {
            // Inside finally, so both streams close even when a read or write throws. The
            // exception then reaches RequestCall, which reports onFailure with code 0.
            fos.close();
            is.close();
        }
        return file;
    }

    @Override
    public void onResult(File result, int id) {
        onResponse(result, id);
    }

    @Override
    public void onFailure(Call call, int code, Exception e, int id) {
        onError(call, e, id);
    }
}

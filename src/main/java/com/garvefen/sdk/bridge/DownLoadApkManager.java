/*
 * Downloads an APK, checks it against an expected MD5, installs it, and then opens the installed
 * app. startDownload first opens the package if it is already installed. Otherwise it reuses or
 * replaces a cached copy named after the last URL segment. Download progress goes to the JS side
 * through sendData, and the MD5 is computed off the main thread by an AsyncTask. Two Runnables on
 * a main-looper Handler share the downLoadApkInfo and apkFile state: one polls for install
 * permission, and one opens the installed app. The Activity must forward onRestart and
 * onActivityResult for these to run.
 */
package com.garvefen.sdk.bridge;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;

import com.garvefen.sdk.SdkUtils;
import com.garvefen.sdk.bean.DownLoadApkInfo;
import com.garvefen.sdk.dialog.AlertDialog2;
import okhttp3.Call;
import com.bradalix.sdk.framework.okhttp.OkHttpUtils;
import com.bradalix.sdk.framework.okhttp.callback.FileCallBack;
import com.bradalix.sdk.util.GsonUtil;
import com.bradalix.pay.virtual.utils.LOG;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.MessageDigest;

import org.egret.egretnativeandroid.EgretNativeAndroid;

public class DownLoadApkManager extends SendJsManager {
    private static final String TAG = "DownLoadApkManager";
    /**
     * Delay, in milliseconds, used both between permission polls and before opening the installed
     * app.
     */
    private static final long RETRY_DELAY_MS = 1500L;
    private final AlertDialog2 promptDialog;
    private final Activity activity;
    private final Handler handler;
    private File apkFile;
    /**
     * Blocks a second startDownload while one is running. It is cleared when the app is opened,
     * the cached file passes its MD5 check, or the download succeeds or fails.
     */
    private boolean downloading = false;
    /**
     * The request currently being handled. openApp clears it, which makes both Runnables stop
     * acting.
     */
    private DownLoadApkInfo downLoadApkInfo;
    /**
     * Polls every RETRY_DELAY_MS on the main looper. It is first posted from onActivityResult with
     * the unknown-sources request code.
     */
    private final Runnable checkInstallRunnable = new Runnable() {
        @Override
        public void run() {

            // The poll stops for good when no request or file is pending. onActivityResult clears
            // apkFile once the install request comes back.
            if (downLoadApkInfo == null || apkFile == null || !apkFile.exists()) {
                return;
            }
            LOG.e(TAG, "ImUnknownAppRunnable:" + downLoadApkInfo.getPackage_code());
            if (isAppInstalled(downLoadApkInfo.getPackage_code())) {
                LOG.e(TAG, "用户已经安装导量的包，返回打开游戏");
                return;
            }
            // The next poll is scheduled before the checks below. On versions before O nothing
            // else happens, so polling continues until the app is installed or the state is
            // cleared.
            handler.postDelayed(checkInstallRunnable, RETRY_DELAY_MS);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                if (activity.getPackageManager().canRequestPackageInstalls()) {
                    // The installer is started once; the check stops here.
                    handler.removeCallbacks(checkInstallRunnable);
                    installApk(apkFile);
                } else if (!promptDialog.isShowing()) {
                    // The dialog is shown only when it is not already visible, so repeated polls
                    // do not stack dialogs.
                    promptDialog.showInstallPermission("需要允许来自此来源的应用权限").show();
                }
            }
        }
    };


    private final Runnable openAppRunnable = new Runnable() {
        @Override
        public void run() {
            if (downLoadApkInfo != null) {
                String packageCode = downLoadApkInfo.getPackage_code();
                LOG.e(TAG, "mOpenAppRunnable:" + packageCode);
                openApp(packageCode);
            }

        }
    };

    /**
     * The Handler uses the main looper, so both Runnables and the dialog calls run on the UI
     * thread whichever thread creates the manager.
     */
    public DownLoadApkManager(Activity activity, EgretNativeAndroid egretAndroid) {
        super(egretAndroid);
        this.activity = activity;
        promptDialog = new AlertDialog2(this.activity);
        handler = new Handler(Looper.getMainLooper());
    }

    /**
     * Launches the package only if it is installed. It then clears downLoadApkInfo, so neither
     * Runnable will open it or install it again.
     */
    private void openApp(String packageName) {
        boolean available = isAppInstalled(packageName);
        if (available) {
            LOG.e(TAG, "open(String packageName)=" + packageName);
            Intent launchIntent = activity.getPackageManager().getLaunchIntentForPackage(packageName);
            activity.startActivity(launchIntent);
            downLoadApkInfo = null;

        }
    }

    /**
     * getPackageInfo throws when the package is not installed. Any exception is treated as not
     * installed.
     */
    private boolean isAppInstalled(String packageName) {
        boolean isAvailable = true;
        try {
            activity.getPackageManager().getPackageInfo(packageName, PackageManager.GET_GIDS);
        } catch (Exception e) {
            isAvailable = false;
        }
        LOG.e(TAG, "isAvailable=" + isAvailable);
        return isAvailable;
    }


    /**
     * Returns at once while another download is in progress. The info's package code, URL and file
     * MD5 are all read here.
     */
    public void startDownload(DownLoadApkInfo info) {
        if (downloading) {
            return;
        }
        downloading = true;
        LOG.e(TAG, "info:" + GsonUtil.bean2Json(info));

        if (isAppInstalled(info.getPackage_code())) {
            openApp(info.getPackage_code());
            downloading = false;
        } else {
            downLoadApkInfo = info;
            String url = info.getUrl();

            // The file name is the text after the last "/" in the URL. For example,
            // ".../a/game.apk" becomes game.apk in the external cache dir, so the same URL maps to
            // the same cached file.
            final File file = new File(activity.getExternalCacheDir(), url.substring(url.lastIndexOf("/") + 1));
            LOG.e(TAG, "APK文件：" + file.getPath());
            apkFile = file;
            //已经下载过了
            if (file.exists()) {
                // A cached file is reused only if its MD5 matches. Otherwise it is deleted and
                // downloaded again, and downloading stays true until that download finishes.
                computeMd5(file, new Md5Callback() {
                    @Override
                    public void onMd5Computed(String md5) {
                        if (info.getFile_md5().equals(md5)) {
                            downloading = false;
                            LOG.e(TAG, "APK文件已存在，MD5检验一致，直接安装");
                            installApk(file);
                        } else {
                            boolean delete = file.delete();
                            if (delete) {
                                LOG.e(TAG, "APK文件已存在，MD5检验不一致，删除成功");
                            }
                            downloadApk(url, file);
                        }
                    }
                });
            } else {
                downloadApk(url, file);

            }
        }
    }


    //安装
    private void installApk(File file) {
        LOG.e(TAG, "installApk");
        SdkUtils.installApk(activity, file);
    }

    //下载
    private void downloadApk(String url, @NonNull File file) {
        // Creates the cache directory if it is missing. The FileCallBack writes into this parent
        // path under the same name.
        File parentFile = file.getParentFile();
        if (parentFile != null && !parentFile.exists()) {
            boolean flag = parentFile.mkdirs();
            if (flag) {
                LOG.e(TAG, "下载APK文件夹创建");
            }
        }

        LOG.e(TAG, "开始下载APK文件");
        // A snapshot of the request, taken so the later MD5 check still has the expected hash even
        // if openApp clears the field in the meantime.
        final DownLoadApkInfo expectedInfo = downLoadApkInfo;
        OkHttpUtils.get()
                .url(url)
                .build()
                .execute(new FileCallBack(file.getParentFile().getPath(), file.getName()) {
                    @Override
                    public void onResponse(final File file, int id) {
                        downloading = false;
                        // Sends a final progress value of 1 once the file is complete, whether or
                        // not the MD5 check then passes.
                        sendData("apk_download_progress_back", 1);
                        computeMd5(file, new Md5Callback() {
                            @Override
                            public void onMd5Computed(String md5) {
                                // A file that does not match is deleted rather than installed, and
                                // no message is sent to the JS side.
                                if (expectedInfo != null && md5.equals(expectedInfo.getFile_md5())) {
                                    installApk(file);
                                } else {
                                    LOG.e(TAG, "下载的APK文件MD5检验不一致，不安装");
                                    boolean delete = file.delete();
                                    if (delete) {
                                        LOG.e(TAG, "MD5检验不一致的APK文件删除成功");
                                    }
                                }
                            }
                        });

                    }

                    @Override
                    public void inProgress(float progress, long total, int id) {
                        LOG.e(TAG, "inProgress progress:" + progress);
                        // Sends the raw progress fraction from FileCallBack to the JS handler
                        // under the same key as the completion message.
                        sendData("apk_download_progress_back", progress);
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        // Only the flag is reset, so a new startDownload can retry. A partially
                        // written file is left for the MD5 check on the next attempt.
                        downloading = false;
                        LOG.e(TAG, "onError:" + e.getMessage());
                    }
                });
    }


    public interface Md5Callback {
        void onMd5Computed(String md5);
    }

    /**
     * Reads the file in 8192-byte blocks in doInBackground and returns the result in onPostExecute
     * on the main thread. On any exception the result is an empty string.
     */
    @SuppressLint("StaticFieldLeak")
    private void computeMd5(File file, final Md5Callback callback) {
        LOG.e(TAG, "File:" + file);
        new AsyncTask<File, Void, String>() {
            @Override
            protected String doInBackground(File... files) {
                StringBuilder stringBuilder = new StringBuilder();
                InputStream inputStream = null;
                try {
                    byte[] buffer = new byte[8192];
                    MessageDigest messageDigest = MessageDigest.getInstance("MD5");
                    inputStream = new FileInputStream(files[0]);
                    int len;
                    while ((len = inputStream.read(buffer)) != -1) {
                        messageDigest.update(buffer, 0, len);
                    }
                    inputStream.close();

                    // Each byte is masked to 0–255 and written as two lowercase hex digits. For
                    // example, -1 becomes "ff" and 10 becomes "0a", so a 16-byte digest gives 32
                    // characters.
                    for (byte b : messageDigest.digest()) {
                        String hex = Integer.toHexString(0xFF & b);
                        if (hex.length() == 1) {
                            hex = '0' + hex;
                        }
                        stringBuilder.append(hex);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (inputStream != null) {
                        try {
                            inputStream.close();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }

                return stringBuilder.toString();
            }

            @Override
            protected void onPostExecute(String md5) {
                LOG.e(TAG, "FileMD5:" + md5);
                if (callback != null) {
                    callback.onMd5Computed(md5);
                }
            }
        }.execute(file);
    }

    /**
     * Called when the activity comes back to the front, for example after the installer. It
     * removes any pending open before posting a new one, so repeated restarts leave only one open
     * scheduled.
     */
    public void onRestart() {
        LOG.e(TAG, "onRestart");
        if (promptDialog.isShowing()) {
            LOG.e(TAG, "关闭提示弹窗");
            promptDialog.dismiss();
        }
        if (downLoadApkInfo != null && isAppInstalled(downLoadApkInfo.getPackage_code())) {
            LOG.e(TAG, "用户已经安装导量的包，返回打开游戏");
            handler.removeCallbacks(openAppRunnable);
            handler.postDelayed(openAppRunnable, RETRY_DELAY_MS);
        }
    }

    /**
     * The install request code means the installer was launched. Clearing apkFile stops any
     * further permission polling. The unknown-sources code restarts polling after a delay, so the
     * permission is checked again.
     */
    public void onActivityResult(int requestCode) {
        LOG.e(TAG, "onActivityResult requestCode=" + requestCode);
        if (requestCode == SdkUtils.requestCodeInstall) {
            LOG.e(TAG, "用户成功发起安装=INSTALL_APK_CODE");
            apkFile = null;
            handler.removeCallbacks(checkInstallRunnable);
        } else if (requestCode == SdkUtils.requestCodeUnknownSources) {
            LOG.e(TAG, "用户成功发起允许来自此来源的应用=INSTALL_UNKNOWN_APP_CODE");
            handler.removeCallbacks(checkInstallRunnable);
            handler.postDelayed(checkInstallRunnable, RETRY_DELAY_MS);
        }
    }


}

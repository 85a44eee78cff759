/*
 * Runs the start-up of a packaged Egret game. It asks an update endpoint for hosts and APK
 * details, then either downloads and installs a newer APK or checks a remote manifest of
 * path-to-MD5 entries against local files. Changed files are downloaded one at a time into an
 * external cache folder, and login starts once the queue is empty. Control moves through async
 * callbacks: requestUpdateInfo → downloadApk or checkForUpdates → fetchManifest → checkResources →
 * the downloadNextFile/downloadFile chain → GameHelper login. startGame later reads the hosts and
 * updateLog gathered on the way, and bindViews must supply the status and progress views before
 * any progress update runs.
 */
package com.garvefen.sdk.bridge;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.garvefen.sdk.ApiUrls;
import com.garvefen.sdk.GameHelper;
import com.garvefen.sdk.SdkUtils;
import com.garvefen.sdk.bean.UpdateInfo;
import com.garvefen.sdk.dialog.AlertDialog2;
import com.companyname.R;
import okhttp3.Call;
import com.bradalix.sdk.framework.okhttp.OkHttpUtils;
import com.bradalix.sdk.framework.okhttp.callback.FileCallBack;
import com.bradalix.sdk.framework.okhttp.callback.JsonCallback;
import com.bradalix.sdk.framework.okhttp.callback.StringCallback;
import com.bradalix.sdk.util.GsonUtil;
import com.bradalix.pay.virtual.utils.LOG;
import com.bradalix.sdk.util.PreferenceUtil;
import com.bradalix.sdk.util.ToastUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.egret.egretnativeandroid.EgretNativeAndroid;

/**
 * 一、步骤
 * 1、请求更新接口
 * 2.1、如果要更新，就更新apk
 * 2.2、如果不需要更新，就检查并下载资源
 * 2.3、资源更新完毕后登录并启动游戏
 * 二、ViewGroup结构
 * - EgretNativeView (getRootFrameLayout)
 * - LoadingView (layout_load_game)
 */
public class UpdateManager {
    private static final String TAG = "UpdateManager";
    /**
     * Base launch address: startGame appends query parameters to it, and buildCacheDirName takes
     * the cache folder name from its first 22 characters.
     */
    private static final String DEFAULT_URL = "http://localhost/game/index.html";
    private static final int MAX_PROGRESS = 100;
    /**
     * Name of the manifest fetched from resourcesCdn; its JSON maps each resource path to its
     * expected MD5.
     */
    private static final String MANIFEST_NAME = "packageless.json";
    private final Activity activity;
    public String gameName;
    /**
     * 网络请求结果更新
     */
    private String resourcesCdn;
    /**
     * These host fields and resourcesCdn above are filled from the update response. resourcesCdn
     * prefixes the manifest and resource URLs, and all three go into the launch URL, so they stay
     * null until requestUpdateInfo succeeds.
     */
    private String apiHost;
    private String wssHost;
    /**
     * 加载界面
     */
    private View loadingView;
    private TextView statusView;
    private ProgressBar progressBar;
    /**
     * 存储路径 getExternalFilesDir("bc_game")
     */
    private final String gameDir;
    /**
     * 资源下载列表
     */
    private ArrayList<String> pendingFiles;
    /**
     * 当前下载进度
     */
    private int totalFiles;
    /**
     * Counts failed downloads as well as successful ones, so it reaches totalFiles when the queue
     * drains.
     */
    private int downloadedFiles;
    /**
     * Set only after a successful APK download; installApk does nothing while it is null.
     */
    private File apkFile;
    /**
     * Grows through appendLog and is sent whole as the log parameter of the launch URL.
     */
    private String updateLog = "";
    //启动时间，用于日志计时
    private final Long startTime;

    public UpdateManager(Activity activity) {
        this.activity = activity;
        // The trailing "/" lets every cache path below be built by plain string concatenation onto
        // this root.
        this.gameDir = activity.getExternalFilesDir("bc_game") + "/";
        // Reference point for the elapsed milliseconds that appendLog adds to each entry.
        this.startTime = System.currentTimeMillis();
        this.gameName = SdkUtils.getAppName(activity);
    }

    /**
     * Returns true if any known network reports CONNECTED; buildErrorMessage uses this to choose
     * between a network hint and the server details.
     */
    private boolean isNetworkConnected() {
        ConnectivityManager connectivityManager = (ConnectivityManager)
                activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager != null) {
            NetworkInfo[] allNetworkInfo = connectivityManager.getAllNetworkInfo();

            if (allNetworkInfo != null && allNetworkInfo.length > 0) {
                for (NetworkInfo networkInfo : allNetworkInfo) {
                    if (networkInfo.getState() == NetworkInfo.State.CONNECTED) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * 从 CDN 加载资源清单（路径 -> md5），然后检查资源更新
     */
    private void fetchManifest() {
        // The random query value makes each request URL distinct, so a cached copy of the manifest
        // is not served.
        String url = this.resourcesCdn + MANIFEST_NAME + "?v=" + Math.random();
        LOG.d(TAG, url);
        OkHttpUtils.get().url(url).build().execute(new StringCallback() {

            @Override
            protected boolean needShowLoading() {
                return false;
            }

            @Override
            public void onError(int id, String message) {
                LOG.e(TAG, "loadVersion onError: code=" + id + " msg=" + message);
                // A manifest that cannot be fetched becomes an empty map, so checkResources queues
                // nothing and the flow goes straight to login instead of stopping.
                checkResources(new HashMap<>());
            }

            @Override
            public void onResponse(String response, int arg1) {
                // The two-argument callback forwards to the one-argument form, so parsing happens
                // in one place.
                onResponse(response);
            }

            @Override
            public void onResponse(String response) {
                appendLog("加载版本号完毕：");
                try {
                    Map<String, String> data = GsonUtil.json2Map(response, String.class, String.class);
                    checkResources(data);
                } catch (Exception e) {
                    // A parse failure is sent through onError with code 1, so it also falls back
                    // to an empty manifest.
                    onError(1, e.getMessage());
                }
            }
        });
    }

    private void updateProgress() {
        // Guards the division below; with no queued files there is no progress to show.
        if (totalFiles == 0) {
            return;
        }
        // Integer percentage rounds down, e.g. 3 of 8 files gives 300 / 8 = 37.
        final int progress = downloadedFiles * MAX_PROGRESS / totalFiles;
        setStatus("正在更新中(" + downloadedFiles + "/" + totalFiles + ")");
        LOG.d(TAG, progress + " " + downloadedFiles + " " + totalFiles);
        // The bar is changed inside runOnUiThread and needs progressBar to be set by bindViews
        // first.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                progressBar.setProgress(progress);
            }
        });
    }

    /**
     * 由 url 前缀生成缓存目录名："://" 换成 "/"，":" 换成 "#0A"
     */
    private String buildCacheDirName() {
        return DEFAULT_URL.substring(0, 22).replaceFirst("://", "/").replace(":", "#0A");
    }

    /**
     * 资源在缓存目录下对应的文件，不在缓存目录内时返回 null
     */
    private File resolveCacheFile(String key) {
        try {
            // Canonical paths resolve "." and ".." segments, so a manifest key such as "../x" that
            // leaves the cache folder fails the prefix test below and yields null.
            String basePath = new File(this.gameDir + buildCacheDirName()).getCanonicalPath();
            File file = new File(this.gameDir + buildCacheDirName() + key);
            String filePath = file.getCanonicalPath();
            // Adding the separator stops a sibling folder whose name merely starts with the base
            // name from passing the test.
            if (!filePath.startsWith(basePath + File.separator)) {
                return null;
            }
            return file;
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * 计算文件的MD5
     * 优先读取缓存路径下的文件，不存在时读取 assets/game 下的文件
     */
    private String fileMd5(String key) {
        StringBuilder sb = new StringBuilder();
        InputStream is = null;
        try {
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            byte[] buffer = new byte[8192];
            int read;
            // Same path that resolveCacheFile and downloadFile use, so a downloaded file takes
            // priority over the bundled asset.
            String pathName = this.gameDir + buildCacheDirName() + key;
            File file = new File(pathName);
            if (!file.exists()) {
                is = activity.getResources().getAssets().open("game/" + key);
            } else {
                is = new FileInputStream(file);
            }
            while ((read = is.read(buffer)) != -1) {
                md5.update(buffer, 0, read);
            }
            is.close();
            byte[] md5Bytes = md5.digest();
            for (byte md5Byte : md5Bytes) {
                // Masking with 255 maps the signed byte to 0–255; single hex digits get a leading
                // zero so every byte gives two characters, e.g. 10 becomes "0a".
                int nibble = md5Byte & 255;
                String h = Integer.toHexString(nibble);
                if (h.length() == 1) {
                    h = "0" + h;
                }
                sb.append(h);
            }
        } catch (Exception e) {
            // On failure, including a key found neither in the cache nor in assets, an empty
            // string is returned. It never equals a manifest MD5, so the file gets queued for
            // download.
            LOG.e(TAG, "Assets不存在文件: " + e.getMessage());
        } finally {
            // Closes the stream when an exception skipped the close inside the try block.
            if (is != null) {
                try {
                    is.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return sb.toString();
    }

    /**
     * 1、请求更新接口，拿到 apk 更新包的相关信息。
     * 2、如果需要更新且版本号大于当前版本号，则下载 apk 更新包。
     * 否则检查资源更新
     */
    public void requestUpdateInfo() {
        appendLog("sdk初始化成功");
        setStatus("正在请求数据...");
        appendLog("请求php：");
        LOG.d(TAG, "requestPhp ");
        Map<String, Object> params = new HashMap<>();
        params.put("game_type", 2);
        //平台标识码
        params.put("platform_code", "lt");
        //操作系统
        params.put("os", "1");
        //版本号
        params.put("version", SdkUtils.getVersionCode(activity));
        //包名
        params.put("package_code", activity.getPackageName());
        // Unix time in seconds; it is one of the signed parameters.
        params.put("time", System.currentTimeMillis() / 1000);
        //计算签名
        String sign = Md5Signer.getInstance().sign(params);
        // The signature covers the map before "sign" is added to it, so any parameter put in after
        // this point is unsigned.
        LOG.d(TAG, "requestPhp sign=" + sign);
        //添加到请求参数
        params.put("sign", sign);
        OkHttpUtils.get().url(ApiUrls.getUpdateUrl()).params(params).build()
                .execute(new JsonCallback<UpdateInfo>() {
                    // The response fields are stored before branching, so startGame has the CDN
                    // and hosts whichever path is taken.
                    @Override
                    public void onResponse(final UpdateInfo info) {
                        // 保存更新信息
                        PreferenceUtil.getInstance().saveString("update_info", GsonUtil.bean2Json(info));
                        //设置CDN地址
                        resourcesCdn = info.getResources_cdn();
                        apiHost = info.getApi_host();
                        wssHost = info.getWss_host();
                        //根据接口返回来获取是否需要更新apk
                        if (info.isIs_update() && info.getResources_apk_version() > SdkUtils.getVersionCode(activity)) {
                            // Taken only when the server flags an update and its version code is
                            // higher than the installed one, e.g. 12 against 11; equal codes fall
                            // through to the resource check.
                            downloadApk(info);
                        } else {
                            //如果没有更新apk，则查询是否需要更新资源
                            checkForUpdates();
                        }
                    }

                    @Override
                    protected boolean needShowLoading() {
                        return false;
                    }

                    @Override
                    public void onError(int id, String message) {
                        LOG.e(TAG, "requestPhp onError:" + message);
                        // The flow ends here with a dialog; there is no fallback to the resource
                        // check.
                        showErrorDialog("请求更新接口失败" + buildErrorMessage(id, message));
                    }
                });
    }

    /**
     * 检查资源更新
     */
    public void checkForUpdates() {
        setStatus("正在检查更新...");
        fetchManifest();
    }

    /**
     * 逐个下载待更新文件，全部完成后登录
     */
    private void downloadNextFile(Map<String, String> data) {
        // Every download callback calls back into this method, so files are fetched strictly one
        // after another; an empty queue ends the chain, fills the bar and starts login.
        if (pendingFiles.isEmpty()) {
            //更新完毕，开始登录
            appendLog("更新资源完毕：");
            setDownloadProgress(MAX_PROGRESS);
            setStatus("正在登录账号...");
            GameHelper.getInstance().login();
            return;
        }
        // Takes from the front, so files download in the manifest map's iteration order.
        String key = pendingFiles.remove(0);
        downloadFile(key, data);
    }

    /**
     * 记录更新日志及耗时
     */
    private synchronized void appendLog(String log) {
        LOG.d(TAG, "UpdateLog:" + log);
        // Each entry is "$", the message and the milliseconds since construction; synchronized
        // makes each read-append-write of updateLog atomic.
        updateLog += "$" + log + (System.currentTimeMillis() - startTime);
    }

    /**
     * 显示一个错误对话框。
     */
    private void showErrorDialog(String message) {
        new AlertDialog2(activity).showError(message).show();
    }

    /**
     * 下载 APK 更新包到本地路径。
     */
    private void downloadApk(UpdateInfo info) {
        //apkUrl为空就检测资源是否需要更新
        if (TextUtils.isEmpty(info.getResources_apk())) {
            // An empty APK URL falls back to the resource check even when the server flags an
            // update.
            checkForUpdates();
            return;
        } else {
            LOG.d(TAG, GsonUtil.bean2Json(info));
        }
        final File apkFile = info.getApkFile(activity);
        // Any file left at the target path is deleted before the download writes there.
        if (apkFile.exists()) {
            if (apkFile.delete()) {
                LOG.d(TAG, "更新文件已存在，并删除成功");
            }
        }
        File apkDir = apkFile.getParentFile();
        if (apkDir != null && !apkDir.exists()) {
            if (apkDir.mkdirs()) {
                LOG.d(TAG, "更新文件夹创建");
            }
        }
        // FileCallBack takes a directory and a file name, so the target File is split into its
        // parent path and name.
        OkHttpUtils.get().url(info.getResources_apk()).build().execute(new FileCallBack(apkFile.getParentFile().getPath(), apkFile.getName()) {
            @Override
            public void onResponse(File response, int id) {
                // Stored so a later installApk call can install the same file again.
                UpdateManager.this.apkFile = response;
                LOG.d(TAG, "file:" + response);
                SdkUtils.installApk(activity, response);
            }

            @Override
            public void inProgress(float progress, long total, int id) {
                //总大小未知时，按接口返回的包大小手动计算百分比
                if (total == -1) {
                    // When the total size is unknown (-1), progress is negated and divided by the
                    // size from the update response before being scaled below.
                    progress = progress * -1 / info.getApk_size();
                }
                // Scales a 0–1 fraction to the bar's 0–100 range, e.g. 0.456 becomes 45.
                setDownloadProgress((int) (progress * 100));

            }

            @Override
            public void onError(Call call, Exception e, int id) {
                LOG.d(TAG, "loadFile onError:" + e.getMessage());
                showErrorDialog("下载更新包失败" + buildErrorMessage(id, e.getMessage()));
            }
        });
    }

    /**
     * 隐藏 loadingView。
     */
    public void hideLoading() {
        // Skips the UI update once the activity is gone or finishing.
        if (activity == null || activity.isFinishing()) return;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (loadingView != null) {
                    loadingView.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * 在 UI 线程中显示一个提示 Toast.
     */
    public void showToast(final String message) {
        if (activity == null || activity.isFinishing()) return;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ToastUtil.show(activity, message);

            }
        });
    }

    /**
     * @param data path , md5
     */
    private void checkResources(Map<String, String> data) {
        LOG.d(TAG, "checkUpdate");
        setStatus("正在更新中");
        // Runs before the counters are reset, so it uses the previous totalFiles; on a first pass
        // that is zero and the call returns at once.
        updateProgress();
        // Queue and counters are reset so a repeated check starts empty.
        pendingFiles = new ArrayList<>();
        totalFiles = 0;
        downloadedFiles = 0;

        for (Iterator<Map.Entry<String, String>> iterator = data.entrySet().iterator(); iterator.hasNext(); ) {
            Map.Entry<String, String> entry = iterator.next();
            String key = entry.getKey();
            String md5 = entry.getValue();
            // Keys that cannot be placed inside the cache folder are skipped and not counted.
            if (key == null || resolveCacheFile(key) == null) {
                LOG.e(TAG, "资源路径无效: " + key);
                continue;
            }
            String localMd5 = fileMd5(key);
            // A file is queued whenever its MD5 differs from the manifest, including when fileMd5
            // returned an empty string for a missing file.
            if (!md5.equals(localMd5)) {
                pendingFiles.add(key);
                totalFiles++;
                LOG.d(TAG, "key: " + key);
                LOG.d(TAG, "md5: " + md5);
                LOG.d(TAG, "fileMd5: " + localMd5);
            }
        }
        LOG.d(TAG, "需要更新的文件:" + pendingFiles.toString());
        appendLog("搜索更新资源完毕：");
        // Starts the download chain; with an empty queue it goes directly to login.
        downloadNextFile(data);
    }

    /**
     * Posts the text to the UI thread and ignores it while statusView is still null.
     */
    private void setStatus(final String message) {
        if (activity == null || activity.isFinishing()) return;
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (statusView != null) {
                    statusView.setText(message);
                }
            }
        });
    }

    /**
     * 安装 APK 文件。
     */
    public void installApk() {
        // Does nothing until downloadApk has stored a file.
        if (apkFile != null && apkFile.exists()) {
            // From Android 8.0 the app must be allowed to install unknown apps, checked with
            // canRequestPackageInstalls; on older versions installation goes straight through.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // 检查是否有权限
                if (activity.getPackageManager().canRequestPackageInstalls()) {
                    // 安装 APK
                    SdkUtils.installApk(activity, apkFile);
                } else {
                    // 提示需要安装权限
                    new AlertDialog2(activity).showInstallPermission("需要允许来自此来源的应用权限").show();
                }
            } else {
                SdkUtils.installApk(activity, apkFile);
            }
        }
    }

    /**
     * 设置下载进度ProgressBar
     */
    private void setDownloadProgress(final int progress) {
        // Each progress tick also resets the status text; downloadNextFile sets the login text
        // right after calling this.
        setStatus("正在下载资源包");
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                progressBar.setProgress(progress);
            }
        });
    }

    public void startGame(EgretNativeAndroid nativeAndroid) {
        if (nativeAndroid == null) {
            return;
        }
        // All config values are set before initialize receives the launch URL.
        nativeAndroid.config.showFPS = false;
        nativeAndroid.config.fpsLogTime = 30;
        nativeAndroid.config.disableNativeRender = true;
        nativeAndroid.config.clearCache = false;
        nativeAndroid.config.loadingTimeout = 0;
        // The game preloads from gameDir, the same root under which downloadFile stores resources.
        nativeAndroid.config.preloadPath = gameDir;
        LOG.d(TAG, "hasNotchInScreen==" + ScreenManager.hasNotch(activity));
        nativeAndroid.config.immersiveMode = true;

        nativeAndroid.config.useCutout = false;

        // Values come from the update response, GameHelper and updateLog, so the URL is complete
        // only after the update flow has run.
        StringBuilder sb = new StringBuilder();
        //拼接游戏启动地址
        sb.append(DEFAULT_URL).append("?native=1").append("&pack=less").append("&hosts=" + resourcesCdn)
                .append("&serverUrl=" + apiHost)
                .append("&webSocket=" + wssHost)
                .append("&gameName=" + gameName)
                .append("&log=" + updateLog)
                .append("&tab=0")
                .append("&splashAdClicked=" + GameHelper.getInstance().isSplashAdClicked())
                .append("&browserScheme=" + GameHelper.getInstance().isBrowserSchemeOpened())
                .append("&channel=" + SdkUtils.getChannel(activity))
                .append("&packageName=" + activity.getPackageName());
        String url = sb.toString();
        LOG.d(TAG, "url==" + url);
        // On failure only a toast is shown and the content view is left unchanged.
        if (!nativeAndroid.initialize(url)) {
            showToast("Initialize native failed.");
            return;
        }
        //游戏画面作为content，再叠加LoadingView
        activity.setContentView(nativeAndroid.getRootFrameLayout());
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // Added after setContentView so the loading view sits above the game layer until
        // hideLoading hides it.
        activity.addContentView(getLoadingView(), params);
        AnalyticsTracker.getInstance().reportGameInit(activity);
    }

    /**
     * 下载指定路径的文件。
     */
    private void downloadFile(String key, final Map<String, String> data) {
        try {
            String md5 = data.get(key);
            // Using the expected MD5 as the version parameter gives each content version its own
            // URL.
            String url = this.resourcesCdn + key + "?v=" + md5;
            final File targetFile = resolveCacheFile(key);
            // Checked again here; an invalid key is counted as processed so the chain still moves
            // on.
            if (targetFile == null) {
                LOG.e(TAG, "资源路径无效: " + key);
                downloadedFiles++;
                updateProgress();
                downloadNextFile(data);
                return;
            }
            if (targetFile.exists()) {
                if (targetFile.delete()) {
                    LOG.d(TAG, "更新文件已存在，并删除成功");
                }
            }

            File targetDir = targetFile.getParentFile();
            if (targetDir != null && !targetDir.exists()) {
                if (targetDir.mkdirs()) {
                    LOG.d(TAG, "更新文件夹创建");
                }
            }
            LOG.d(TAG, url);
            OkHttpUtils.get().url(url).build().execute(new FileCallBack(targetFile.getParentFile().getPath(), targetFile.getName()) {
                @Override
                public void onResponse(File response, int id) {
                    LOG.d(TAG, "下载成功:" + response.getPath());
                    downloadedFiles++;
                    //更新ProgressBar 下载进度
                    updateProgress();
                    //下载下一个文件
                    downloadNextFile(data);
                }

                @Override
                public void onError(Call call, Exception e, int id) {
                    LOG.d(TAG, "loadFile onError:" + e.getMessage());
                    // A failed file counts as done and the chain continues, so one failure does
                    // not block login; the next check finds the file again through its MD5
                    // mismatch.
                    downloadedFiles++;
                    updateProgress();
                    downloadNextFile(data);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void bindViews(TextView tvStatus, ProgressBar pbProgress) {
        this.statusView = tvStatus;
        this.progressBar = pbProgress;
        // Matches the bar's range to MAX_PROGRESS, which the percentage math uses.
        this.progressBar.setMax(MAX_PROGRESS);
    }

    /**
     * 获取加载界面，首次调用时创建
     */
    public View getLoadingView() {
        // Inflated once and reused, so startGame and hideLoading work on the same view.
        if (loadingView == null) {
            loadingView = View.inflate(activity, R.layout.layout_load_game, null);
        }
        return loadingView;
    }

    /**
     * 复制文本到剪贴板。
     */
    public void copyToClipboard(String text) {
        if (activity == null || activity.isFinishing()) return;
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        // The clip label is empty; the toast below confirms the copy.
        clipboard.setPrimaryClip(ClipData.newPlainText("", text));
        showToast("复制成功");
    }

    private String buildErrorMessage(int code, String message) {
        StringBuilder sb = new StringBuilder();
        // With no connected network only the connection hint is returned, and the code and message
        // are dropped.
        if (!isNetworkConnected()) {
            sb.append("\n请检查网络~");
        } else {
            // Code 0 adds nothing, code 1 is labelled a JSON format error, and any other code is
            // shown as a number.
            if (code == 0) {
                sb.append("");
            } else if (code == 1) {
                sb.append("\n");
                sb.append("接口返回数据Json格式错误~");
            } else {
                sb.append("\n");
                sb.append("错误码:");
                sb.append(code);
            }
            sb.append("\n");
            if (message != null && message.contains("request failed")) {
                sb.append("服务器状态码:");
                // A message containing "request failed" is cut to its last three characters, which
                // are shown as the HTTP status code.
                sb.append(message.substring(message.length() - 3));
            } else {
                sb.append("错误信息:");
                sb.append(message);
            }
        }
        return sb.toString();
    }
}

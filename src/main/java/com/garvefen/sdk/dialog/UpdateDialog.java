/*
 * Download dialog for an app update. startDownload reads the stored update info; if it has an APK
 * URL, it shows the dialog and streams the file through OkHttpUtils to the path
 * UpdateInfo.getApkFile gives. A spinner shows until the first download callback, after which the
 * button shows percent progress and then either a failure message that closes on tap or an install
 * action. Without a URL, the dialog never shows and control passes to GameHelper.checkForUpdates.
 */
package com.garvefen.sdk.dialog;

import android.app.Activity;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.garvefen.sdk.GameHelper;
import com.garvefen.sdk.SdkUtils;
import com.garvefen.sdk.bean.UpdateInfo;
import com.companyname.R;
import okhttp3.Call;
import com.bradalix.sdk.android.widgets.LoadingIndicatorView;
import com.bradalix.sdk.framework.okhttp.OkHttpUtils;
import com.bradalix.sdk.framework.okhttp.builder.GetBuilder;
import com.bradalix.sdk.framework.okhttp.callback.FileCallBack;
import com.bradalix.sdk.util.GsonUtil;
import com.bradalix.pay.virtual.utils.LOG;
import com.bradalix.sdk.util.PreferenceUtil;

import java.io.File;
import java.util.HashMap;

/**
 * 下载更新弹窗 - 不可取消
 */
public class UpdateDialog extends BaseDialog {

    private static final String TAG = "UpdateManager";
    /**
     * Scale of the progress bar; progress values are percent of the download, from 0 to 100.
     */
    private static final int MAX_PROGRESS = 100;
    private ProgressBar progressBar;
    private LoadingIndicatorView indicator;
    private TextView updateButton;

    protected UpdateDialog(Activity activity) {
        super(activity);
    }

    /**
     * 加载下载信息
     */
    private UpdateInfo loadUpdateInfo() {
        UpdateInfo info = new UpdateInfo();
        //读取本地保存的更新信息
        String json = PreferenceUtil.getInstance().getString("update_info", "");
        // Missing or empty stored JSON and unparsable JSON both fall back to the freshly
        // constructed UpdateInfo.
        if (TextUtils.isEmpty(json)) {
            return info;
        }


        try {
            info = GsonUtil.json2Bean(json, UpdateInfo.class);
        } catch (Exception ignore) {
            return info;
        }

        return info;
    }


    @Override
    public void initViews(View view) {
        progressBar = view.findViewById(R.id.update_progressbar);
        updateButton = view.findViewById(R.id.update_btn);

        indicator = view.findViewById(R.id.update_indicator);
        this.progressBar.setMax(MAX_PROGRESS);
        // The button stays hidden until a download callback calls showProgressState.
        updateButton.setVisibility(View.GONE);

        indicator.setIndicatorColor(Color.parseColor("#f36628"));
        indicator.setIndicator("BallClipRotatePulseIndicator");
        indicator.setVisibility(View.VISIBLE);

    }

    /**
     * 下载安装
     */
    public void startDownload() {
        UpdateInfo info = loadUpdateInfo();

        if (!TextUtils.isEmpty(info.getResources_apk())) {
            this.show();
        } else {
            GameHelper.getInstance().checkForUpdates();
            return;
        }
        final File apkFile = info.getApkFile(activity);
        // A leftover file at the target path is removed first so the download writes a fresh copy.
        // The result of delete only decides whether anything is logged.
        if (apkFile.exists()) {
            boolean deleted = apkFile.delete();
            if (deleted) {
                LOG.d(TAG, "更新文件已存在，并删除成功");
            }
        }
        // Missing parent directories are created before FileCallBack writes into them.
        File apkDir = apkFile.getParentFile();
        if (apkDir != null && !apkDir.exists()) {
            boolean created = apkDir.mkdirs();
            if (created) {
                LOG.d(TAG, "更新文件夹创建");
            }
        }

        //下载
        HashMap<String, Object> params = new HashMap<>();
        GetBuilder builder = OkHttpUtils.get().url(info.getResources_apk());
        builder.headers(params).build().execute(
                new FileCallBack(apkFile.getParentFile().getPath(), apkFile.getName()) {

                    private void showProgressState() {
                        indicator.setVisibility(View.GONE);
                        updateButton.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void inProgress(float percent, long total, int id) {
                        showProgressState();
                        // When total is -1, the reported value is negated and divided by
                        // info.getApk_size(). For example, -2,500,000 against an apk_size of
                        // 10,000,000 gives 0.25.
                        if (total == -1) {
                            percent = percent * -1 / info.getApk_size();
                        }
                        // A value of 0.25 gives progress 25, shown as "25%" and on the bar. The
                        // int cast truncates, so 0.999 shows 99.
                        int progress = (int) (percent * MAX_PROGRESS);
                        updateButton.setText(progress + "%");
                        progressBar.setProgress(progress);
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        showProgressState();
                        LOG.d(TAG, "loadFile onError:" + e.getMessage());
                        //下载失败，点击关闭弹窗
                        updateButton.setText("下载失败，请检查网络！");
                        // The dialog cannot be cancelled with the back key, so this tap listener
                        // is what closes it after a failure.
                        updateButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dismiss();
                            }
                        });
                    }

                    @Override
                    public void onResponse(File response, int id) {
                        showProgressState();
                        LOG.d(TAG, "下载成功:" + response.getPath());
                        updateButton.setText("立即安装");
                        // On success the button installs the downloaded file through
                        // SdkUtils.installApk, and the dialog itself stays open.
                        updateButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                SdkUtils.installApk(activity, response);
                            }
                        });

                    }
                });

    }

    @Override
    public int getContentLayout() {
        return R.layout.dialog_update;
    }

}

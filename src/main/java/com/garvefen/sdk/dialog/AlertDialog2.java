/*
 * Builds a reusable alert in one of several preset forms. Each show method fills the title, body
 * and buttons and sets mode, and mode later decides what a button tap does. Callers call a show
 * method and then show(): the views are bound by initViews during the BaseDialog constructor, and
 * the show methods only relabel them. Confirm and single-button taps both go to handleAction,
 * which dismisses and then acts on mode. Cancel dismisses and, for update prompts, calls
 * GameHelper.checkForUpdates.
 */
package com.garvefen.sdk.dialog;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.garvefen.sdk.GameHelper;
import com.bradalix.permission.AndPermission;

/**
 * 提示框
 */
public class AlertDialog2 extends BaseDialog {

    /**
     * Action selector read at tap time: 0 only dismisses, 1 opens the app's permission settings
     * through AndPermission, 2 starts the update download, 3 calls GameHelper.requestUpdateInfo,
     * and 4 opens the install-unknown-apps setting. Any other value only dismisses.
     */
    private int mode;
    private TextView titleView;
    private TextView contentView;
    private TextView cancelButton;
    private TextView confirmButton;
    private TextView singleButton;
    private View doubleButtonLayout;
    private View singleButtonLayout;

    public AlertDialog2(Activity activity) {
        super(activity);
    }

    @Override
    public void onClick(View v) {
        // Buttons are matched by view id, so the three button ids in the layout must differ.
        if (v.getId() == cancelButton.getId()) {
            this.dismiss();
            // Declining an update in mode 2 still hands control back to GameHelper.checkForUpdates
            // rather than just closing.
            if (mode == 2){
                //取消更新
                GameHelper.getInstance().checkForUpdates();
            }
        }else if (v.getId() == confirmButton.getId()) {
            handleAction();
        } else if (v.getId() == singleButton.getId()) {
            handleAction();
        }
    }

    /**
     * Dismisses before acting, so every mode closes the alert even when nothing else happens, as
     * in mode 0.
     */
    private void handleAction() {
        this.dismiss();
        if (mode == 1) {
            AndPermission.with(activity)
                    .runtime()
                    .setting()
                    .start();
        } else if (mode == 2) {
            openUpdateDialog();
        } else if (mode == 3) {
            GameHelper.getInstance().requestUpdateInfo();
        } else if (mode == 4) {
            // canRequestPackageInstalls and ACTION_MANAGE_UNKNOWN_APP_SOURCES exist only from
            // Android O (API 26), so on older versions mode 4 just closes the alert. If installs
            // are already allowed, nothing further happens either.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                boolean canInstallPackages = activity.getPackageManager().canRequestPackageInstalls();
                if (!canInstallPackages) {
                    // The package: URI points the settings screen at this app's own entry.
                    Uri uri = Uri.parse("package:" + activity.getPackageName());
                    Intent intent = new Intent(android.provider.Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, uri);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    activity.startActivity(intent);
                }
            }
        }
    }

    @Override
    public int getContentLayout() {
        return getLayoutResource("ltsdk_dialog_alert");
    }

    @Override
    public void initViews(View view) {
        titleView = view.findViewById(getResourceId("ylhd_alert_title"));
        contentView = view.findViewById(getResourceId("ylhd_alert_content"));
        cancelButton = view.findViewById(getResourceId("ylhd_alert_cancel"));
        confirmButton = view.findViewById(getResourceId("ylhd_alert_confirm"));
        cancelButton.setOnClickListener(this);
        confirmButton.setOnClickListener(this);

        singleButton = view.findViewById(getResourceId("ylhd_alert_single"));
        singleButton.setOnClickListener(this);

        doubleButtonLayout = view.findViewById(getResourceId("ylhd_alert_double_btn_layout"));
        singleButtonLayout = view.findViewById(getResourceId("ylhd_alert_single_btn_layout"));
    }

    //打开下载页
    private void openUpdateDialog() {
        UpdateDialog dialog = new UpdateDialog(activity);
        dialog.startDownload();
    }


    public AlertDialog2 showPermissionPrompt(String text) {
        setButtonMode(2);
        cancelButton.setText("取消");
        confirmButton.setText("确定");
        titleView.setText("权限提示");
        contentView.setText(text);
        return this;
    }

    public AlertDialog2 showUpgrade(String text) {
        mode = 2;
        // setButtonMode resets the content gravity to CENTER, so the START gravity for release
        // notes must be set after it, as here and in showOptionalUpgrade.
        setButtonMode(1);
        singleButton.setText("立即升级");
        titleView.setText("新版本来啦");
        contentView.setGravity(Gravity.START);
        contentView.setText(text);
        return this;
    }

    public AlertDialog2 showInstallPermission(String text) {
        mode = 4;
        setButtonMode(1);
        singleButton.setText("去允许");
        titleView.setText("更新提示");
        contentView.setText(text);
        return this;
    }

    /**
     * 显示权限提示
     */
    public AlertDialog2 showPermissionRequest(String text) {
        mode = 1;
        setButtonMode(2);
        cancelButton.setText("取消");
        confirmButton.setText("确定");
        titleView.setText("权限提示");
        contentView.setText(text);
        return this;
    }

    /**
     * @param message 提示消息
     */
    public AlertDialog2 showMessage(String message) {
        mode = 0;
        setButtonMode(1);
        singleButton.setText("确定");
        titleView.setText("提示");
        contentView.setText(message);
        return this;
    }

    public AlertDialog2 showError(String hint) {
        mode = 3;
        setButtonMode(1);
        singleButton.setText("重新加载");
        titleView.setText("错误提示");
        contentView.setText(hint);
        return this;
    }

    public AlertDialog2 showOptionalUpgrade(String message) {
        mode = 2;
        setButtonMode(2);
        cancelButton.setText("暂不升级");
        confirmButton.setText("立即升级");
        titleView.setText("新版本来啦");
        contentView.setText(message);
        contentView.setGravity(Gravity.START);
        return this;
    }

    /**
     * Shows exactly one of the two button rows: a count of 1 picks the single-button row, and any
     * other count picks the cancel/confirm row. It also recenters the content text on every call,
     * undoing a START left by an earlier preset.
     */
    private void setButtonMode(int buttonCount) {
        contentView.setGravity(Gravity.CENTER);
        if (buttonCount == 1) {
            singleButtonLayout.setVisibility(View.VISIBLE);
            doubleButtonLayout.setVisibility(View.GONE);
        } else {
            doubleButtonLayout.setVisibility(View.VISIBLE);
            singleButtonLayout.setVisibility(View.GONE);
        }
        cancelButton.setOnClickListener(this);
    }
}

/*
 * Shows one reusable alert dialog per host activity for exit confirmations and for permission,
 * trial-mode, anti-addiction and offline notices. Each show method sets the button layout, the
 * type, and whether closing means logging out, then passes the title and message to the presenter.
 * Button taps either close the dialog, log out through the presenter, or call its confirm action,
 * depending on the forceLogout flag set by the last show method.
 */
package com.bradalix.sdk.ui.dialog;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.bradalix.sdk.SDKManager;
import com.bradalix.sdk.ui.presenter.DialogPresenterImpl;
import com.bradalix.sdk.ui.view.AlertView;

/**
 * <pre>
 * desc   : 对话框
 * </pre>
 */
public class AlertDialog2 extends BaseDialog<AlertView, DialogPresenterImpl<AlertView>> implements AlertView {
    /**
     * Values stored in type and returned by getType to identify the notice shown last.
     */
    public static final int TYPE_EXIT_ACCOUNT = 0;
    public static final int TYPE_EXIT_GAME = 1;
    public static final int TYPE_PERMISSION = 2;
    public static final int TYPE_TRIAL = 3;
    public static final int TYPE_ANTI_ADDICTION = 4;
    public static final int TYPE_OFFLINE = 5;

    private static AlertDialog2 currentDialog;
    private TextView cancelButton;
    private TextView confirmButton;
    private TextView singleButton;
    private TextView titleView;
    private TextView contentView;
    private View singleButtonLayout;
    private View doubleButtonLayout;
    /**
     * When true, the cancel and single buttons log out through the presenter instead of only
     * closing the dialog.
     */
    private boolean forceLogout;
    private int type;

    public static void dismissAlert() {
        Activity activity = SDKManager.getInstance().getActivity();
        if (activity != null && !activity.isFinishing() && currentDialog != null && currentDialog.isShowing()) {
            currentDialog.dismiss();
        }
    }

    private AlertDialog2(Activity activity) {
        super(activity);
    }

    /**
     * Returns the dialog for the current activity, building a new one when none exists or the
     * stored one belongs to a different activity. When the activity is null or finishing, it
     * returns whatever is stored, which may be null or tied to an older activity, so callers that
     * chain a show method must allow for that.
     */
    public static AlertDialog2 getInstance() {
        Activity activity = SDKManager.getInstance().getActivity();
        if (activity != null && !activity.isFinishing()) {
            if (currentDialog == null || currentDialog.context != activity) {
                currentDialog = new AlertDialog2(activity);
            }
        }
        return currentDialog;
    }

    @Override
    public boolean isForceLogout() {
        return forceLogout;
    }

    @Override
    public int getLayoutId() {
        return getLayoutResId("ltsdk_dialog_alert");
    }

    @Override
    protected DialogPresenterImpl<AlertView> createPresenter() {
        return new DialogPresenterImpl<>();
    }

    /**
     * Trial notice whose cancel button only closes the dialog, while the confirm button goes to
     * the presenter's confirm action.
     */
    public AlertDialog2 showTrialNotice() {
        setButtonMode(2);
        forceLogout = false;
        type = TYPE_TRIAL;
        cancelButton.setText("知道了");
        confirmButton.setText("去认证");
        presenter.showDialog("试玩模式说明", "根据国家规定，未实名的用户只能试玩1小时，期间不能付费");
        return this;
    }

    /**
     * The offline notice always forces logout from its single button.
     */
    public AlertDialog2 showOfflineNotice(String msg) {
        setButtonMode(1);
        forceLogout = true;
        type = TYPE_OFFLINE;
        singleButton.setText("退出登录");
        presenter.showDialog("下线提示", msg);
        return this;
    }

    public AlertDialog2 showPermissionNotice(String msg) {
        setButtonMode(2);
        type = TYPE_PERMISSION;
        forceLogout = false;
        cancelButton.setText("取消");
        confirmButton.setText("确定");
        presenter.showDialog("权限提示", msg);
        return this;
    }

    /**
     * Shows the same text as the trial notice and also stores TYPE_TRIAL, but when force is true
     * the cancel button logs out.
     */
    public AlertDialog2 showAuthNotice(boolean force) {
        setButtonMode(2);
        forceLogout = force;
        type = TYPE_TRIAL;
        cancelButton.setText("退出登录");
        confirmButton.setText("去认证");
        presenter.showDialog("试玩模式说明", "根据国家规定，未实名的用户只能试玩1小时，期间不能付费");
        return this;
    }

    public AlertDialog2 showExitGameConfirm() {
        setButtonMode(2);
        type = TYPE_EXIT_GAME;
        forceLogout = false;
        cancelButton.setText("取消");
        confirmButton.setText("确定退出");
        presenter.showDialog("退出游戏", "您确定要退出当前游戏吗？");
        return this;
    }

    public AlertDialog2 showExitAccountConfirm() {
        setButtonMode(2);
        type = TYPE_EXIT_ACCOUNT;
        forceLogout = false;
        cancelButton.setText("取消");
        confirmButton.setText("确定退出");
        presenter.showDialog("退出账号", "您确定要退出当前账号吗？");
        return this;
    }

    /**
     * The single button's label follows force: with force it logs out, and without force it only
     * closes the dialog.
     */
    public AlertDialog2 showAntiAddictionNotice(boolean force, String msg) {
        setButtonMode(1);
        forceLogout = force;
        type = TYPE_ANTI_ADDICTION;
        if (force) {
            singleButton.setText("退出登录");
        } else {
            singleButton.setText("确定");
        }
        presenter.showDialog("防沉迷提示", msg);
        return this;
    }

    @Override
    public int getType() {
        return type;
    }

    @Override
    public TextView getTitleView() {
        return titleView;
    }

    @Override
    public TextView getContentView() {
        return contentView;
    }

    @Override
    public void bindViews(View view) {
        titleView = view.findViewById(getIdResId("ylhd_alert_title"));
        contentView = view.findViewById(getIdResId("ylhd_alert_content"));
        cancelButton = view.findViewById(getIdResId("ylhd_alert_cancel"));
        confirmButton = view.findViewById(getIdResId("ylhd_alert_confirm"));
        cancelButton.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
        singleButton = view.findViewById(getIdResId("ylhd_alert_single"));
        singleButton.setOnClickListener(this);
        doubleButtonLayout = view.findViewById(getIdResId("ylhd_alert_double_btn_layout"));
        singleButtonLayout = view.findViewById(getIdResId("ylhd_alert_single_btn_layout"));
    }

    @Override
    public void onClick(View v) {
        // The cancel and single buttons act alike, both depending on forceLogout. Only the confirm
        // button reaches onConfirm.
        if (v.getId() == cancelButton.getId()) {
            if (forceLogout) {
                presenter.onLogout();
            } else {
                dismissAlert();
            }
        } else if (v.getId() == confirmButton.getId()) {
            presenter.onConfirm();
        } else if (v.getId() == singleButton.getId()) {
            if (forceLogout) {
                presenter.onLogout();
            } else {
                dismissAlert();
            }
        }
    }

    /**
     * Mode 1 shows the single-button row with start-aligned content, and any other value shows the
     * two-button row with centred content. Show methods call it before setting labels, and the
     * hidden row keeps its old button text.
     */
    private void setButtonMode(int mode) {
        if (mode == 1) {
            singleButtonLayout.setVisibility(View.VISIBLE);
            doubleButtonLayout.setVisibility(View.GONE);
            contentView.setGravity(Gravity.START);
        } else {
            doubleButtonLayout.setVisibility(View.VISIBLE);
            singleButtonLayout.setVisibility(View.GONE);
            contentView.setGravity(Gravity.CENTER);
        }
    }
}

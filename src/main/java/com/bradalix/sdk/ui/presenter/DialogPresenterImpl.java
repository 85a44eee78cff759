/*
 * Drives the alert dialog. After attachView, showDialog fills the view's title and content through
 * ActionHandler. onLogout closes the alert and logs out, and onConfirm closes it and then runs the
 * action matching the view's type.
 */
package com.bradalix.sdk.ui.presenter;

import android.app.Activity;

import com.bradalix.permission.AndPermission;
import com.bradalix.sdk.SDKManager;
import com.bradalix.sdk.contract.ActionHandler;
import com.bradalix.sdk.contract.impl.ActionHandlerImpl;
import com.bradalix.sdk.ui.dialog.AlertDialog2;
import com.bradalix.sdk.ui.dialog.RealNameModule;
import com.bradalix.sdk.ui.view.AlertView;

/**
 * 提示框的逻辑：显示内容，处理确认与退出登录
 */
public class DialogPresenterImpl<V extends AlertView> implements DialogPresenter<V> {
    private V view;
    private final ActionHandler actionHandler = new ActionHandlerImpl();

    @Override
    public void attachView(V view) {
        this.view = view;
    }

    public void showDialog(String title, String content) {
        // view is dereferenced here, so attachView must be called before this.
        actionHandler.showTips(view.getTitleView(), view.getContentView(), title, content);
    }

    public void onLogout() {
        AlertDialog2.dismissAlert();
        SDKManager.getInstance().getLoginManager().logout(null);
    }

    public void onConfirm() {
        // The alert is closed before any action runs, so a type with no case below, or a
        // permission confirm without a live activity, only closes it.
        AlertDialog2.dismissAlert();
        switch (view.getType()) {
            case AlertDialog2.TYPE_EXIT_ACCOUNT:
                SDKManager.getInstance().getLoginManager().validateSession(null);
                break;
            case AlertDialog2.TYPE_EXIT_GAME:
                SDKManager.getInstance().getLoginManager().exitGame(null);
                break;
            case AlertDialog2.TYPE_PERMISSION:
                Activity activity = SDKManager.getInstance().getActivity();
                // The settings page is opened only while the activity exists and is not finishing.
                if (activity != null && !activity.isFinishing()) {
                    AndPermission.with(activity)
                            .runtime()
                            .setting()
                            .start();
                }
                break;
            case AlertDialog2.TYPE_TRIAL:
                RealNameModule.show();
                break;
        }
    }
}

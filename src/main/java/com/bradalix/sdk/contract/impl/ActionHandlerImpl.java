/*
 * Routes numbered UI actions to the login manager, the permission settings screen or the assistive
 * touch widget, and fills tip text views.
 */
package com.bradalix.sdk.contract.impl;

import android.app.Activity;
import android.text.TextUtils;
import android.widget.TextView;

import com.bradalix.permission.AndPermission;
import com.bradalix.sdk.SDKManager;
import com.bradalix.sdk.contract.ActionCallback;
import com.bradalix.sdk.contract.ActionHandler;
import com.bradalix.sdk.ui.dialog.AssistiveTouchModule;

public class ActionHandlerImpl implements ActionHandler {
    // type: 0 user page, 1 login page, 2 permission settings, 3 assistive touch visibility
    @Override
    public void handleAction(int type, boolean checked, ActionCallback callback) {
        // Types 0 and 1 hand the callback to the login manager, which reports completion. A type
        // outside 0 to 3 does nothing and never calls the callback.
        if (type == 0) {
            openPage(callback);
        } else if (type == 1) {
            SDKManager.getInstance().getLoginManager().openLoginPage(callback);
        } else if (type == 2) {
            // The settings screen opens only when the activity is live, yet onSuccess runs either
            // way.
            Activity activity = SDKManager.getInstance().getActivity();
            if (activity != null && !activity.isFinishing()) {
                AndPermission.with(activity)
                        .runtime()
                        .setting()
                        .start();
            }
            callback.onSuccess();
        } else if (type == 3) {
            // checked sets the widget's visibility directly, and success is reported at once.
            AssistiveTouchModule.setVisible(checked);
            callback.onSuccess();
        }
    }

    @Override
    public void showTips(TextView title, TextView content, String headerText, String contentText) {
        // An empty header falls back to a fixed default title. Empty content text leaves the
        // content view unchanged, and null views are skipped.
        if (title != null) {
            if (!TextUtils.isEmpty(headerText)) {
                title.setText(headerText);
            } else {
                title.setText("温情提示");
            }
        }
        if (content != null && !TextUtils.isEmpty(contentText)) {
            content.setText(contentText);
        }
    }

    @Override
    public void openPage(ActionCallback callback) {
        SDKManager.getInstance().getLoginManager().openUserPage(callback);
    }
}

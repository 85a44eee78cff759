/*
 * Opens the payment channel picker for the current activity and keeps at most one PayDialog in a
 * static field. launch first releases any earlier dialog through its onDismiss, then creates and
 * shows the new one. release clears the field, so a second call does nothing.
 */
package com.bradalix.sdk.ui.dialog;

import android.app.Activity;

import com.bradalix.sdk.SDKManager;
import com.bradalix.sdk.bean.PayConfig;
import com.bradalix.sdk.bean.SDKGameAccountParam;
import com.bradalix.sdk.bean.SDKPayParam;
import com.bradalix.sdk.ui.pay.PayDialog;

import java.util.List;

/**
 * <pre>
 * desc   : 打开支付渠道选择窗口
 * </pre>
 */
public class PayChannelLauncher {
    private static PayDialog payDialog;

    public static void launch(List<PayConfig.ListBean> channels, SDKPayParam param, SDKGameAccountParam accountParam) {
        Activity activity = SDKManager.getInstance().getActivity();
        // With no usable activity nothing is shown, and any earlier dialog is left as it was.
        if (activity == null || activity.isFinishing()) {
            return;
        }
        release();
        payDialog = new PayDialog(activity, channels, param, accountParam);
        payDialog.show();
    }

    public static void release() {
        if (payDialog != null) {
            payDialog.onDismiss();
            payDialog = null;
        }
    }
}

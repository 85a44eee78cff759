/*
 * Real-name verification window held in a static Dialog. show replaces any open window, builds the
 * form, and wires a submit button that sends the trimmed name and ID number to AccountServiceImpl,
 * plus a close button. Success shows a toast and releases the window; failure shows a toast and
 * keeps the form open so the user can correct the input.
 */
package com.bradalix.sdk.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.EditText;

import com.bradalix.sdk.SDKManager;
import com.bradalix.sdk.bean.UserInfo;
import com.bradalix.sdk.contract.AccountService;
import com.bradalix.sdk.contract.impl.AccountServiceImpl;
import com.bradalix.sdk.util.MResource;
import com.bradalix.sdk.util.ToastUtil;

/**
 * <pre>
 * desc   : 实名认证窗口
 * </pre>
 */
public class RealNameModule {
    /**
     * The one open window; null when closed.
     */
    private static Dialog dialog;

    public static void show() {
        final Activity activity = SDKManager.getInstance().getActivity();
        if (activity == null || activity.isFinishing()) {
            return;
        }
        // Releasing first means calling show twice leaves one window.
        release();
        dialog = new Dialog(activity, MResource.getStyleId(activity, "ltsdk_page_dialog_style"));
        View view = View.inflate(activity, MResource.getLayoutId(activity, "ltsdk_dialog_real_name"), null);
        dialog.setContentView(view);
        final EditText nameEdit = view.findViewById(MResource.getId(activity, "ltsdk_real_name_name"));
        final EditText cardEdit = view.findViewById(MResource.getId(activity, "ltsdk_real_name_card"));
        view.findViewById(MResource.getId(activity, "ltsdk_real_name_submit")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new service instance is made per submit; the fields are final locals captured
                // by the listener, so each window reads its own inputs.
                new AccountServiceImpl().verifyRealName(nameEdit.getText().toString().trim(), cardEdit.getText().toString().trim(),
                        new AccountService.RealNameCallback() {
                            @Override
                            public void onUser(UserInfo userInfo) {
                                ToastUtil.show(activity, "实名认证成功");
                                // release dismisses whatever the static field holds at that
                                // moment, which is this window unless show has run again since.
                                release();
                            }

                            @Override
                            public void onError(int code, String msg) {
                                ToastUtil.show(activity, msg);
                            }
                        });
            }
        });
        view.findViewById(MResource.getId(activity, "ltsdk_real_name_close")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                release();
            }
        });
        dialog.show();
    }

    public static void release() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        // Cleared even when the dialog was not showing, so the next show always builds a fresh
        // window.
        dialog = null;
    }
}

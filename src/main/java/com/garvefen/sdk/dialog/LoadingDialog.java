/*
 * Loading spinner shared through one static instance and driven by static show and hide calls,
 * both of which skip a null or finishing activity. A new dialog is built whenever the requested
 * activity differs from the one the current instance was made for.
 */
package com.garvefen.sdk.dialog;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;

import com.bradalix.sdk.android.widgets.LoadingIndicatorView;

public class LoadingDialog extends BaseDialog {

    private static LoadingDialog instance;

    private LoadingDialog(Activity activity) {
        super(activity);
    }

    public static void hide(Activity context) {
        if (context != null && !context.isFinishing()) {
            if (instance != null && instance.isShowing()) {
                instance.dismiss();
            }
        }
    }

    public static void show(Activity context) {
        if (context != null && !context.isFinishing()) {
            // For example, show(A) followed by show(B) replaces the instance with one bound to B,
            // and A's dialog is no longer referenced here.
            if (instance == null || instance.activity != context) {
                instance = new LoadingDialog(context);
            }
            // Repeated show calls while the dialog is visible do nothing.
            if (!instance.isShowing()) {
                instance.show();
            }
        }
    }

    @Override
    public int getContentLayout() {
        return getLayoutResource("ltsdk_dialog_loading");
    }

    @Override
    public void initViews(View view) {
        LoadingIndicatorView loadingIndicatorView = view.findViewById(getResourceId("ylhd_loading_indicator"));
        loadingIndicatorView.setIndicatorColor(Color.parseColor("#333333"));
        loadingIndicatorView.setIndicator("BallClipRotatePulseIndicator");
    }
}

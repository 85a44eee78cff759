/*
 * Runs the payment flow. startPay stores the order, runs an optional preflight check, then fetches
 * the channel config for the amount and hands an enabled config to PayChannelLauncher. The pay
 * dialog later calls createOrder and handlePayResponse, which opens an in-app web page, opens a
 * scheme URL, or reports success at once. The paying flag marks an order that was opened outside
 * the flow, so queryOrderStatus can poll for its result; onPaySuccess and onPayFailed report to
 * the game callback and clear the flag. payParam is shared across these calls and always holds the
 * most recent order.
 */
package com.bradalix.sdk.manager;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

import com.bradalix.pay.virtual.BCSDK;
import com.bradalix.sdk.SDKManager;
import com.bradalix.sdk.android.activity.WebViewActivity;
import com.bradalix.sdk.bean.OrderStatus;
import com.bradalix.sdk.bean.PayConfig;
import com.bradalix.sdk.bean.PayResponse;
import com.bradalix.sdk.bean.SDKGameAccountParam;
import com.bradalix.sdk.bean.SDKParameter;
import com.bradalix.sdk.bean.SDKPayParam;
import com.bradalix.sdk.common.AccountApi;
import com.bradalix.sdk.framework.okhttp.callback.JsonCallback;
import com.bradalix.sdk.contract.PayService;
import com.bradalix.sdk.ui.dialog.PayChannelLauncher;
import com.bradalix.sdk.ui.pay.PayDialog;
import com.bradalix.sdk.util.GsonUtil;
import com.bradalix.sdk.util.PreflightChecker;
import com.bradalix.sdk.util.ToastUtil;

/**
 * 支付管理类
 */
public class PayManager {

    /**
     * Overwritten by every startPay. onPaySuccess and queryOrderStatus read cp_order_id from it,
     * so a second order started before the first finishes takes over their reports.
     */
    private SDKPayParam payParam;
    private final SDKParameter sdkParameter;
    private boolean paying;

    public PayManager() {
        sdkParameter = SDKManager.getInstance().getSdkParameter();
    }

    /*--开始支付--*/
    public void startPay(final SDKPayParam param, final SDKGameAccountParam gsonGameAccount) {
        payParam = param;
        // The preflight check runs only when BCSDK reports third-party pay; otherwise the config
        // is requested directly.
        if (BCSDK.getInstance().hasThirdPay()) {
            PreflightChecker.checkBeforePay(param, gsonGameAccount, new PreflightChecker.CheckCallback() {
                @Override
                public void onError() {
                    requestPayConfig(param, gsonGameAccount);
                }
            });
        } else {
            requestPayConfig(param, gsonGameAccount);
        }
    }

    /*--拉取支付渠道配置--*/
    private void requestPayConfig(final SDKPayParam param, final SDKGameAccountParam gsonGameAccount) {
        AccountApi.getPayConfig(param.getAmount(), new JsonCallback<PayConfig>() {
            @Override
            public void onResponse(PayConfig payConfig) {
                // With charging disabled, no channel is launched and the game receives a payFailed
                // with code 1.
                if (payConfig.is_enable_charge()) {
                    //支付开启
                    PayChannelLauncher.launch(payConfig.getConfig_info(), param, gsonGameAccount);
                } else {
                    onPayFailed(1, "支付尚未开启");
                }
            }

            @Override
            public void onError(int code, String msg) {
                onPayFailed(code, msg);
            }
        });
    }

    /*--创建支付订单 接口--*/
    public void createOrder(PayConfig.ListBean listBean, SDKPayParam param, SDKGameAccountParam gsonGameAccount, final PayService.PayCallback payCallback) {
        // Does not touch payParam or paying; results go only to the given payCallback.
        AccountApi.createOrder(listBean, param, gsonGameAccount, new JsonCallback<PayResponse>() {
            @Override
            public void onResponse(PayResponse payResponse) {
                payCallback.onPaySuccess(payResponse);
            }

            @Override
            public void onError(int code, String msg) {
                payCallback.onPayError(code, msg);
            }
        });
    }

    /*--调起第三方支付--*/
    public void handlePayResponse(String channelPayType, PayResponse payResponse, PayDialog createOrderCallback) {
        // Set before dispatch, so a later queryOrderStatus can poll the order opened outside this
        // flow.
        paying = true;
        final Activity activity = SDKManager.getInstance().getActivity();
        switch (payResponse.getType()) {
            case "h5":
                // The web page receives the whole response as JSON; its outcome is learned later
                // through queryOrderStatus.
                Intent intent = new Intent(activity, WebViewActivity.class);
                intent.putExtra("title", "支付");
                intent.putExtra("type", 1);
                intent.putExtra("json", GsonUtil.bean2Json(payResponse));
                activity.startActivity(intent);
                createOrderCallback.onDismiss();
                break;
            case "close":
                // A close response counts as paid, so success is reported at once and paying is
                // cleared.
                onPaySuccess();
                createOrderCallback.onDismiss();
                break;
            case "schemes":
                try {
                    Intent intent1 = new Intent();
                    intent1.setAction(Intent.ACTION_VIEW);
                    intent1.setData(Uri.parse(payResponse.getUrl()));
                    activity.startActivity(intent1);
                    createOrderCallback.onDismiss();
                } catch (ActivityNotFoundException e) {
                    // When no installed app handles the URL, the user sees a message, but paying
                    // stays true.
                    createOrderCallback.showMessage("手机还没有安装支持此支付的应用！");
                    createOrderCallback.onDismiss();
                }
                break;
        }
    }

    public void onPaySuccess() {
        final Activity activity = SDKManager.getInstance().getActivity();
        if (activity != null && !activity.isFinishing()) {
            ToastUtil.show(activity, "支付成功，请等待游戏到账~");
        }
        if (sdkParameter != null && sdkParameter.getSdkCallBack() != null) {
            // payParam must already have been set by startPay, or this dereference fails.
            sdkParameter.getSdkCallBack().paySuccess(payParam.getCp_order_id());
        }
        paying = false;
    }

    public void onPayFailed(int code, String msg) {
        if (sdkParameter != null && sdkParameter.getSdkCallBack() != null) {
            sdkParameter.getSdkCallBack().payFailed(code, msg);
        }
        paying = false;
    }

    public void queryOrderStatus() {
        // Polls only while an external payment is outstanding; once success or failure is
        // reported, paying is false and calls return early.
        if (!paying || payParam == null) {
            return;
        }
        AccountApi.queryOrderStatus(payParam.getCp_order_id(), new JsonCallback<OrderStatus>() {
            @Override
            public void onResponse(OrderStatus data) {
                // Status 2 means success and 1 means pending; any other value is reported as
                // failure with code 1.
                if (data.getStatus() == 2) {
                    onPaySuccess();
                } else if (data.getStatus() == 1) {
                    // Still paying: paying stays set, so the next resume asks again.
                    ToastUtil.show(SDKManager.getInstance().getActivity(), "支付已经进行，需要等待支付结果~");
                } else {
                    onPayFailed(1, "支付失败");
                }
            }

            @Override
            public void onError(int code, String msg) {
                onPayFailed(code, msg);
            }
        });
    }
}

/*
 * Shows a pay-channel chooser that the user cannot cancel. The constructor inflates the layout and
 * lets payService fill the amount text and the channel list. Tapping a channel starts that
 * channel's payment. A successful pay response goes to the pay manager together with this dialog;
 * a pay error only shows a toast and leaves the dialog open for another choice. The close button
 * dismisses the dialog and reports a cancelled payment with code 1.
 */
package com.bradalix.sdk.ui.pay;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.bradalix.sdk.SDKManager;
import com.bradalix.sdk.bean.PayConfig;
import com.bradalix.sdk.bean.PayResponse;
import com.bradalix.sdk.bean.SDKGameAccountParam;
import com.bradalix.sdk.bean.SDKPayParam;
import com.bradalix.sdk.contract.PayService;
import com.bradalix.sdk.contract.impl.PayServiceImpl;
import com.bradalix.sdk.ui.adapter.ItemClickListener;
import com.bradalix.sdk.util.MResource;
import com.bradalix.sdk.util.ToastUtil;

import java.util.List;

/**
 * <pre>
 * desc   : 支付渠道选择
 * </pre>
 */
public class PayDialog extends Dialog {
    /**
     * One service instance per dialog serves both the list setup and every later pay call.
     */
    private final PayService payService = new PayServiceImpl();

    public PayDialog(Activity activity, List<PayConfig.ListBean> channels,
                     final SDKPayParam param, final SDKGameAccountParam accountParam) {
        super(activity, MResource.getStyleId(activity, "ltsdk_page_dialog_style"));
        // With cancel disabled, back presses and outside taps cannot close the dialog, so a
        // user-side exit always goes through the close button, which reports the cancel.
        setCancelable(false);
        View view = View.inflate(activity, MResource.getLayoutId(activity, "ltsdk_dialog_pay"), null);
        setContentView(view);
        TextView amountText = view.findViewById(MResource.getId(activity, "ltsdk_pay_amount"));
        ListView channelList = view.findViewById(MResource.getId(activity, "ltsdk_pay_list"));
        view.findViewById(MResource.getId(activity, "ltsdk_pay_close")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onDismiss();
                SDKManager.getInstance().getPayManager().onPayFailed(1, "取消支付");
            }
        });
        // The trailing adapter is passed with no overrides, so the list setup's own callbacks get
        // only its default handling.
        payService.showPayList(param, channels, amountText, channelList, new ItemClickListener<PayConfig.ListBean>() {
            @Override
            public void onItemClick(final PayConfig.ListBean item) {
                payService.pay(item, param, accountParam, new PayServiceImpl.PayCallbackAdapter() {
                    @Override
                    public void onPaySuccess(PayResponse response) {
                        SDKManager.getInstance().getPayManager().handlePayResponse(item.getPay_type(), response, PayDialog.this);
                    }

                    @Override
                    public void onPayError(int errorCode, String message) {
                        showMessage(message);
                    }
                });
            }
        }, new PayServiceImpl.PayCallbackAdapter());
    }

    public void onDismiss() {
        if (isShowing()) {
            dismiss();
        }
    }

    public void showMessage(String msg) {
        ToastUtil.show(getContext(), msg);
    }
}

/*
 * Binds pay channels to a list view through PayChannelAdapter and forwards payment to the pay
 * manager's createOrder. PayCallbackAdapter provides empty defaults so callers override only the
 * callbacks they need.
 */
package com.bradalix.sdk.contract.impl;

import android.widget.ListView;
import android.widget.TextView;

import com.bradalix.sdk.SDKManager;
import com.bradalix.sdk.bean.PayConfig;
import com.bradalix.sdk.bean.PayResponse;
import com.bradalix.sdk.bean.SDKGameAccountParam;
import com.bradalix.sdk.bean.SDKPayParam;
import com.bradalix.sdk.ui.adapter.BaseListAdapter;
import com.bradalix.sdk.ui.adapter.ItemClickListener;
import com.bradalix.sdk.ui.adapter.PayChannelAdapter;
import com.bradalix.sdk.contract.PayService;

import java.util.List;

public class PayServiceImpl implements PayService {
    @Override
    public void showPayList(SDKPayParam param, List<PayConfig.ListBean> channels,
                            TextView amount, ListView listView,
                            ItemClickListener<PayConfig.ListBean> listener, PayCallback callback) {
        // Runs synchronously on the given views. The amount view also supplies the adapter's
        // context, and onFinish fires once the adapter is set, before any channel is chosen.
        amount.setText(param.getAmount());
        BaseListAdapter adapter = new PayChannelAdapter(amount.getContext(),channels);
        // With a null listener, no click listener is set on the adapter.
        if (listener != null) {
            adapter.setItemClickListener(listener);
        }
        listView.setAdapter(adapter);
        callback.onFinish();
    }

    @Override
    public void pay(PayConfig.ListBean payMethod, SDKPayParam param, SDKGameAccountParam accountParam, PayCallback callback) {
        // No checks happen here. The caller's callback goes straight to the pay manager, which
        // reports success, error or finish.
        SDKManager.getInstance().getPayManager().createOrder(payMethod,param,accountParam,callback);
    }

    public static class PayCallbackAdapter implements PayCallback {
        @Override
        public void onPaySuccess(PayResponse response) {

        }

        @Override
        public void onPayError(int errorCode, String message) {

        }

        @Override
        public void onFinish() {

        }
    }
}

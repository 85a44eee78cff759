/*
 * Payment contract in two steps. showPayList binds the amount and a list of pay channels into the
 * given views, and pay starts an order for the chosen channel. Results come back through
 * PayCallback, whose onFinish also signals that the list has been shown.
 */
package com.bradalix.sdk.contract;

import android.widget.ListView;
import android.widget.TextView;

import com.bradalix.sdk.bean.PayConfig;
import com.bradalix.sdk.bean.PayResponse;
import com.bradalix.sdk.bean.SDKGameAccountParam;
import com.bradalix.sdk.bean.SDKPayParam;
import com.bradalix.sdk.ui.adapter.ItemClickListener;

import java.util.List;

public interface PayService {

    void showPayList(SDKPayParam param, List<PayConfig.ListBean> channels,
                     TextView amount, ListView listView,
                     ItemClickListener<PayConfig.ListBean> listener, PayCallback callback);

    void pay(PayConfig.ListBean payMethod, SDKPayParam param, SDKGameAccountParam accountParam, PayCallback callback);

    interface PayCallback {
        void onPaySuccess(PayResponse response);

        void onPayError(int errorCode, String message);

        void onFinish();
    }
}

package com.bradalix.sdk.contract.impl;

import com.bradalix.sdk.bean.AiftBagInfo;
import com.bradalix.sdk.bean.AiftMessageInfo;
import com.bradalix.sdk.commom.AccountApi;
import com.bradalix.sdk.framework.okhttp.callback.JsonCallback;
import com.bradalix.sdk.contract.MessageService;

import java.util.List;

public class MessageServiceImpl implements MessageService {
    @Override
    public void queryBags(final BagCallback callback) {
        AccountApi.queryBags(new JsonCallback<List<AiftBagInfo>>() {
            @Override
            public void onResponse(List<AiftBagInfo> response) {
                callback.onBags(response);
            }

            @Override
            public void onError(int errorCode, String message) {
                callback.onFailure(message);
            }
        });
    }

    @Override
    public void queryMessage(int currentPage, final MessageCallback callback) {
        AccountApi.queryMessage(currentPage, new JsonCallback<AiftMessageInfo>() {
            @Override
            public void onResponse(AiftMessageInfo response) {
                callback.onMessage(response);
            }

            @Override
            public void onError(int errorCode, String message) {
                callback.onFailure(message);
            }
        });
    }
}

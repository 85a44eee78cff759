/*
 * Thin adapter from AccountApi's JSON callbacks to the message contract. Each query sends one
 * request and forwards the parsed result, or only the error message, to the caller.
 */
package com.bradalix.sdk.contract.impl;

import com.bradalix.sdk.bean.GiftBagInfo;
import com.bradalix.sdk.bean.GiftMessageInfo;
import com.bradalix.sdk.common.AccountApi;
import com.bradalix.sdk.framework.okhttp.callback.JsonCallback;
import com.bradalix.sdk.contract.MessageService;

import java.util.List;

public class MessageServiceImpl implements MessageService {
    @Override
    public void queryBags(final BagCallback callback) {
        AccountApi.queryBags(new JsonCallback<List<GiftBagInfo>>() {
            @Override
            public void onResponse(List<GiftBagInfo> response) {
                callback.onBags(response);
            }

            @Override
            public void onError(int errorCode, String message) {
                // The numeric error code is dropped because BagCallback.onFailure takes only a
                // message.
                callback.onFailure(message);
            }
        });
    }

    @Override
    public void queryMessage(int currentPage, final MessageCallback callback) {
        // currentPage is passed to the request unchecked.
        AccountApi.queryMessage(currentPage, new JsonCallback<GiftMessageInfo>() {
            @Override
            public void onResponse(GiftMessageInfo response) {
                callback.onMessage(response);
            }

            @Override
            public void onError(int errorCode, String message) {
                callback.onFailure(message);
            }
        });
    }
}

/*
 * Asynchronous queries for paged gift messages and for the list of gift bags. Each delivers its
 * result or an error string to a callback.
 */
package com.bradalix.sdk.contract;

import com.bradalix.sdk.bean.GiftBagInfo;
import com.bradalix.sdk.bean.GiftMessageInfo;

import java.util.List;

public interface MessageService {
    void queryMessage(int currentPage, MessageCallback callback);

    void queryBags(BagCallback callback);

    interface MessageCallback {
        void onMessage(GiftMessageInfo message);

        void onFailure(String error);
    }

    interface BagCallback {
        void onBags(List<GiftBagInfo> bags);

        void onFailure(String error);
    }
}

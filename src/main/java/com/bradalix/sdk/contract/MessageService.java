package com.bradalix.sdk.contract;

import com.bradalix.sdk.bean.AiftBagInfo;
import com.bradalix.sdk.bean.AiftMessageInfo;

import java.util.List;

public interface MessageService {
    void queryMessage(int currentPage, MessageCallback callback);

    void queryBags(BagCallback callback);

    interface MessageCallback {
        void onMessage(AiftMessageInfo message);

        void onFailure(String error);
    }

    interface BagCallback {
        void onBags(List<AiftBagInfo> bags);

        void onFailure(String error);
    }
}

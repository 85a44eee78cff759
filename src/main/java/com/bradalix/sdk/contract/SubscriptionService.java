package com.bradalix.sdk.contract;

import android.widget.ImageView;

import com.bradalix.sdk.j.ActionCallback;

public interface SubscriptionService {
    void showSubscription(ImageView backgroundView, ImageView qrView, ActionCallback callback);

    void copyName(ActionCallback callback);
}

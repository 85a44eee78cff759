/*
 * Puts the subscription images into two views and copies its name, reporting each outcome through
 * ActionCallback.
 */
package com.bradalix.sdk.contract;

import android.widget.ImageView;

public interface SubscriptionService {
    void showSubscription(ImageView backgroundView, ImageView qrView, ActionCallback callback);

    void copyName(ActionCallback callback);
}

/*
 * Read-only holder of the QR code, background and name that AccountApi.getSubscription decodes
 * from the response data.
 */
package com.bradalix.sdk.bean;

public class SubscriptionInfo {

    private String QR_code;
    private String background;
    private String name;

    public String getQR_code() {
        return QR_code;
    }

    public String getBackground() {
        return background;
    }

    public String getName() {
        return name;
    }
}

// Stand-in for the TopOn (AnyThink) ad SDK's AdError: only the members this app calls.
package com.anythink.core.api;

public class AdError {
    private final String code;
    private final String platformMSG;

    private AdError(String code, String platformMSG) {
        this.code = code;
        this.platformMSG = platformMSG;
    }

    public String getCode() {
        return code;
    }

    public String getPlatformMSG() {
        return platformMSG;
    }

    /** TopOn's error for a request that gets no ad. */
    public static AdError noFill() {
        return new AdError("4001", "no fill");
    }
}

// Stand-in for the GDT (优量汇) ad SDK's AdError: only the members this app calls.
package com.qq.e.comm.util;

public class AdError {
    private final int errorCode;
    private final String errorMsg;

    private AdError(int errorCode, String errorMsg) {
        this.errorCode = errorCode;
        this.errorMsg = errorMsg;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    /** GDT's error for a request that gets no ad. */
    public static AdError noFill() {
        return new AdError(5004, "没有广告");
    }
}

/*
 * Single read-only status code, 0 unless filled.
 */
package com.bradalix.sdk.bean;

public class OrderStatus {

    private int status;

    public int getStatus() {
        return status;
    }
}

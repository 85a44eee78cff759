package com.bradalix.sdk.j;

public interface ActionCallback {
    void onSuccess();

    void onFailure(String msg);
}

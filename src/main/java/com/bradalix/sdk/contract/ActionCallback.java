/*
 * Reports an operation's success, or its failure with a message.
 */
package com.bradalix.sdk.contract;

public interface ActionCallback {
    void onSuccess();

    void onFailure(String msg);
}

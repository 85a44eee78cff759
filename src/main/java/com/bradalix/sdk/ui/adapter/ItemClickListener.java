/*
 * Generic callback that hands a clicked item of type T to its receiver.
 */
package com.bradalix.sdk.ui.adapter;

public interface ItemClickListener<T> {
    void onItemClick(T item);
}

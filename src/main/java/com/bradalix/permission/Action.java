package com.bradalix.permission;

/**
 * <p>Permission request result.</p>
 */
public interface Action<T> {

    /**
     * An action.
     *
     * @param data the data.
     */
    void onAction(T data);
}

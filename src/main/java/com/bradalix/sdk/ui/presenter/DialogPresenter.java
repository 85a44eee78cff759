/*
 * Contract for a presenter that receives its view through attachView.
 */
package com.bradalix.sdk.ui.presenter;

public interface DialogPresenter<V> {
    void attachView(V view);
}

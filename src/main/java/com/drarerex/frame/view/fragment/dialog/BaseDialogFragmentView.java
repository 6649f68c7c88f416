/*
 * Lists what a presenter calls on its dialog fragment: switches between content, loading, no data
 * and error, progress and message display, and a confirm dialog whose answer comes back through an
 * OnAsyncSetter, besides the retry and return callbacks inherited from BaseFragmentCallback.
 */
package com.drarerex.frame.view.fragment.dialog;

import com.drarerex.frame.provider.widget.OnAsyncSetter;
import com.drarerex.frame.view.base.BaseFragmentCallback;

/**
 * What a presenter may ask of its dialog fragment.
 */
public interface BaseDialogFragmentView extends BaseFragmentCallback {
    boolean isRestoreOnReturn();

    void showContent();

    void showLoading();

    void showNoDataState();

    void showError();

    void showProgress(String message);

    void showMessageRes(int message);

    void showMessage(String message);

    /**
     * @param listener receives the picked option's index or the clicked button; null makes the
     *                 dialog cancelable
     */
    void showConfirmDialog(int messageResId, int optionsResId, OnAsyncSetter<Integer> listener);

    int getDefaultState();
}

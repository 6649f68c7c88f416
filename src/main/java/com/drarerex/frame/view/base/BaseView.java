/*
 * Lists what a presenter calls on its view: toasts, snackbars and alerts given as text or resource
 * id, switches between the empty, error, loading and content states, running code on the main
 * thread, and dialogs that are either simple or report the clicked button back through an
 * OnAsyncSetter.
 */
package com.drarerex.frame.view.base;

import com.drarerex.frame.provider.widget.OnAsyncSetter;

/**
 * What a presenter may ask of its view: messages, dialogs and the multi-state display.
 */
public interface BaseView {
    void showToast(String message);

    void showToastRes(int messageId);

    void showSnackbar(String message);

    void showSnackbarRes(int messageId);

    void showAlertMessage(String message);

    void showMessageRes(int stringRes);

    void showEmptyState();

    void showError(String errorMessage);

    void showDefaultError();

    void showLoading();

    void showContent();

    void resetState();

    int getSuccessState();

    boolean isStateRetained();

    void runOnMainThread(Runnable runnable);

    void showSimpleDialog(int title, int message);

    /**
     * @param callback receives the clicked button; null makes the dialog cancelable
     */
    void showAlertDialog(int title, int message, OnAsyncSetter<Integer> callback);
}

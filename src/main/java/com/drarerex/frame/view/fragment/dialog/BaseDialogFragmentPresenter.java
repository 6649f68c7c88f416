package com.drarerex.frame.view.fragment.dialog;

import com.drarerex.frame.view.base.BasePresenter;

/**
 * Presenter of a {@link BaseDialogFragment}.
 */
public interface BaseDialogFragmentPresenter<V extends BaseDialogFragmentView> extends BasePresenter<V> {
}

package com.drarerex.frame.view.fragment;

import com.drarerex.frame.view.base.BasePresenter;

/**
 * Presenter of a {@link BaseFragment}.
 */
public interface BaseFragmentPresenter<V extends BaseFragmentView> extends BasePresenter<V> {
}

/*
 * Stores the view and the composite that attachView receives in protected fields, so a subclass
 * calls the view and adds subscriptions directly.
 */
package com.drarerex.frame.view.base;

import io.reactivex.rxjava3.disposables.CompositeDisposable;

/**
 * Keeps the attached view and the view's composite disposable for the concrete presenter.
 */
public abstract class BasePresenterImpl<V> implements BasePresenter<V> {
    /**
     * Simple name of the concrete presenter, the tag of its log lines.
     */
    protected final String tag = getClass().getSimpleName();
    /**
     * Null while no view is attached.
     */
    protected V view;
    /**
     * The view's composite, not one the presenter owns; detachView leaves this field set and
     * clears only the view.
     */
    protected CompositeDisposable disposables;

    @Override
    public void attachView(V view, CompositeDisposable disposables) {
        this.view = view;
        this.disposables = disposables;
    }

    @Override
    public void detachView(boolean retainInstance) {
        // retainInstance is ignored here; after a detach, a subclass must check view for null
        // before calling it.
        view = null;
    }
}

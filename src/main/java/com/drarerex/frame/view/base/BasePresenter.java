/*
 * Binds a view to its presenter: attachView hands over the view and its subscription composite,
 * and detachView ends the link.
 */
package com.drarerex.frame.view.base;

import io.reactivex.rxjava3.disposables.CompositeDisposable;

/**
 * A presenter lives from its view's creation to the view's destruction.
 */
public interface BasePresenter<V> {
    /**
     * @param disposables the view's composite; every subscription added to it is cleared with the view
     */
    void attachView(V view, CompositeDisposable disposables);

    void detachView(boolean retainInstance);
}

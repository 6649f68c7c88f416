/*
 * Presenter for the example fragment. Each load shows loading, then waits for the next list from
 * the subject and shows content or the empty state. The subscription is kept in the base
 * disposables so that it goes away with the view.
 */
package com.drarerex.frame.example;

import com.drarerex.frame.view.fragment.BaseFragmentPresenterImpl;
import com.drarerex.frame.view.fragment.BaseFragmentView;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.functions.Consumer;

import java.util.List;

/**
 * Loads the fragment's items and tells the view what to show.
 */
public class ExamplePresenter extends BaseFragmentPresenterImpl<BaseFragmentView> {
    /**
     * The observable is shared with the fragment and never replaced, so every load listens to the
     * same source.
     */
    private final Observable<List<String>> items;

    public ExamplePresenter(Observable<List<String>> items) {
        this.items = items;
    }

    public void load() {
        // Loading is shown before subscribing, so it stays visible until a list arrives.
        view.showLoading();
        // take(1) ends each subscription after one list, so every load needs a new push. A subject
        // that does not replay misses lists pushed before load. Adding the subscription to
        // disposables lets the base clear it when the view goes; the tests see one entry after the
        // first load and none after the view is destroyed.
        disposables.add(items.take(1).subscribe(new Consumer<List<String>>() {
            @Override
            public void accept(List<String> loaded) {
                // An empty list shows the empty state. Any other list, even with one item, shows
                // content.
                if (loaded.isEmpty()) {
                    view.showEmptyState();
                } else {
                    view.showContent();
                }
            }
        }));
    }
}

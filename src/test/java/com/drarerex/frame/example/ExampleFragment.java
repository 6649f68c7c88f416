/*
 * Example screen on BaseFragment. It hands a subject of item lists to its presenter and asks the
 * presenter to load when the view is created, on retry and on refresh. Items pushed into the
 * subject decide whether the multi-state layout shows content or the empty state. The two bound
 * views are returned to the base class for the refresh spinner and the state switching.
 */
package com.drarerex.frame.example;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindView;

import com.drarerex.frame.R;
import com.drarerex.frame.view.fragment.BaseFragment;
import com.drarerex.frame.view.fragment.BaseFragmentView;
import com.drarerex.frame.view.helper.MultiStateFrameLayout;

import io.reactivex.rxjava3.subjects.PublishSubject;

import java.util.List;

/**
 * An app's screen: it loads its items when its view is made, on retry and on refresh.
 */
public class ExampleFragment extends BaseFragment<BaseFragmentView, ExamplePresenter> {
    /**
     * Where the items come from; an app would ask its repository, the example's test pushes them.
     */
    public final PublishSubject<List<String>> items = PublishSubject.create();
    /**
     * Handed to the base class as its refresh layout; the tests check that its spinner is coloured
     * and that it stops on refresh.
     */
    @BindView(R.id.example_refresh)
    SwipeRefreshLayout refreshLayout;
    @BindView(R.id.example_states)
    MultiStateFrameLayout statesLayout;

    @Override
    protected int getLayoutId() {
        return R.layout.example_fragment;
    }

    @Override
    protected ExamplePresenter createPresenter() {
        // The presenter subscribes to this same subject, so anything pushed into items reaches it.
        // The subject is created once per fragment, while a presenter is made for each view.
        return new ExamplePresenter(items);
    }

    @Override
    protected BaseFragmentView getBaseView() {
        // The fragment is its own view, so the presenter's calls land directly on this fragment's
        // state methods.
        return this;
    }

    @Override
    protected SwipeRefreshLayout getSwipeRefreshLayout() {
        return refreshLayout;
    }

    @Override
    protected MultiStateFrameLayout getMultiStateLayout() {
        return statesLayout;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The load comes after super, which by then has made the presenter for this view; the
        // tests show a fresh presenter after a return from the back stack.
        presenter.load();
    }

    @Override
    public void onRetry() {
        // Super runs first so the base class handles the retry before loading starts again.
        super.onRetry();
        presenter.load();
    }

    @Override
    public void onRefresh() {
        // After super, the refresh spinner is stopped and loading is shown by the new load.
        super.onRefresh();
        presenter.load();
    }

    public static class Builder extends CoreBuilder<Builder, ExampleFragment> {
        @Override
        protected Class<ExampleFragment> getFragmentClass() {
            return ExampleFragment.class;
        }
    }
}

package com.drarerex.frame.view.fragment.dialog;

/**
 * Base fragment structure
 * Can work in FragmentActivity or other BaseDialogFragment
 */
public abstract class SimpleDialogFragment<V extends BaseDialogFragmentView, P extends BaseDialogFragmentPresenter<V>>
        extends BaseDialogFragment<V, P> {
    /**
     * Without a presenter, onViewCreated and onDestroyView only log and skip attach and detach.
     */
    @Override
    protected P createPresenter() {
        return null;
    }

    @Override
    protected V getMvpView() {
        return null;
    }
}

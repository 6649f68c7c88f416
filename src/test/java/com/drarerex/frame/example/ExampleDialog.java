/*
 * Bare dialog built on SimpleDialogFragment with the base view and presenter types. It supplies
 * only its layout and the multi-state layout bound from it. Its Builder tells the shared builder
 * which class to create.
 */
package com.drarerex.frame.example;

import butterknife.BindView;

import com.drarerex.frame.R;
import com.drarerex.frame.view.fragment.dialog.BaseDialogFragmentPresenter;
import com.drarerex.frame.view.fragment.dialog.BaseDialogFragmentView;
import com.drarerex.frame.view.fragment.dialog.SimpleDialogFragment;
import com.drarerex.frame.view.helper.MultiStateFrameLayout;

/**
 * An app's dialog without a presenter.
 */
public class ExampleDialog extends SimpleDialogFragment<BaseDialogFragmentView,
        BaseDialogFragmentPresenter<BaseDialogFragmentView>> {
    /**
     * Bound from example_dialog and handed to the base class, which switches it between content,
     * loading, error and no-data states.
     */
    @BindView(R.id.example_dialog_states)
    MultiStateFrameLayout statesLayout;

    @Override
    protected int getLayoutResId() {
        return R.layout.example_dialog;
    }

    @Override
    protected MultiStateFrameLayout getMultiStateLayout() {
        return statesLayout;
    }

    public static class Builder extends CoreBuilder<Builder, ExampleDialog> {
        /**
         * The shared builder creates the dialog from this class, so a subclass needs its own
         * Builder to be built as itself.
         */
        @Override
        protected Class<ExampleDialog> getFragmentClass() {
            return ExampleDialog.class;
        }
    }
}

package com.drarerex.frame.view.base;

/**
 * Callbacks that both base fragments receive from their host and from their multi-state layout.
 */
public interface BaseFragmentCallback {
    /**
     * Called when the fragment is shown again after the fragment above it was popped.
     */
    void onResumeOnReturn();

    /**
     * Called when the retry button of the error state is tapped.
     */
    void onRetry();
}

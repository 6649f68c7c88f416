/*
 * A FrameLayout that inflates three state views from multi_state_views into itself at construction
 * and then shows either the children the app's layout adds or one of those state views.
 * setViewState walks all children and picks each one's visibility by identity, so any number of
 * content children are shown or hidden together. The retry button calls back into a
 * BaseFragmentCallback, and each support button appears only once a listener is set for it.
 */
package com.drarerex.frame.view.helper;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.drarerex.frame.R;
import com.drarerex.frame.view.base.BaseFragmentCallback;

/**
 * Shows its own children as the content, or instead of them an error, loading or no-data view.
 */
public class MultiStateFrameLayout extends FrameLayout {
    /**
     * Distinct powers of two, but setViewState compares them only for equality, so a combined
     * value such as 3 shows the content.
     */
    private static final int STATE_ERROR = 1;
    private static final int STATE_LOADING = 2;
    private static final int STATE_NO_DATA = 4;

    private final View errorView;
    private final View loadingView;
    private final View noDataView;
    /**
     * Null until set; a retry tap before then does nothing.
     */
    private BaseFragmentCallback retryListener;

    public MultiStateFrameLayout(Context context) {
        this(context, null);
    }

    public MultiStateFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Attached to this layout at once, so the state views are its first children, ahead of any
        // children that a layout file adds after construction.
        LayoutInflater.from(context).inflate(R.layout.multi_state_views, this, true);
        errorView = findViewById(R.id.state_error);
        loadingView = findViewById(R.id.state_loading);
        noDataView = findViewById(R.id.state_no_data);
        // The listener field is read at click time, so setRetryListener can be called at any point
        // after construction.
        findViewById(R.id.state_retry).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (retryListener != null) {
                    retryListener.onRetry();
                }
            }
        });
    }

    /**
     * @param state 1 error, 2 loading, 4 no data, any other value the content
     */
    public void setViewState(int state) {
        // Example: state 2 picks the loading view, while state 0 or 3 picks none, which means the
        // content.
        View stateView = state == STATE_ERROR ? errorView
                : state == STATE_LOADING ? loadingView
                : state == STATE_NO_DATA ? noDataView : null;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            boolean stateChild = child == errorView || child == loadingView || child == noDataView;
            // A state view is visible only when it is the chosen one; every other child is visible
            // only when no state view is chosen.
            child.setVisibility(stateChild ? (child == stateView ? VISIBLE : GONE)
                    : (stateView == null ? VISIBLE : GONE));
        }
    }

    public void setErrorText(String text) {
        ((TextView) findViewById(R.id.state_error_text)).setText(text);
    }

    public void setNoDataText(String text) {
        ((TextView) findViewById(R.id.state_no_data_text)).setText(text);
    }

    public void setRetryListener(BaseFragmentCallback retryListener) {
        this.retryListener = retryListener;
    }

    /**
     * Shows the error view's support button, which calls the listener.
     */
    public void setSupportActionListenerOnError(OnClickListener listener) {
        setSupportAction(R.id.state_error_support, listener);
    }

    /**
     * Shows the no-data view's support button, which calls the listener.
     */
    public void setSupportActionListenerOnNoData(OnClickListener listener) {
        setSupportAction(R.id.state_no_data_support, listener);
    }

    /**
     * Once shown, the button stays visible, and a null listener still makes it visible.
     */
    private void setSupportAction(int buttonId, OnClickListener listener) {
        View button = findViewById(buttonId);
        button.setOnClickListener(listener);
        button.setVisibility(VISIBLE);
    }
}

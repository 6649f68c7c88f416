/*
 * Presenter base for fragment views that can close its own view by triggering the activity's back
 * press 500 milliseconds later on the main thread.
 */
package com.drarerex.frame.view.fragment;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.drarerex.frame.view.base.BasePresenterImpl;

public abstract class BaseFragmentPresenterImpl<BaseViewType extends BaseFragmentView>
        extends BasePresenterImpl<BaseViewType>
        implements BaseFragmentPresenter<BaseViewType> {
    public void removeSelfDelayed() {
        new Handler(Looper.getMainLooper()).postDelayed(() -> removeSelf(), 500);
    }

    private void removeSelf() {
        try {
            // Any exception is logged under tag so it does not escape the posted callback.
            view.activityBackPress();
        } catch (Exception e) {
            Log.e(tag, "removeSelfDelayed: ", e);
        }
    }
}

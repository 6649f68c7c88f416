/*
 * Contract a presenter uses to reach its fragment: the hosting activity, the fragment itself, and
 * back handling.
 */
package com.drarerex.frame.view.fragment;

import com.drarerex.frame.view.activity.BaseActivity;
import com.drarerex.frame.view.base.BaseFragmentCallback;
import com.drarerex.frame.view.base.BaseView;

public interface BaseFragmentView extends BaseView, BaseFragmentCallback {
    BaseActivity getBaseActivity();
    void activityBackPress();

    BaseFragment asFragment();

    boolean onBackPressed();
}

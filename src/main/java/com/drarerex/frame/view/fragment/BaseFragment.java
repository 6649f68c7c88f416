/*
 * Base class for MVP fragments that wires a layout, its bound views, a presenter and a shared
 * RxJava CompositeDisposable into the fragment lifecycle. onCreate restores the state variables,
 * first from the arguments and then from saved state, and only after that creates the dialog
 * manager. onCreateView inflates, binds and decorates the view, and onViewCreated creates a
 * presenter and attaches it with the shared disposables. onDestroyView clears the subscriptions,
 * unbinds the views and detaches the presenter. The view-contract methods switch a
 * MultiStateFrameLayout by integer state and send snackbars and dialogs through the DialogManager,
 * while fragment transactions are handed to the hosting BaseActivity and the nested CoreBuilder
 * creates instances reflectively with preset flags.
 */
package com.drarerex.frame.view.fragment;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.annotation.ColorInt;
import androidx.annotation.IdRes;
import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.drarerex.frame.R;
import com.drarerex.frame.core.FrameApp;
import com.drarerex.frame.model.VariableHolder;
import com.drarerex.frame.provider.builder.AlertDialogBuilder;
import com.drarerex.frame.provider.builder.SnackbarBuilder;
import com.drarerex.frame.provider.enums.CommitState;
import com.drarerex.frame.provider.helper.AccessibilityHelper;
import com.drarerex.frame.provider.helper.BreadcrumbHelper;
import com.drarerex.frame.provider.helper.FragmentHelper;
import com.drarerex.frame.provider.helper.Logger;
import com.drarerex.frame.provider.helper.ResourceHelper;
import com.drarerex.frame.provider.manager.DialogManager;
import com.drarerex.frame.provider.utils.ListUtils;
import com.drarerex.frame.provider.widget.OnAsyncSetter;
import com.drarerex.frame.view.activity.BaseActivity;
import com.drarerex.frame.view.base.BasePresenter;
import com.drarerex.frame.view.helper.MultiStateFrameLayout;

import io.reactivex.rxjava3.disposables.CompositeDisposable;
import io.reactivex.rxjava3.disposables.Disposable;

import java.util.ArrayList;
import java.util.List;

/**
 * BaseFragment contains common [Fragment] functionality and contracts.
 * <p>
 * <p>
 * Extend the BaseFragment for every non-abstract Fragment created in the project.
 * Also take advantage of [CoreBuilder].
 */
public abstract class BaseFragment<
        BaseViewType extends BaseFragmentView,
        BasePresenterType extends BaseFragmentPresenter<BaseViewType>
        > extends Fragment implements BaseFragmentView, SwipeRefreshLayout.OnRefreshListener {
    /**
     * Simple name of the runtime subclass, used as the tag for every log call and breadcrumb in
     * this class.
     */
    protected final String className = getClass().getSimpleName();
    /**
     * this is the one and only disposable(RX) for all request inside this class
     */
    protected final CompositeDisposable disposables = new CompositeDisposable();
    /**
     * This flag and the fields below it are saved and restored through collectVariables, so their
     * values survive when the fragment is recreated.
     */
    private boolean cacheable = true;
    /**
     * Cleared by the first onResume, so a subclass must read isFirstResume before calling
     * super.onResume to see true on its first resume.
     */
    private boolean firstResume = true;
    /**
     * Last value passed to setMenuVisibility; isActuallyVisible needs it to be true in addition to
     * the helper's own visibility check.
     */
    private boolean menuVisible = true;
    /**
     * The builder sets this through setRetainState and isStateRetained reports it.
     */
    private boolean stateRetained;
    /**
     * Set by bindViews and released in onDestroyView; it stays null while no view has been bound.
     */
    @Nullable
    private Unbinder unbinder;
    /**
     * True between onResume and onPause; onResumeOnReturn only forwards to children while it is
     * true.
     */
    private boolean resumed;
    /**
     * Integer kept for subclasses; this class only saves and restores it.
     */
    protected int stateValue;
    /**
     * Assigned in onCreate after beforeCreate, so it is still null inside beforeCreate and
     * initExtras; the snackbar, alert and dialog methods read it directly.
     */
    protected DialogManager dialogManager;

    /**
     * the main presenter for the view
     */
    protected BasePresenterType presenter;
    /**
     * Optional layout returned by getMultiStateLayout; when it is null, state changes are only
     * logged.
     */
    protected MultiStateFrameLayout multiStateLayout;
    /**
     * Optional layout returned by getSwipeRefreshLayout; when present, this fragment is registered
     * as its refresh listener.
     */
    protected SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Preset by CoreBuilder and persisted with the other state variables.
     */
    protected int containerId;

    /**
     * Restores the state variables from the fragment arguments; called from {@link #onCreate(Bundle)}.
     */
    protected void initExtras(@NonNull Bundle extras) {
        Logger.trace(className, "initExtras() called with: extras = [" + extras + "]");
        // Arguments go through the same restore path as a saved bundle, so both are read with the
        // holders from collectVariables.
        restoreExtras(extras);
    }

    @Override
    public void showToast(String message) {
        // Uses the hosting activity as the context, so the fragment must be attached when this
        // runs.
        Toast.makeText(getBaseActivity(), message, Toast.LENGTH_LONG).show();
    }

    /**
     * @return layout res id for any layout within the project
     */
    @LayoutRes
    protected abstract int getLayoutId();

    @Override
    public final BaseActivity getBaseActivity() {
        // Unchecked cast: returns null when the fragment is detached and throws ClassCastException
        // if the host is not a BaseActivity.
        return (BaseActivity) getActivity();
    }

    public final synchronized boolean addFragment(@IdRes int containerViewId, Fragment fragment) {
        // Adds into this fragment's child manager without a back stack entry.
        return addFragmentInternal(containerViewId, fragment, false);
    }

    protected @ColorInt
    int getRefreshColor() {
        // Default swipe indicator color comes from resources; override this to change it.
        return ResourceHelper.getColor(R.color.swipe_refresh);
    }

    public final boolean isFragmentResumed() {
        return resumed;
    }

    public boolean isActivityValid() {
        // Evaluated in order: no activity, a finishing activity or a host that is not a
        // BaseActivity each give false, so the cast in getBaseActivity cannot fail once this
        // returns true.
        return getActivity() != null && !getActivity().isFinishing() && getActivity() instanceof BaseActivity;
    }

    public boolean isCacheable() {
        return cacheable;
    }

    public final boolean isFirstResume() {
        return firstResume;
    }

    public boolean isActuallyVisible() {
        synchronized (this) {
            // True only when the last menu visibility flag is set and the helper also reports the
            // fragment as visible.
            return menuVisible && FragmentHelper.isFragmentVisible(asFragment());
        }
    }

    public final synchronized boolean addFragmentInternal(@IdRes int containerViewId, Fragment fragment,
                                                          boolean addToBackStack) {
        // Returns false without any transaction when the activity check fails; otherwise it
        // returns the activity's result.
        return isActivityValid() && getBaseActivity().addFragment(containerViewId, fragment, addToBackStack, getChildFragmentManager());
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // Writes the state variables after the framework state so that onCreate can read them
        // back.
        saveExtras(outState);
    }

    protected boolean shouldShowSnackbar() {
        // Resource flags decide whether the support actions appear, so this behavior can differ by
        // resource qualifier.
        return ResourceHelper.getBoolean(R.bool.snackbar_support_action);
    }

    @Override
    public void showSnackbar(String message) {
        // Whether the snackbar gets an action button is decided by shouldShowSnackbar.
        showSnackbarWithRetry(message, shouldShowSnackbar());
    }

    protected boolean shouldShowRetryOnError() {
        return ResourceHelper.getBoolean(R.bool.error_support_action);
    }

    @Override
    public void showEmptyState() {
        // An empty message keeps the layout's current no-data text, because showNoDataMessage
        // skips empty text.
        showNoDataMessage("");
    }

    protected boolean shouldShowRetryOnNoData() {
        return ResourceHelper.getBoolean(R.bool.no_data_support_action);
    }

    @Override
    public void showError(String errorMessage) {
        // A null or empty message keeps the existing error text; the state still switches to 1.
        if (multiStateLayout != null && !TextUtils.isEmpty(errorMessage)) {
            multiStateLayout.setErrorText(errorMessage);
        }
        setMultiStateFrameLayoutState(1);
    }

    protected void saveExtras(@NonNull Bundle outState) {
        // Builds a fresh list from collectVariables, so holders added by overrides are saved as
        // well.
        BaseActivity.saveVariables(outState, collectVariables());
    }

    /**
     * you may override this methods in order to add new views to the view.
     * don't forget to call super
     */
    protected View bindViews(View view) {
        // Binding comes first so that overrides of getMultiStateLayout and getSwipeRefreshLayout
        // can return fields that are already bound.
        unbinder = ButterKnife.bind(this, view);
        multiStateLayout = getMultiStateLayout();
        if (multiStateLayout != null) {
            multiStateLayout.setRetryListener(this);
            if (shouldShowRetryOnError()) {
                multiStateLayout.setSupportActionListenerOnError(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // dialogManager is read at click time; onCreate has set it before any view
                        // is created.
                        dialogManager.onSupportAction();
                    }
                });
            }
            if (shouldShowRetryOnNoData()) {
                multiStateLayout.setSupportActionListenerOnNoData(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialogManager.onSupportAction();
                    }
                });
            }
        }

        swipeRefreshLayout = getSwipeRefreshLayout();
        if (swipeRefreshLayout != null) {
            swipeRefreshLayout.setColorSchemeColors(getRefreshColor());
            swipeRefreshLayout.setOnRefreshListener(this);
        }
        return view;
    }

    /**
     * get the main view {@link SwipeRefreshLayout} in case there is at least
     * one. this method is called from {@link #bindViews(View)}
     */
    protected SwipeRefreshLayout getSwipeRefreshLayout() {
        // The default returns none, so bindViews skips the refresh setup.
        return null;
    }

    /**
     * get the main view {@link MultiStateFrameLayout} in case there is at least
     * one. this method is called from {@link #bindViews(View)}
     */
    protected MultiStateFrameLayout getMultiStateLayout() {
        // The default returns none, so bindViews skips the state layout setup.
        return null;
    }

    /**
     * this methods will be called at the end of {@link #onCreate(Bundle)}
     */
    protected void afterCreate() {

    }

    /**
     * this method will be called in {@link #onCreate(Bundle)} before the dialog manager is created
     */
    protected void beforeCreate() {
    }

    public void showNoDataMessage(String message) {
        if (multiStateLayout != null && !TextUtils.isEmpty(message)) {
            multiStateLayout.setNoDataText(message);
        }
        // State 4 is set even when the message is empty; without a layout, only a debug log
        // results.
        setMultiStateFrameLayoutState(4);
    }

    @Override
    public void showMessageRes(int stringRes) {
        // Resolves the string resource, then shows it as an alert through the dialog manager.
        showAlertMessage(ResourceHelper.getString(stringRes));
    }

    /**
     * @param view the results comes from {@link #bindViews(View)} in the {@link #onCreateView(LayoutInflater, ViewGroup, Bundle)}
     *             callback method
     * @return the view itself
     */
    protected View decorateView(View view) {
        return view;
    }

    @Override
    public void runOnMainThread(Runnable runnable) {
        try {
            // Any exception, including the one raised when the fragment is detached and the
            // activity is null, is logged instead of thrown, and the runnable then does not run.
            getBaseActivity().runOnUiThread(runnable);
        } catch (Exception e) {
            Logger.error(className, "runOnMainThread: ", e);
        }
    }

    public final synchronized boolean removeChildFragment(BaseFragment fragment) {
        // Removes only from this fragment's child manager and returns the helper's result.
        return FragmentHelper.removeFragment(getChildFragmentManager(), fragment);
    }

    @Override
    public void onResumeOnReturn() {
        Logger.trace(className, "onResumeOnReturn() called");
        if (isFragmentResumed()) {
            // Forwarded to nested fragments only while this fragment is resumed.
            FragmentHelper.dispatchResumeOnReturn(asFragment());
        }
    }

    public final synchronized void popFragmentFromParent(boolean noState) {
        BaseFragment fragment = asFragment();
        // Does nothing if the helper rejects this fragment or if the parent manager lists no
        // fragments.
        if (FragmentHelper.isValid(fragment)) {
            FragmentManager fragmentManager = getParentFragmentManager();
            if (ListUtils.isNotEmpty(fragmentManager.getFragments())) {
                // noState true selects COMMIT_NOW_ALLOWING_STATE_LOSS, and false selects
                // COMMIT_ALLOWING_STATE_LOSS.
                FragmentHelper.popFragment(fragmentManager, fragment, noState ? CommitState
                        .COMMIT_NOW_ALLOWING_STATE_LOSS : CommitState.COMMIT_ALLOWING_STATE_LOSS);
            }
        }
    }

    public final synchronized void showFragment(@IdRes int containerViewId, Fragment fragment) {
        // Shows the fragment in the child manager without a back stack entry and with
        // disallowStateLoss set to false.
        showFragmentWithStack(containerViewId, fragment, false);
    }

    public final synchronized boolean addFragmentToParent(int containerId, Fragment fragment) {
        Logger.trace(className, "addFragmentToParent() called with: viewId = [" + containerId + "], fragment = [" + fragment + "]");

        if (fragment == null) {
            return false;
        }
        // -1 means the id of the parent of this fragment's view is used, which needs the view to
        // exist; the cast throws if that parent is not a ViewGroup.
        if (containerId == -1) {
            View view = getView();
            if (view == null) {
                return false;
            }
            containerId = ((ViewGroup) view.getParent()).getId();
        }
        // The manager is the child manager of the nearest fragment whose view contains the
        // container, or else the activity's manager.
        return isActivityValid() && getBaseActivity().addFragmentWithManager(containerId, fragment, getFragmentManagerForView(containerId));
    }

    /**
     * Walks up the parent chain. If the container exists only in the grandparent's view, the
     * checks on this fragment and its parent fail and the grandparent is returned; the result is
     * null when no ancestor that has a view contains the container.
     */
    private Fragment findFragmentContaining(Fragment fragment, int containerViewId) {
        synchronized (this) {
            if (fragment == null || fragment.getView() == null) {
                return null;
            } else {
                return fragment.getView().findViewById(containerViewId) != null ? fragment : findFragmentContaining(fragment
                        .getParentFragment(), containerViewId);
            }
        }
    }

    private void setResumed(boolean resumed) {
        this.resumed = resumed;
    }

    private synchronized FragmentManager getFragmentManagerForView(int containerId) {
        Fragment fragment = findFragmentContaining(asFragment(), containerId);
        // Falls back to the activity's support manager, which assumes the host is a BaseActivity.
        return fragment != null ? fragment.getChildFragmentManager() : getBaseActivity().getSupportFragmentManager();
    }

    public final synchronized void showFragmentWithStack(@IdRes int containerViewId,
                                                         Fragment fragment,
                                                         boolean addToStack) {
        showFragmentInternal(containerViewId, fragment, addToStack, false);
    }

    @Override
    public void showDefaultError() {
        // The empty message keeps the layout's current error text.
        showError("");
    }

    public final synchronized void showFragmentInternal(@IdRes int containerViewId,
                                                        Fragment fragment,
                                                        boolean addToStack,
                                                        boolean disallowStateLoss) {
        if (isActivityValid()) {
            // Skipped without notice when the activity check fails.
            getBaseActivity().showFragment(containerViewId, fragment, addToStack, getChildFragmentManager(), disallowStateLoss);
        }
    }

    public final synchronized void replaceFragmentInParent(int containerId, Fragment fragment) {
        Logger.trace(className, "replaceFragmentInParent() called with: viewId = [" + containerId + "], fragment = [" + fragment + "]");

        if (fragment == null) {
            return;
        }
        // Uses the same -1 convention as addFragmentToParent; the replacement adds no back stack
        // entry.
        if (containerId == -1) {
            View view = getView();
            if (view == null) {
                return;
            }
            containerId = ((ViewGroup) view.getParent()).getId();
        }
        if (isActivityValid()) {
            getBaseActivity().replaceFragment(containerId, fragment, false, getFragmentManagerForView(containerId));
        }
    }

    public final void popActivityFragment() {
        if (isActivityValid()) {
            getBaseActivity().popFragment();
        }
    }

    protected void setCacheable(boolean cacheable) {
        this.cacheable = cacheable;
    }

    protected void setRetainState(boolean retainState) {
        stateRetained = retainState;
    }

    @Override
    public void showLoading() {
        // State 2; the meaning of each integer belongs to MultiStateFrameLayout.
        setMultiStateFrameLayoutState(2);
    }

    public void setMultiStateFrameLayoutState(int viewState) {
        Logger.trace(className, "setMultiStateFrameLayoutState() called with: viewState = [" + viewState + "]");
        if (multiStateLayout != null) {
            // The other show and reset methods all pass through here, so a missing layout makes
            // them log instead of changing anything.
            multiStateLayout.setViewState(viewState);
        } else {
            Logger.debug(className, "multiStateFrameLayout is null");
        }
    }

    protected void setContainerId(int containerId) {
        this.containerId = containerId;
    }

    public void showDialogRes(int msg) {
        // Passes no button callback, so the dialog built by showAlertDialog is cancelable.
        showDialog(msg, null);
    }

    @Override
    public boolean isStateRetained() {
        return stateRetained;
    }

    public void showDialog(int messageRes, final OnAsyncSetter<Integer> buttonAction) {
        showAlertDialog(R.string.dialog_title, messageRes, buttonAction);
        // Records the resolved message together with the dialog manager's breadcrumb data after
        // the dialog is requested.
        BreadcrumbHelper.leaveBreadcrumb(className, ResourceHelper.getString(messageRes), dialogManager.getBreadcrumbData());
    }

    @Override
    public int getSuccessState() {
        // The default success state is 0, the same value that resetState sets.
        return 0;
    }

    public void showSnackbarWithRetry(String message, boolean supportAction) {
        // Message and colors are always set; the action text, color and listener are added only
        // when supportAction is true.
        SnackbarBuilder snackbarBuilder = new SnackbarBuilder()
                .setMessage(message)
                .setMessageColor(R.color.snackbar_message)
                .setBackgroundColor(R.color.snackbar_background);

        if (supportAction) {
            snackbarBuilder.setActionText(ResourceHelper.getString(R.string.snackbar_action))
                    .setActionColor(R.color.snackbar_action)
                    .setActionListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Logger.trace(className, "onClick() called with: v = [" + v + "]");
                            // The original message is handed to the dialog manager along with the
                            // action.
                            dialogManager.onSnackbarAction(message);
                        }
                    });
        }
        // The breadcrumb is left before the snackbar is shown.
        BreadcrumbHelper.leaveBreadcrumb(className, message, dialogManager.getBreadcrumbData());
        dialogManager.showSnackbar(snackbarBuilder);
    }

    public final void startActivityFromParent(Intent intent) {
        if (isActivityValid()) {
            // Skipped when the activity check fails.
            getBaseActivity().launchActivity(intent);
        }
    }

    /**
     * you may override this methods to add more properties.
     * don't forget to call super.
     *
     * @return holders for the state variables that are saved and restored with the fragment
     */
    protected List<VariableHolder> collectVariables() {
        // Each holder pairs a field's current value with a setter that writes a restored value
        // back into the field. The int and boolean casts throw ClassCastException if a restored
        // value has another type. Save and restore both call this method, so an override adds its
        // holders to both sides.
        List<VariableHolder> list = new ArrayList<>();
        list.add(new VariableHolder(stateValue, new OnAsyncSetter<Object>() {
            @Override
            public void setValue(Object newValue) {
                stateValue = (int) newValue;
            }
        }));

        list.add(new VariableHolder(containerId, new OnAsyncSetter<Object>() {
            @Override
            public void setValue(Object newValue) {
                containerId = (int) newValue;
            }
        }));

        list.add(new VariableHolder(cacheable, new OnAsyncSetter<Object>() {
            @Override
            public void setValue(Object newValue) {
                cacheable = (boolean) newValue;
            }
        }));

        list.add(new VariableHolder(resumed, new OnAsyncSetter<Object>() {
            @Override
            public void setValue(Object newValue) {
                resumed = (boolean) newValue;
            }
        }));

        list.add(new VariableHolder(stateRetained, new OnAsyncSetter<Object>() {
            @Override
            public void setValue(Object newValue) {
                stateRetained = (boolean) newValue;
            }
        }));

        list.add(new VariableHolder(firstResume, new OnAsyncSetter<Object>() {
            @Override
            public void setValue(Object newValue) {
                firstResume = (boolean) newValue;
            }
        }));

        list.add(new VariableHolder(menuVisible, new OnAsyncSetter<Object>() {
            @Override
            public void setValue(Object newValue) {
                menuVisible = (boolean) newValue;
            }
        }));
        return list;
    }

    @Override
    public void showContent() {
        // State 3.
        setMultiStateFrameLayoutState(3);
    }

    @Override
    public void showToastRes(int messageId) {
        showToast(ResourceHelper.getString(messageId));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // After the framework call, the result is also forwarded to child fragments through the
        // helper.
        FragmentHelper.dispatchActivityResult(asFragment(), requestCode, resultCode, data);
    }

    @Override
    public synchronized boolean onBackPressed() {
        Logger.trace(className, "onBackPressed() called");
        // Returns whatever the helper reports for this fragment.
        return FragmentHelper.dispatchBackPressed(asFragment());
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.trace(className,
                "onCreate() called with: savedInstanceState = [" + (savedInstanceState != null ? savedInstanceState.keySet() : null) + "]");

        Bundle extras;
        // Restores from the arguments, then what saveExtras wrote when the fragment is recreated.
        if ((extras = getArguments()) != null) {
            initExtras(extras);
        }
        // Saved state is applied after the arguments, so on recreation its values override the
        // argument values.
        if (savedInstanceState != null) {
            restoreExtras(savedInstanceState);
        }

        // beforeCreate runs while dialogManager is still unset; afterCreate can use it.
        beforeCreate();
        dialogManager = createDialogManager();

        afterCreate();
    }

    protected DialogManager createDialogManager() {
        // The default is the application-wide manager; override this to supply another one.
        return FrameApp.getInstance().getDialogManager();
    }

    @Override
    @Nullable
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        Logger.trace(className,
                "onCreateView() called with: inflater, container, savedInstanceState = [" + (savedInstanceState != null ? savedInstanceState.keySet() : null) + "]");
        // Inflates the layout, binds the views, then lets subclasses decorate the bound view.
        return decorateView(bindViews(inflateLayout(inflater, container)));
    }

    public View inflateLayout(LayoutInflater inflater, ViewGroup container) {
        // Not attached to the container, because the fragment manager attaches the returned view.
        return inflater.inflate(getLayoutId(), container, false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Logger.trace(className, "onDestroyView() called");
        // clear disposes the subscriptions but leaves the final composite usable, because it is
        // reused when the view is recreated and a new presenter attaches.
        disposables.clear();
        if (unbinder != null) {
            unbinder.unbind();
        }
        if (presenter != null) {
            try {
                // The presenter is dropped only if detaching succeeds; the next onViewCreated
                // creates a new one.
                presenter.detachView(false);
                presenter = null;
            } catch (Exception e) {
                BreadcrumbHelper.leaveBreadcrumb(className, "onDestroyView: ", e);
            }
        } else {
            Logger.warn(className, "presenter is null");
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        Logger.trace(className, "onPause() called");
        setResumed(false);
    }

    @Override
    public void onRefresh() {
        Logger.trace(className, "onRefresh() called");
        if (swipeRefreshLayout != null) {
            // By default this only stops the indicator; override it to reload the content.
            swipeRefreshLayout.setRefreshing(false);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // After the framework call, the result is forwarded to child fragments.
        FragmentHelper.dispatchRequestPermissionsResult(asFragment(), requestCode, permissions, grantResults);
    }

    @Override
    public void onResume() {
        super.onResume();
        Logger.trace(className, "onResume() called");
        if (firstResume) {
            firstResume = false;
        }
        setResumed(true);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Logger.trace(className,
                "onViewCreated() called with: view, savedInstanceState = [" + (savedInstanceState != null ? savedInstanceState.keySet() : null) + "]");
        // A new presenter is created for each view and attached to getBaseView with the shared
        // disposables; a null presenter is allowed and only logged.
        presenter = createPresenter();
        if (presenter != null) {
            presenter.attachView(getBaseView(), disposables);
        } else {
            Logger.warn(className, "presenter is null");
        }
        AccessibilityHelper.setAccessibilityEnabled(this, true);
    }

    /**
     * this method would be called in {@link #onViewCreated} and override in concrete classes
     * <p>
     * when you are ready to assign the presenter to a field also ready to
     * be cast a view to the presenter
     *
     * @return {@link BasePresenter}
     */
    protected abstract BasePresenterType createPresenter();

    /**
     * @return the view type of this fragment. usually `this` view
     */
    protected abstract BaseViewType getBaseView();

    @Override
    public void resetState() {
        // State 0.
        setMultiStateFrameLayoutState(0);
    }

    @Override
    public void showSnackbarRes(int messageId) {
        showSnackbar(ResourceHelper.getString(messageId));
    }

    @Override
    public void showAlertMessage(String message) {
        // Needs onCreate to have run, as dialogManager is used without a null check.
        dialogManager.showAlert(message);
    }

    @Override
    public void setMenuVisibility(boolean menuVisible) {
        super.setMenuVisibility(menuVisible);
        Logger.trace(className, "setMenuVisibility() called with: menuVisible = [" + menuVisible + "]");
        // Stored before dispatching, so isActuallyVisible already reflects the new value when
        // children are notified.
        this.menuVisible = menuVisible;
        FragmentHelper.dispatchMenuVisibility(asFragment(), menuVisible);
    }

    @Override
    public void showSimpleDialog(int title, int message) {
        // A null callback makes the dialog cancelable.
        showAlertDialog(title, message, null);
    }

    @Override
    public void showAlertDialog(int title,
                                int message,
                                final OnAsyncSetter<Integer> callback) {
        // Nothing is shown until onCreate has set the manager.
        if (dialogManager != null) {
            // Cancelable only when there is no callback, so a dialog that has one closes through
            // its positive button, which passes the button's which value to the callback.
            AlertDialogBuilder builder = new AlertDialogBuilder()
                    .setTitle(title)
                    .setMessage(message)
                    .setCancelable(callback == null)
                    .setPositiveText(R.string.dialog_positive)
                    .setPositiveListener(new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Logger.trace(className, "onPositiveClickListener() called with: dialog = [" + dialog + "], which = [" + which + "]");
                            if (callback != null) {
                                callback.setValue(which);
                            }
                        }
                    });
            dialogManager.showDialog(builder);
        }
    }

    protected void restoreExtras(@NonNull Bundle extras) {
        // Restores through the same holder list that saveExtras writes.
        BaseActivity.restoreVariables(extras, collectVariables());
    }

    protected void addDisposable(Disposable disposable) {
        // Subscriptions added here are cleared in onDestroyView.
        disposables.add(disposable);
    }

    public final synchronized void popFragment() {
        // Uses the scheduled commit that allows state loss.
        popFragmentFromParent(false);
    }

    @Override
    public synchronized BaseFragment asFragment() {
        return this;
    }

    @Override
    public void activityBackPress() {
        try {
            Activity activity;
            // Skipped when the activity is missing or finishing; exceptions are logged, not
            // thrown.
            if ((activity = getBaseActivity()) != null && !activity.isFinishing()) {
                activity.onBackPressed();
            }
        } catch (Exception e) {
            Logger.error(className, "activityBackPress: ", e);
        }
    }

    @Override
    public void onRetry() {
        // By default this only logs; override it to reload.
        Logger.trace(className, "onRetry() called");
    }

    public abstract static class CoreBuilder<
            BuilderType extends CoreBuilder,
            BaseFragmentType extends BaseFragment
            > {
        /**
         * Tag used for build failures.
         */
        private final String className = getClass().getSimpleName();
        private boolean cacheable = true;
        private int containerViewId;
        private int containerId;
        private boolean retainState;

        protected abstract Class<BaseFragmentType> getFragmentClass();

        /**
         * Hook for adding subclass arguments; the containerViewId key is written after it returns
         * and overwrites any key of the same name.
         */
        protected Bundle configureArguments(Bundle bundle) {
            return bundle;
        }

        public BaseFragmentType build() {
            Logger.trace(className, "build() called");
            BaseFragmentType instance = null;
            try {
                // Reflective creation needs an accessible no-argument constructor; on
                // InstantiationException or IllegalAccessException a breadcrumb is left and null
                // is returned.
                instance = getFragmentClass().newInstance();
                Bundle args = configureArguments(new Bundle());
                args.putInt("containerViewId", containerViewId);
                instance.setArguments(args);
                // These flags are set directly on the instance rather than through the arguments.
                instance.setCacheable(cacheable);
                instance.setContainerId(containerId);
                instance.setRetainState(retainState);
            } catch (java.lang.InstantiationException e) {
                BreadcrumbHelper.leaveBreadcrumb(className, "Builder InstantiationException error", e);
            } catch (IllegalAccessException e) {
                BreadcrumbHelper.leaveBreadcrumb(className, "Builder IllegalAccessException error", e);
            }
            return instance;
        }

        @SuppressWarnings("unchecked")
        public BuilderType setCacheable(boolean cacheable) {
            this.cacheable = cacheable;
            // The unchecked cast returns the subclass builder type so chained calls keep it; a
            // subclass should declare itself as BuilderType.
            return (BuilderType) this;
        }

        @SuppressWarnings("unchecked")
        public BuilderType setRetainState(boolean retainState) {
            this.retainState = retainState;
            return (BuilderType) this;
        }

        @SuppressWarnings("unchecked")
        public BuilderType setContainerId(int containerId) {
            this.containerId = containerId;
            return (BuilderType) this;
        }
    }
}

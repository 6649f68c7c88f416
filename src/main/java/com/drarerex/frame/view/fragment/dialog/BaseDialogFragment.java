/*
 * A base DialogFragment that sets up a presenter, ButterKnife bindings, the dialog window, an
 * optional multi-state layout and an optional swipe-to-refresh layout, and passes fragment work to
 * BaseActivity. In onCreate, values from the arguments and then from saved state are written into
 * the fields listed by getVariableHolders, and the dialog manager is fetched. onCreateView
 * inflates and binds the views, onViewCreated creates and attaches the presenter, and
 * onDestroyView clears subscriptions, unbinds the views and detaches the presenter. Fields such as
 * viewId, cancelable and resumed are saved into the instance-state bundle through the same holder
 * list. The nested CoreBuilder creates an instance, fills its arguments and settings, and shows it
 * in a fragment manager.
 */
package com.drarerex.frame.view.fragment.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.ColorInt;
import androidx.annotation.ColorRes;
import androidx.annotation.IdRes;
import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StyleRes;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.drarerex.frame.R;
import com.drarerex.frame.core.FrameApp;
import com.drarerex.frame.model.VariableHolder;
import com.drarerex.frame.provider.builder.AlertDialogBuilder;
import com.drarerex.frame.provider.builder.SnackbarBuilder;
import com.drarerex.frame.provider.helper.AccessibilityHelper;
import com.drarerex.frame.provider.helper.BreadcrumbHelper;
import com.drarerex.frame.provider.helper.FragmentHelper;
import com.drarerex.frame.provider.helper.Logger;
import com.drarerex.frame.provider.helper.ResourceHelper;
import com.drarerex.frame.provider.manager.DialogManager;
import com.drarerex.frame.provider.widget.OnAsyncSetter;
import com.drarerex.frame.view.activity.BaseActivity;
import com.drarerex.frame.view.helper.MultiStateFrameLayout;

import io.reactivex.rxjava3.disposables.CompositeDisposable;
import io.reactivex.rxjava3.disposables.Disposable;

import java.util.ArrayList;
import java.util.List;

/**
 * Base fragment structure
 * Can work in FragmentActivity or other BaseDialogFragment
 */
public abstract class BaseDialogFragment<BaseViewType extends BaseDialogFragmentView, BasePresenterType extends BaseDialogFragmentPresenter<BaseViewType>>
        extends DialogFragment
        implements BaseDialogFragmentView,
        SwipeRefreshLayout.OnRefreshListener {

    /**
     * Control
     */
    protected final String logTag = getClass().getSimpleName();
    /**
     * Created in onViewCreated and set back to null in onDestroyView after a successful detach, so
     * it is null before the view exists and after it is destroyed; subclasses should check for
     * null.
     */
    protected BasePresenterType presenter;
    /**
     * Disposable container
     */
    protected final CompositeDisposable disposables = new CompositeDisposable();
    /**
     * Data
     */
    protected int viewId;
    /**
     * Both id fields are listed in getVariableHolders, so they are saved with instance state and
     * restored from the arguments or the saved bundle in onCreate.
     */
    protected int containerViewId;
    /**
     * View
     */
    private Unbinder unbinder;
    protected SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Mirrors the flag passed to setCancelable so the value can be saved and restored, because it
     * is one of the variable holders.
     */
    private boolean cancelable = true;
    private boolean restoreOnReturn;
    /**
     * Set to true in onResume and false in onPause; onResumeOnReturn only forwards the call while
     * this is true.
     */
    private boolean resumed;
    /**
     * Cleared on the first onResume and saved with state, so a recreated fragment keeps the value
     * it had.
     */
    private boolean firstResume = true;
    /**
     * Holds the last value given to setMenuVisibility, saved and restored with the other holders.
     */
    private boolean menuVisible = true;
    /**
     * Assigned in bindViews from getMultiStateLayout; while it is null, setViewState only logs a
     * warning.
     */
    protected MultiStateFrameLayout multiStateLayout;
    /**
     * Other utils
     */
    protected DialogManager dialogManager;

    @Override
    public void setMenuVisibility(boolean menuVisible) {
        super.setMenuVisibility(menuVisible);
        Logger.debug(logTag, "setMenuVisibility() called with: menuVisible = [" + menuVisible + "]");
        // The value is stored before it is forwarded, so the saved state matches what
        // FragmentHelper was given for this fragment.
        this.menuVisible = menuVisible;
        FragmentHelper.dispatchMenuVisibility(getFragment(), menuVisible);
    }

    /**
     * Other methods
     */
    @Override
    public void onResumeOnReturn() {
        Logger.debug(logTag, "onResumeOnReturn() called");
        // The resume-on-return event is forwarded only while this fragment sits between onResume
        // and onPause.
        if (isFragmentResumed()) {
            FragmentHelper.dispatchResumeOnReturn(getFragment());
        }
    }

    protected void initExtras(@NonNull Bundle extras) {
        Logger.debug(logTag, "initExtras() called with: extras = [" + extras + "]");
        // Arguments are read with the same holder list as saved state, so an argument key only
        // takes effect if a holder reads it; overrides should call super to keep this.
        restoreVariables(extras);
    }

    /**
     * @return default multi state layout for show other states
     */
    protected MultiStateFrameLayout getMultiStateLayout() {
        // The default null turns off retry and support-action wiring in bindViews and makes the
        // show* state methods only log.
        return null;
    }

    /**
     * Get the mvp view for the presenter.
     */
    protected abstract BaseViewType getMvpView();

    /**
     * Get restore-on-return parameter
     */
    @Override
    public boolean isRestoreOnReturn() {
        return restoreOnReturn;
    }

    @LayoutRes
    protected abstract int getLayoutResId();

    /**
     * Initial presenter.
     */
    protected abstract BasePresenterType createPresenter();

    /**
     * Initial all data
     */
    protected void initData() {
    }

    /**
     * The default null means bindViews sets no refresh colors or listener.
     */
    protected SwipeRefreshLayout getSwipeRefreshLayout() {
        return null;
    }

    @Nullable
    private Fragment findFragmentWithView(Fragment fragment, int viewId) {
        // Walks up the parent chain and returns the first fragment whose view contains viewId. For
        // example, if this dialog's view lacks the id but its parent's view has it, the parent is
        // returned. The walk ends with null at a fragment that has no view or at the top of the
        // chain.
        synchronized (this) {
            if (fragment != null && fragment.getView() != null) {
                if (fragment.getView().findViewById(viewId) != null) {
                    return fragment;
                }
                return findFragmentWithView(fragment.getParentFragment(), viewId);
            }
            return null;
        }
    }

    /**
     * The fragment found owns the child manager to use. If none is found, the activity's support
     * manager is used, which casts the activity to BaseActivity.
     */
    private synchronized FragmentManager getFragmentManagerForView(int viewId) {
        Fragment containerFragment = findFragmentWithView(getFragment(), viewId);
        if (containerFragment != null) {
            return containerFragment.getChildFragmentManager();
        }
        return getBaseActivity().getSupportFragmentManager();
    }

    /**
     * Initial presenter and give it the mvp view and lifecycle container
     */
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Logger.debug(logTag, "onViewCreated() called with: view, savedInstanceState = ["
                + (savedInstanceState != null ? savedInstanceState.keySet() : null) + "]");
        // The presenter is created per view rather than in onCreate, so each new view gets a new
        // presenter; SimpleDialogFragment returns null here, which only logs.
        presenter = createPresenter();
        if (presenter != null) {
            // The shared container is passed in so the presenter's subscriptions are cleared
            // together with this fragment's in onDestroyView.
            presenter.attachView(getMvpView(), disposables);
        } else {
            Logger.info(logTag, "presenter is null");
        }
        AccessibilityHelper.setAccessibilityEnabled(this, true);
    }

    protected boolean shouldShowRetryAction() {
        // Resource flag that decides whether showMessage adds the snackbar action.
        return ResourceHelper.getBoolean(R.bool.snackbar_support_action);
    }

    @Override
    public void onRetry() {
        Logger.debug(logTag, "onRetry() called");
    }

    public final synchronized boolean addFragmentToParent(int viewId, Fragment fragment) {
        Logger.debug(logTag, "addFragmentToParent() called with: viewId = [" + viewId + "], fragment = [" + fragment + "]");
        if (fragment == null) {
            return false;
        }
        // -1 means the id of the container holding this fragment's view, which needs the view to
        // exist and its parent to be a ViewGroup; with no view the method returns false.
        if (viewId == -1) {
            final View baseView = getView();
            if (baseView == null) {
                return false;
            }
            viewId = ((ViewGroup) baseView.getParent()).getId();
        }
        // Because of short-circuit evaluation, the BaseActivity cast and the manager lookup run
        // only when isActivityAlive has confirmed a live BaseActivity.
        return isActivityAlive() && getBaseActivity().addFragmentWithManager(viewId, fragment, getFragmentManagerForView(viewId));
    }

    /**
     * Custom view
     */
    protected View decorateView(View view) {
        // Hook that runs after bindViews; its return value is what onCreateView gives back as the
        // fragment's view.
        return view;
    }

    @ColorRes
    protected int getWindowBackgroundRes() {
        // Used by bindViews as the dialog window background.
        return android.R.color.transparent;
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // Holder values go into the same outState after super has written its own entries.
        saveVariables(outState);
    }

    protected void saveVariables(@NonNull Bundle outState) {
        BaseActivity.saveVariables(outState, getVariableHolders());
    }

    protected void restoreVariables(@NonNull Bundle savedInstanceState) {
        BaseActivity.restoreVariables(savedInstanceState, getVariableHolders());
    }

    /**
     * Variable holder
     */
    protected List<VariableHolder> getVariableHolders() {
        // This list defines what survives recreation, and any new field needing persistence must
        // be added here. Each holder takes the field's value at call time and a setter to write a
        // restored value back. The setters cast the stored Object, so a value with a different
        // boxed type, such as a Long for viewId, would throw ClassCastException.
        List<VariableHolder> variableHolders = new ArrayList<>();
        variableHolders.add(new VariableHolder(viewId,
                new OnAsyncSetter<Object>() {
                    @Override
                    public void setValue(Object value) {
                        viewId = (int) value;
                    }
                }));
        variableHolders.add(new VariableHolder(containerViewId,
                new OnAsyncSetter<Object>() {
                    @Override
                    public void setValue(Object value) {
                        containerViewId = (int) value;
                    }
                }));
        variableHolders.add(new VariableHolder(cancelable,
                new OnAsyncSetter<Object>() {
                    @Override
                    public void setValue(Object value) {
                        cancelable = (boolean) value;
                    }
                }));
        variableHolders.add(new VariableHolder(resumed,
                new OnAsyncSetter<Object>() {
                    @Override
                    public void setValue(Object value) {
                        resumed = (boolean) value;
                    }
                }));
        variableHolders.add(new VariableHolder(restoreOnReturn,
                new OnAsyncSetter<Object>() {
                    @Override
                    public void setValue(Object value) {
                        restoreOnReturn = (boolean) value;
                    }
                }));
        variableHolders.add(new VariableHolder(firstResume,
                new OnAsyncSetter<Object>() {
                    @Override
                    public void setValue(Object value) {
                        firstResume = (boolean) value;
                    }
                }));
        variableHolders.add(new VariableHolder(menuVisible,
                new OnAsyncSetter<Object>() {
                    @Override
                    public void setValue(Object value) {
                        menuVisible = (boolean) value;
                    }
                }));
        return variableHolders;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.debug(logTag, "onCreate() called with: savedInstanceState = ["
                + (savedInstanceState != null ? savedInstanceState.keySet() : null) + "]");
        // Arguments, then the saved state of a recreated fragment, are applied before initData, so
        // initData sees builder-provided and restored values.
        Bundle routeBundle = getArguments();
        // If both bundles carry a value for the same holder, the saved-state value wins because
        // restoreVariables runs after initExtras.
        if (routeBundle != null) {
            initExtras(routeBundle);
        }
        if (savedInstanceState != null) {
            restoreVariables(savedInstanceState);
        }
        initData();
        // This is the only place dialogManager is set, so showProgress and showSnackbar depend on
        // onCreate having run.
        dialogManager = getDialogManager();
        // Last hook of onCreate, running after initData and after dialogManager is available.
        onPostCreate();
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Uses the themed constructor so getThemeResId controls the dialog style; the activity is
        // cast to BaseActivity.
        return new Dialog(getBaseActivity(), getThemeResId());
    }

    @StyleRes
    protected int getThemeResId() {
        return R.style.BaseDialogTheme;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results reaching this fragment are forwarded through FragmentHelper, starting from
        // getFragment().
        FragmentHelper.dispatchActivityResult(getFragment(), requestCode, resultCode, data);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // clear() disposes current subscriptions but leaves the container usable, so a view
        // recreated for the same instance can add new ones.
        disposables.clear();
        if (unbinder != null) {
            unbinder.unbind();
        }
        if (presenter != null) {
            // If detachView throws, the error becomes a breadcrumb and the field is left non-null,
            // because the assignment comes after the call.
            try {
                presenter.detachView(false);
                presenter = null;
            } catch (Exception e) {
                BreadcrumbHelper.leaveBreadcrumb(logTag, "onDestroyView: ", e);
            }
        } else {
            Logger.info(logTag, "presenter is null");
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        FragmentHelper.dispatchRequestPermissionsResult(getFragment(), requestCode, permissions, grantResults);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Logger.debug(logTag, "onCreateView() called with: inflater, container, savedInstanceState = ["
                + (savedInstanceState != null ? savedInstanceState.keySet() : null) + "]");
        // Inflates without attaching to the container, then binds, then lets decorateView wrap or
        // replace the root.
        return decorateView(bindViews(inflater.inflate(getLayoutResId(), container, false)));
    }

    protected void onPostCreate() {
    }

    protected View bindViews(View rootView) {
        // Binding happens first so overrides of getMultiStateLayout and getSwipeRefreshLayout can
        // return fields injected by ButterKnife.
        unbinder = ButterKnife.bind(this, rootView);
        if (getDialog() != null) {
            final Window window = getDialog().getWindow();
            if (window != null) {
                // Window features must be requested before the dialog's content is set, which is
                // why this is done while the view is still being built.
                window.requestFeature(Window.FEATURE_NO_TITLE);
                // Stretches the dialog window to the full width and height of the screen.
                window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
                window.setBackgroundDrawableResource(getWindowBackgroundRes());
            }
        }
        multiStateLayout = getMultiStateLayout();
        if (multiStateLayout != null) {
            /**
             * Set default retry button on error message or custom view.
             */
            multiStateLayout.setRetryListener(this);
            if (shouldShowErrorAction()) {
                multiStateLayout.setSupportActionListenerOnError(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // dialogManager is read when the click happens, so it relies on onCreate
                        // having set it by then.
                        dialogManager.onSupportAction();
                    }
                });
            }
            if (shouldShowNoDataAction()) {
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
            // Both calls are skipped when no refresh layout is supplied; refresh then calls
            // onRefresh on this fragment.
            swipeRefreshLayout.setColorSchemeColors(getRefreshColor());
            swipeRefreshLayout.setOnRefreshListener(this);
        }
        return rootView;
    }

    protected boolean shouldShowErrorAction() {
        return ResourceHelper.getBoolean(R.bool.error_support_action);
    }

    protected boolean shouldShowNoDataAction() {
        return ResourceHelper.getBoolean(R.bool.no_data_support_action);
    }

    @Override
    public void onResume() {
        super.onResume();
        Logger.debug(logTag, "onResume() called");
        // The flag only ever moves from true to false, and then only on the first resume of this
        // instance or of restored state.
        if (firstResume) {
            firstResume = false;
        }
        setResumed(true);
    }

    @Override
    public void onPause() {
        super.onPause();
        setResumed(false);
    }

    /**
     * Callers in this class pass 0 for content, 1 for error, 2 for loading and 4 for no data;
     * getDefaultState returns 0.
     */
    public void setViewState(int state) {
        if (multiStateLayout != null) {
            multiStateLayout.setViewState(state);
        } else {
            Logger.warn(logTag, "multiStateFrameLayout is null");
        }
    }

    @Override
    public void showContent() {
        setViewState(0);
    }

    @Override
    public void showLoading() {
        setViewState(2);
    }

    @Override
    public void showNoDataState() {
        // An empty message keeps the layout's current no-data text, because showNoData skips
        // setNoDataText when the text is empty.
        showNoData("");
    }

    public void showNoData(String message) {
        if (multiStateLayout != null && !TextUtils.isEmpty(message)) {
            multiStateLayout.setNoDataText(message);
        }
        setViewState(4);
    }

    @Override
    public void showError() {
        setViewState(1);
    }

    public boolean isActivityAlive() {
        // True only when the fragment is attached to a BaseActivity that is not finishing; methods
        // guard their BaseActivity casts with this.
        return getActivity() != null && !getActivity().isFinishing() && getActivity() instanceof BaseActivity;
    }

    public final BaseActivity getBaseActivity() {
        // Returns null when the fragment is detached and throws ClassCastException when the
        // activity is not a BaseActivity.
        return (BaseActivity) getActivity();
    }

    /**
     * Base methods
     */

    @Override
    public void onRefresh() {
        Logger.debug(logTag, "onRefresh() called");
        // The default only stops the spinner; subclasses override this to reload and should stop
        // it themselves.
        if (swipeRefreshLayout != null) {
            swipeRefreshLayout.setRefreshing(false);
        }
    }

    /**
     * Returns this instance; the parent-chain lookup and the FragmentHelper dispatch calls start
     * from it.
     */
    public synchronized BaseDialogFragment getFragment() {
        return this;
    }

    protected void setContainerViewId(int containerViewId) {
        this.containerViewId = containerViewId;
    }

    /**
     * Support disposable work
     */
    protected void addDisposable(Disposable disposable) {
        disposables.add(disposable);
    }

    protected void setCancelableState(boolean cancelable) {
        this.cancelable = cancelable;
        // Updates the saved field and DialogFragment's own flag together so the setting survives
        // recreation.
        setCancelable(cancelable);
    }

    protected void setRestoreOnReturn(boolean restoreOnReturn) {
        this.restoreOnReturn = restoreOnReturn;
    }

    public final boolean isFragmentResumed() {
        return resumed;
    }

    private void setResumed(boolean resumed) {
        this.resumed = resumed;
    }

    /**
     * Add replace fragment method
     */
    public final synchronized boolean addFragment(@IdRes int containerViewId, Fragment fragment) {
        // Adds without a back-stack entry into this fragment's child manager, whereas
        // addFragmentToParent uses the manager of whichever fragment holds the target view.
        return addFragmentInternal(containerViewId, fragment, false);
    }

    public final synchronized boolean addFragmentInternal(@IdRes int containerViewId, Fragment fragment, boolean addToBackStack) {
        // Returns false without doing anything when the activity check fails.
        return isActivityAlive() && getBaseActivity().addFragment(containerViewId, fragment, addToBackStack,
                getChildFragmentManager());
    }

    public final synchronized void replaceFragment(@IdRes int containerViewId, Fragment fragment) {
        replaceFragmentInternal(containerViewId, fragment, false);
    }

    public final synchronized void replaceFragmentInternal(@IdRes int containerViewId, Fragment fragment, boolean addToBackStack) {
        // Does nothing, and reports nothing, when the activity check fails.
        if (isActivityAlive()) {
            getBaseActivity().replaceFragment(containerViewId, fragment, addToBackStack,
                    getChildFragmentManager());
        }
    }

    @ColorInt
    protected int getRefreshColor() {
        return ResourceHelper.getColor(R.color.swipe_refresh);
    }

    @Override
    public void showProgress(String message) {
        // dialogManager is used without a null check here, unlike in showConfirmDialog.
        dialogManager.showProgress(message);
    }

    /**
     * Show snack-bar with built-in view
     *
     * @param message
     */
    public void showSnackbar(String message, boolean showAction) {
        final SnackbarBuilder snackbarBuilder = new SnackbarBuilder()
                .setMessage(message)
                .setBackgroundColor(R.color.snackbar_background)
                .setMessageColor(R.color.snackbar_message);
        // Without an action, the snackbar only shows the message with its colors.
        if (showAction) {
            snackbarBuilder.setActionText(ResourceHelper.getString(R.string.snackbar_action))
                    .setActionColor(R.color.snackbar_action).setActionListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Logger.debug(logTag, "onClick() called with: v = [" + v + "]");
                            // The action passes the original message back to dialogManager so it
                            // can tell which snackbar was tapped.
                            dialogManager.onSnackbarAction(message);
                        }
                    });
        }
        // A breadcrumb with the dialog manager's data is recorded before the snackbar is shown.
        BreadcrumbHelper.leaveBreadcrumb(logTag, message, dialogManager.getBreadcrumbData());
        dialogManager.showSnackbar(snackbarBuilder);
    }

    @Override
    public void showMessageRes(int message) {
        showMessage(ResourceHelper.getString(message));
    }

    protected DialogManager getDialogManager() {
        return FrameApp.getInstance().getDialogManager();
    }

    @Override
    public void showMessage(String message) {
        // Whether the action button appears depends on shouldShowRetryAction, which is a resource
        // flag by default.
        showSnackbar(message, shouldShowRetryAction());
    }

    @Override
    public void showConfirmDialog(int messageResId, int optionsResId, final OnAsyncSetter<Integer> listener) {
        // Before onCreate there is no manager, so the request is dropped without calling the
        // listener.
        if (dialogManager == null) {
            return;
        }
        // The dialog can only be cancelled when no listener is given, so a caller waiting for a
        // choice always gets a positive click; the listener receives the which value.
        dialogManager.showDialog(new AlertDialogBuilder()
                .setMessage(messageResId)
                .setItems(optionsResId)
                .setCancelable(listener == null)
                .setPositiveText(R.string.dialog_positive)
                .setPositiveListener(new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Logger.debug(logTag, "onPositiveClickListener() called with: dialog = ["
                                + dialog + "], which = [" + which + "]");
                        if (listener != null) {
                            listener.setValue(which);
                        }
                    }
                }));
    }

    @Override
    public void dismiss() {
        // Exceptions from dismissing, for example after the fragment manager has gone, are logged
        // instead of being thrown to the caller.
        try {
            super.dismiss();
        } catch (Exception e) {
            Logger.error(logTag, "dismiss: ", e);
        }
    }

    @Override
    public void dismissAllowingStateLoss() {
        try {
            super.dismissAllowingStateLoss();
        } catch (Exception e) {
            Logger.error(logTag, "dismissAllowingStateLoss: ", e);
        }
    }

    @Override
    public int getDefaultState() {
        // 0 is the same value showContent passes to setViewState.
        return 0;
    }

    /**
     * Builds a subclass instance and shows it; setters return the concrete builder type so calls
     * can be chained.
     */
    public static abstract class CoreBuilder<BuilderType extends CoreBuilder<BuilderType, BaseFragmentType>,
            BaseFragmentType extends BaseDialogFragment> {
        private final String logTag = getClass().getSimpleName();
        private int viewId;
        private int containerId;
        /**
         * These defaults match the fragment's own field defaults.
         */
        private boolean cancelable = true;
        private boolean restoreOnReturn;

        /**
         * These arguments save on disk to be safely reuse
         */
        protected Bundle buildArguments(Bundle arguments) {
            // Hook for subclasses to add argument entries; onCreate later reads them through
            // initExtras and the variable holders.
            return arguments;
        }

        public BuilderType setContainerId(int containerId) {
            this.containerId = containerId;
            // Unchecked cast that lets a subclass builder keep its own type through a chain of
            // calls.
            return (BuilderType) this;
        }

        protected abstract Class<BaseFragmentType> getFragmentClass();

        public BaseFragmentType buildFragment() {
            Logger.debug(logTag, "build() called");
            BaseFragmentType fragment = null;
            try {
                // newInstance needs an accessible no-argument constructor; on failure a breadcrumb
                // is recorded and null is returned.
                fragment = getFragmentClass().newInstance();
                Bundle arguments = buildArguments(new Bundle());
                // Written after buildArguments, so it replaces any entry a subclass put in under
                // the same key.
                arguments.putInt("containerViewId", viewId);
                fragment.setArguments(arguments);
                // These are set on the instance directly; they survive recreation because they are
                // among the fragment's saved holders.
                fragment.setCancelableState(cancelable);
                fragment.setContainerViewId(containerId);
                fragment.setRestoreOnReturn(restoreOnReturn);
            } catch (java.lang.InstantiationException e) {
                BreadcrumbHelper.leaveBreadcrumb(logTag, "Builder InstantiationException error", e);
            } catch (IllegalAccessException e) {
                BreadcrumbHelper.leaveBreadcrumb(logTag, "Builder IllegalAccessException error", e);
            }
            return fragment;
        }

        @Nullable
        private FragmentManager findFragmentManager() {
            // Uses the activity that FrameApp's activity provider reports as current, or null when
            // there is none.
            final FragmentActivity currentActivity = FrameApp.getInstance().getActivityProvider().getCurrentActivity();
            return currentActivity != null ? currentActivity.getSupportFragmentManager() : null;
        }

        public BaseFragmentType show() {
            // With no current activity the manager is null, so the fragment is built but not
            // shown.
            return showIn(findFragmentManager());
        }

        public BaseFragmentType showIn(FragmentManager fragmentManager) {
            // All dialogs shown this way share the fixed tag "1".
            return showWithTag(fragmentManager, "1");
        }

        public BaseFragmentType showWithTag(FragmentManager fragmentManager, String tag) {
            Logger.debug(logTag, "show() called with: fragmentManager = [" + fragmentManager + "], tag = [" + tag + "]");
            final BaseFragmentType newFragment = buildFragment();
            try {
                // Showing is skipped when there is no manager or it is destroyed, and errors from
                // show are logged; in both cases the built fragment is still returned, unshown.
                if (fragmentManager != null && !fragmentManager.isDestroyed()) {
                    newFragment.show(fragmentManager, tag);
                }
            } catch (Exception e) {
                Logger.error(logTag, "show: ", e);
            }
            return newFragment;
        }
    }
}

/*
 * Turns requests from anywhere in the app into UI on whichever activity ActivityProvider reports
 * as resumed: plain alerts, dialogs described by AlertDialogBuilder, snackbars described by
 * SnackbarBuilder, progress dialogs, and a send chooser that carries the breadcrumb trail. Every
 * public method first goes through getActivity, which logs a warning and returns null when nothing
 * is resumed, and the method then returns without showing anything. No reference to a shown dialog
 * is kept or returned.
 */
package com.drarerex.frame.provider.manager;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.drarerex.frame.R;
import com.drarerex.frame.provider.builder.AlertDialogBuilder;
import com.drarerex.frame.provider.builder.SnackbarBuilder;
import com.drarerex.frame.provider.helper.BreadcrumbHelper;
import com.drarerex.frame.provider.helper.Logger;
import com.drarerex.frame.provider.helper.ResourceHelper;
import com.google.android.material.snackbar.Snackbar;

import java.util.HashMap;
import java.util.Map;

/**
 * Shows dialogs, snackbars and support requests in the current activity. Each call does nothing but
 * log while no activity is resumed.
 */
public class DialogManager {
    private static final String TAG = "DialogManager";
    /**
     * Shared with FrameApp's lifecycle registration, so each call sees the activity that is
     * resumed at that moment.
     */
    private final ActivityProvider activityProvider;

    public DialogManager(ActivityProvider activityProvider) {
        this.activityProvider = activityProvider;
    }

    public void showAlert(String message) {
        FragmentActivity activity = getActivity();
        if (activity != null) {
            // The button has no listener, so it only dismisses the dialog.
            new AlertDialog.Builder(activity)
                    .setMessage(message)
                    .setPositiveButton(R.string.dialog_positive, null)
                    .show();
        }
    }

    /**
     * A picked item reports its index to the positive listener. A platform dialog shows a list only
     * without a message, so with items the message takes the place of a missing title.
     */
    public void showDialog(AlertDialogBuilder builder) {
        FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }
        // The positive button is always added, with the builder's text id and listener.
        AlertDialog.Builder dialog = new AlertDialog.Builder(activity)
                .setCancelable(builder.isCancelable())
                .setPositiveButton(builder.getPositiveText(), builder.getPositiveListener());
        // Example: items set, title 0 and message M give the title M; when a title is set, the
        // message is dropped whenever items are set.
        int title = builder.getTitle() == 0 && builder.getItems() != 0 ? builder.getMessage() : builder.getTitle();
        if (title != 0) {
            dialog.setTitle(title);
        }
        // Items take precedence: the message is shown only when no items are set.
        if (builder.getItems() != 0) {
            // The listener shared with the button receives the picked index as its which argument,
            // while the button passes BUTTON_POSITIVE.
            dialog.setItems(builder.getItems(), builder.getPositiveListener());
        } else if (builder.getMessage() != 0) {
            dialog.setMessage(builder.getMessage());
        }
        dialog.show();
    }

    public void showSnackbar(SnackbarBuilder builder) {
        FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }
        // android.R.id.content is the activity's content root, from which Snackbar finds its
        // parent; the duration is always the long one.
        Snackbar snackbar = Snackbar.make(activity.findViewById(android.R.id.content), builder.getMessage(),
                Snackbar.LENGTH_LONG).setAction(builder.getActionText(), builder.getActionListener());
        View view = snackbar.getView();
        if (builder.getBackgroundColor() != 0) {
            // Colour ids are resolved against the application context, not the activity's theme.
            view.setBackgroundColor(ResourceHelper.getColor(builder.getBackgroundColor()));
        }
        // The text view is found by the Material library's own id inside the snackbar view.
        if (builder.getMessageColor() != 0) {
            ((TextView) view.findViewById(com.google.android.material.R.id.snackbar_text))
                    .setTextColor(ResourceHelper.getColor(builder.getMessageColor()));
        }
        if (builder.getActionColor() != 0) {
            snackbar.setActionTextColor(ResourceHelper.getColor(builder.getActionColor()));
        }
        snackbar.show();
    }

    @SuppressWarnings("deprecation")
    public void showProgress(String message) {
        FragmentActivity activity = getActivity();
        if (activity != null) {
            ProgressDialog.show(activity, null, message);
        }
    }

    public void onSupportAction() {
        // A null message makes the sent text the trail alone.
        onSnackbarAction(null);
    }

    /**
     * Asks the user to send the message, if any, followed by the breadcrumb trail.
     */
    public void onSnackbarAction(String message) {
        FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }
        // Example: the message "Load failed" gives "Load failed", a newline, then the trail lines;
        // a null or empty message gives the trail alone.
        String text = TextUtils.isEmpty(message) ? BreadcrumbHelper.getTrail() : message + "\n" + BreadcrumbHelper.getTrail();
        // ACTION_SEND with text/plain lets any app that accepts shared text receive it.
        Intent send = new Intent(Intent.ACTION_SEND)
                .setType("text/plain")
                .putExtra(Intent.EXTRA_TEXT, text);
        // The chooser makes the user pick the target app each time, under the title from the
        // library's support_chooser string.
        activity.startActivity(Intent.createChooser(send, activity.getString(R.string.support_chooser)));
    }

    public Map<String, String> getBreadcrumbData() {
        Map<String, String> data = new HashMap<>();
        // Read from the provider directly, so a missing activity is not logged as a warning here.
        FragmentActivity activity = activityProvider.getCurrentActivity();
        // The key is always present; its value is null when no activity is resumed, which HashMap
        // accepts.
        data.put("activity", activity != null ? activity.getClass().getSimpleName() : null);
        return data;
    }

    /**
     * The single way the public methods reach the activity, so every one of them logs the same
     * warning when none is resumed.
     */
    private FragmentActivity getActivity() {
        FragmentActivity activity = activityProvider.getCurrentActivity();
        if (activity == null) {
            Logger.warn(TAG, "no resumed activity");
        }
        return activity;
    }
}

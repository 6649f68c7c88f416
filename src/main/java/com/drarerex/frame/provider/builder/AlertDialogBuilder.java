/*
 * Collects the parts of an alert dialog through chained setters, each returning the same builder,
 * and hands them to DialogManager.showDialog through getters; showDialog decides from the zero or
 * non-zero ids which parts to show.
 */
package com.drarerex.frame.provider.builder;

import android.content.DialogInterface;

import androidx.annotation.ArrayRes;
import androidx.annotation.StringRes;

/**
 * What {@link com.drarerex.frame.provider.manager.DialogManager#showDialog(AlertDialogBuilder)}
 * shows. Texts are resource ids; 0 leaves a part out.
 */
public class AlertDialogBuilder {
    /**
     * Every id starts at 0, which DialogManager reads as absent.
     */
    private int title;
    private int message;
    /**
     * When set, DialogManager shows this list instead of the message, and it uses the message as
     * the title when no title is set.
     */
    private int items;
    private int positiveText;
    /**
     * True by default, so a back press or an outside tap dismisses the dialog unless this is
     * turned off.
     */
    private boolean cancelable = true;
    /**
     * Used both for the positive button and for picks from the list; with a null listener a tap
     * only dismisses the dialog.
     */
    private DialogInterface.OnClickListener positiveListener;

    public AlertDialogBuilder setTitle(@StringRes int title) {
        this.title = title;
        return this;
    }

    public AlertDialogBuilder setMessage(@StringRes int message) {
        this.message = message;
        return this;
    }

    /**
     * @param items options that the positive listener receives by index when one is picked
     */
    public AlertDialogBuilder setItems(@ArrayRes int items) {
        this.items = items;
        return this;
    }

    public AlertDialogBuilder setPositiveText(@StringRes int positiveText) {
        this.positiveText = positiveText;
        return this;
    }

    public AlertDialogBuilder setCancelable(boolean cancelable) {
        this.cancelable = cancelable;
        return this;
    }

    public AlertDialogBuilder setPositiveListener(DialogInterface.OnClickListener positiveListener) {
        this.positiveListener = positiveListener;
        return this;
    }

    public int getTitle() {
        return title;
    }

    public int getMessage() {
        return message;
    }

    public int getItems() {
        return items;
    }

    public int getPositiveText() {
        return positiveText;
    }

    public boolean isCancelable() {
        return cancelable;
    }

    public DialogInterface.OnClickListener getPositiveListener() {
        return positiveListener;
    }
}

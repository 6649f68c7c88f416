/*
 * Holds a snackbar's text, colours and optional action through chained setters and hands them to
 * DialogManager.showSnackbar, which treats a colour of 0 as unset and resolves every other colour
 * id through ResourceHelper.
 */
package com.drarerex.frame.provider.builder;

import android.view.View;

import androidx.annotation.ColorRes;

/**
 * What {@link com.drarerex.frame.provider.manager.DialogManager#showSnackbar(SnackbarBuilder)}
 * shows. Colours are resource ids; 0 keeps the snackbar's own colour.
 */
public class SnackbarBuilder {
    /**
     * Passed unchanged to Snackbar.make, which DialogManager always calls with the long duration.
     */
    private String message;
    /**
     * Applied to the snackbar's text view, which DialogManager finds by the Material library's
     * text id.
     */
    private int messageColor;
    /**
     * Replaces the background colour of the whole snackbar view.
     */
    private int backgroundColor;
    private String actionText;
    /**
     * Set on the snackbar whenever it is non-zero, but it is seen only when the action shows.
     */
    private int actionColor;
    /**
     * Passed to Snackbar.setAction together with the action text.
     */
    private View.OnClickListener actionListener;

    public SnackbarBuilder setMessage(String message) {
        this.message = message;
        return this;
    }

    public SnackbarBuilder setMessageColor(@ColorRes int messageColor) {
        this.messageColor = messageColor;
        return this;
    }

    public SnackbarBuilder setBackgroundColor(@ColorRes int backgroundColor) {
        this.backgroundColor = backgroundColor;
        return this;
    }

    /**
     * The action shows only when both its text and its listener are set.
     */
    public SnackbarBuilder setActionText(String actionText) {
        this.actionText = actionText;
        return this;
    }

    public SnackbarBuilder setActionColor(@ColorRes int actionColor) {
        this.actionColor = actionColor;
        return this;
    }

    public SnackbarBuilder setActionListener(View.OnClickListener actionListener) {
        this.actionListener = actionListener;
        return this;
    }

    public String getMessage() {
        return message;
    }

    public int getMessageColor() {
        return messageColor;
    }

    public int getBackgroundColor() {
        return backgroundColor;
    }

    public String getActionText() {
        return actionText;
    }

    public int getActionColor() {
        return actionColor;
    }

    public View.OnClickListener getActionListener() {
        return actionListener;
    }
}

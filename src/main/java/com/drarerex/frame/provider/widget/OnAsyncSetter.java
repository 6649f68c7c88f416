/*
 * One-method callback through which a restored value or a dialog's answer is delivered later.
 */
package com.drarerex.frame.provider.widget;

/**
 * Receives a value that is known only later: a restored state variable or a dialog's answer.
 */
public interface OnAsyncSetter<T> {
    void setValue(T value);
}

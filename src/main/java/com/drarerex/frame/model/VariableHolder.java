/*
 * Pairs a value to save with the callback that takes it back: BaseActivity.saveVariables reads
 * getValue and restoreVariables calls the setter, and both match holders by their index in the
 * list.
 */
package com.drarerex.frame.model;

import com.drarerex.frame.provider.widget.OnAsyncSetter;

/**
 * A state variable's current value, and the setter that writes a restored value back.
 */
public class VariableHolder {
    private final Object value;
    private final OnAsyncSetter<Object> setter;

    public VariableHolder(Object value, OnAsyncSetter<Object> setter) {
        this.value = value;
        this.setter = setter;
    }

    public Object getValue() {
        return value;
    }

    public OnAsyncSetter<Object> getSetter() {
        return setter;
    }
}

package com.mad.tihh.mixtapes.common;

/**
 * One argument for ReflectionUtils.invokeMethod: its value and the parameter type the method
 * declares (needed when the value is null).
 */
public class ReflectionParam {

    final Object value;
    final Class<?> type;

    public ReflectionParam(Object value, Class<?> type) {
        this.value = value;
        this.type = type;
    }
}

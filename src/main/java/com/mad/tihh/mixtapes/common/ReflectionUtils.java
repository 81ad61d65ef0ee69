package com.mad.tihh.mixtapes.common;

import java.lang.reflect.Method;

public final class ReflectionUtils {

    /**
     * Calls the method of that name and parameter types on target, also when it is hidden or not
     * public. Returns its result, or null when target is null or the call fails.
     */
    public static Object invokeMethod(Object target, String methodName, ReflectionParam... params) {
        if (target == null) {
            return null;
        }
        Class<?>[] types = new Class<?>[params.length];
        Object[] values = new Object[params.length];
        for (int i = 0; i < params.length; i++) {
            types[i] = params[i].type;
            values[i] = params[i].value;
        }
        for (Class<?> c = target.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Method method = c.getDeclaredMethod(methodName, types);
                method.setAccessible(true);
                return method.invoke(target, values);
            } catch (NoSuchMethodException e) {
            } catch (Exception e) {
                return null;
            }
        }
        return null;
    }
}

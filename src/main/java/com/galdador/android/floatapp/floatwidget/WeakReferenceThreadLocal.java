/*
 * Caches one value per thread without keeping it alive. The thread holds only a WeakReference, so
 * callers must hold the returned value themselves if they want it reused.
 */
package com.galdador.android.floatapp.floatwidget;

import java.lang.ref.WeakReference;

/**
 * One value per thread, held weakly: once the collector has dropped it, or before any was set,
 * get() asks initialValue() again.
 */
abstract class WeakReferenceThreadLocal<T> {
    private final ThreadLocal<WeakReference<T>> mThreadLocal = new ThreadLocal<WeakReference<T>>();

    protected abstract T initialValue();

    public void set(T t) {
        mThreadLocal.set(new WeakReference<T>(t));
    }

    public T get() {
        WeakReference<T> reference = mThreadLocal.get();
        T value = reference == null ? null : reference.get();
        if (value == null) {
            // If initialValue returns null, this branch runs again on every get.
            value = initialValue();
            set(value);
        }
        return value;
    }
}

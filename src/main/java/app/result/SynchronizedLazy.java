/*
 * Computes a value on first access and caches it, using a shared sentinel to mark the
 * uninitialized state.
 */
package app.result;

import androidx.lifecycle.y_2;

import app.internal.Checks;

import java.io.Serializable;

public final class SynchronizedLazy implements Serializable {
    /**
     * The volatile field lets the fast path read a published value without taking the lock.
     */
    public volatile Object value;
    public y_2 initializer;
    public final Object lock;

    public SynchronizedLazy(y_2 initializer) {
        this.initializer = initializer;
        this.value = UninitializedValue.INSTANCE;
        // The object locks on itself, so outside code that synchronizes on this instance competes
        // for the same lock.
        this.lock = this;
    }

    public final Object getValue() {
        Object result;
        Object current = this.value;
        UninitializedValue uninitialized = UninitializedValue.INSTANCE;
        if (current != uninitialized) {
            return current;
        }
        // double-checked so the initializer runs only once
        synchronized (this.lock) {
            result = this.value;
            if (result == uninitialized) {
                y_2 init = this.initializer;
                if (init == null) {
                    NullPointerException nullPointerException = new NullPointerException();
                    Checks.trimStackTrace(nullPointerException);
                    throw nullPointerException;
                }
                // If the initializer throws, value keeps the sentinel and the initializer is kept,
                // so a later call tries again.
                result = init.b();
                this.value = result;
                // The initializer is dropped after success, so whatever it references is no longer
                // held.
                this.initializer = null;
            }
        }
        return result;
    }

    public final String toString() {
        // toString only checks for the sentinel and never starts the initialization.
        return this.value != UninitializedValue.INSTANCE ? String.valueOf(getValue()) : "Lazy value not initialized yet.";
    }
}

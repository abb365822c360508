/*
 * Context with no elements, used as a shared singleton. fold returns the initial value unchanged,
 * get always returns null, and minusKey returns the same instance. Other code tests for it by
 * identity, as plus and ContextFolder do with ==.
 */
package app.coroutines.context;

import app.function.BinaryOperation;
import app.internal.Checks;

import java.io.Serializable;

public final class EmptyContext implements CoroutineContext, Serializable {
    public static final EmptyContext INSTANCE = new EmptyContext();

    @Override
    public final <R> R fold(R initial, BinaryOperation operation) {
        return initial;
    }

    @Override
    public final Element get(Key key) {
        Checks.checkParameterNotNull(key, "key");
        return null;
    }

    public final int hashCode() {
        return 0;
    }

    @Override
    public final CoroutineContext minusKey(Key key) {
        Checks.checkParameterNotNull(key, "key");
        return this;
    }

    public final String toString() {
        return "EmptyCoroutineContext";
    }
}

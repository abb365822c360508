/*
 * Base for a context holding exactly one element under one key. Lookups and removals compare the
 * key, and plus merges another context into this one through ContextFolder.CONTEXTS.
 */
package app.coroutines.context;

import app.function.BinaryOperation;
import app.internal.Checks;

public abstract class AbstractContextElement implements Element {
    private final Key key;

    public AbstractContextElement(Key key) {
        this.key = key;
    }

    @Override
    public <R> R fold(R initial, BinaryOperation operation) {
        Checks.checkParameterNotNull(operation, "operation");
        // A single element folds by applying the operation once, to the initial value and this
        // element.
        return (R) operation.apply(initial, this);
    }

    @Override
    public <E extends Element> E get(Key key) {
        Checks.checkParameterNotNull(key, "key");
        if (Checks.areEqual(getKey(), key)) {
            return (E) this;
        }
        return null;
    }

    @Override
    public Key getKey() {
        return this.key;
    }

    @Override
    public CoroutineContext minusKey(Key key) {
        Checks.checkParameterNotNull(key, "key");
        if (Checks.areEqual(getKey(), key)) {
            // Removing this element's own key leaves nothing, so the shared EmptyContext is
            // returned.
            return EmptyContext.INSTANCE;
        }
        return this;
    }

    public CoroutineContext plus(CoroutineContext context) {
        Checks.checkParameterNotNull(context, "context");
        if (context == EmptyContext.INSTANCE) {
            return this;
        }
        // Each element of context is folded into this one, so an element with the same key
        // replaces this one.
        return (CoroutineContext) context.<Object>fold(this, ContextFolder.CONTEXTS);
    }
}

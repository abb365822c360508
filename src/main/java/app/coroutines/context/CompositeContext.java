/*
 * Context of two or more elements: a left context and the element added after it. Folds visit the
 * left part first, then the element; lookups try the element first.
 */
package app.coroutines.context;

import app.function.BinaryOperation;
import app.internal.Checks;

public final class CompositeContext implements CoroutineContext {
    public final CoroutineContext left;
    public final Element element;

    public CompositeContext(CoroutineContext left, Element element) {
        this.left = left;
        this.element = element;
    }

    @Override
    public <R> R fold(R initial, BinaryOperation operation) {
        Checks.checkParameterNotNull(operation, "operation");
        return (R) operation.apply(left.fold(initial, operation), element);
    }

    @Override
    public <E extends Element> E get(Key key) {
        Checks.checkParameterNotNull(key, "key");
        E found = element.get(key);
        return found != null ? found : left.get(key);
    }

    @Override
    public CoroutineContext minusKey(Key key) {
        Checks.checkParameterNotNull(key, "key");
        if (element.get(key) != null) {
            return left;
        }
        CoroutineContext newLeft = left.minusKey(key);
        if (newLeft == left) {
            return this;
        }
        if (newLeft == EmptyContext.INSTANCE) {
            return element;
        }
        return new CompositeContext(newLeft, element);
    }

    public String toString() {
        return "[" + fold("", ContextFolder.NAMES) + "]";
    }
}

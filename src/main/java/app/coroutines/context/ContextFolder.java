/*
 * Provides two fold operations for contexts, selected by kind. NAMES joins the elements' text with
 * commas. CONTEXTS adds one element to an accumulated context, replacing any element with the same
 * key and keeping a ContextElement at the outer end.
 */
package app.coroutines.context;

import app.function.BinaryOperation;
import app.internal.Checks;
import app.internal.LambdaBase;

public final class ContextFolder extends LambdaBase implements BinaryOperation {
    public static final ContextFolder NAMES;
    public static final ContextFolder CONTEXTS;
    public final int kind;

    static {
        NAMES = new ContextFolder(0);
        CONTEXTS = new ContextFolder(1);
    }

    public ContextFolder(int kind) {
        this.kind = kind;
    }

    @Override
    public final Object apply(Object acc, Object next) {
        switch (this.kind) {
            case 0:
                String str = (String) acc;
                Element item = (Element) next;
                Checks.checkParameterNotNull(str, "acc");
                // Only the first element is added without a separator: "" with A gives "A", and
                // "A" with B gives "A, B".
                if (str.length() != 0) {
                    return str + ", " + item;
                }
                return item.toString();
            default:
                CoroutineContext coroutineContext = (CoroutineContext) acc;
                Element added = (Element) next;
                Checks.checkParameterNotNull(coroutineContext, "acc");
                // The accumulated context is stripped of the new element's key first, so the newly
                // added element always replaces an older one with the same key.
                CoroutineContext remaining = coroutineContext.minusKey(added.getKey());
                if (remaining == EmptyContext.INSTANCE) {
                    return added;
                }
                // a ContextElement entry is always moved to the outermost position
                ContextElementKey elementKey = ContextElementKey.INSTANCE;
                ContextElement contextElement = (ContextElement) remaining.get(elementKey);
                if (contextElement == null) {
                    return new CompositeContext(remaining, added);
                }
                // Example: with accumulated (X, CE) and added Y, inner is X and the result is
                // ((X, Y), CE), so CE stays outermost.
                CoroutineContext inner = remaining.minusKey(elementKey);
                if (inner == EmptyContext.INSTANCE) {
                    // If the ContextElement was the only thing left, the result is just the new
                    // element paired with it.
                    return new CompositeContext(added, contextElement);
                }
                return new CompositeContext(new CompositeContext(inner, added), contextElement);
        }
    }
}

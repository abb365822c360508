/*
 * Key of the ContextElement, which ContextFolder keeps at the outer end of a context.
 */
package app.coroutines.context;

public final class ContextElementKey implements Key {
    public static final ContextElementKey INSTANCE = new ContextElementKey();
}

/*
 * A context holding one element under its own key.
 */
package app.coroutines.context;

public interface Element extends CoroutineContext {
    Key getKey();
}

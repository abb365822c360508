/*
 * Identifies an Element's slot in a CoroutineContext.
 */
package app.coroutines.context;

public interface Key {
}

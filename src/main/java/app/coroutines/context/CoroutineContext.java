/*
 * Key-indexed element set supporting folds, lookups and removal by key.
 */
package app.coroutines.context;

import app.function.BinaryOperation;

public interface CoroutineContext {
    <R> R fold(R initial, BinaryOperation operation);

    <E extends Element> E get(Key key);

    CoroutineContext minusKey(Key key);
}

/*
 * Function of two arguments, as folds use it.
 */
package app.function;

public interface BinaryOperation {
    Object apply(Object acc, Object next);
}

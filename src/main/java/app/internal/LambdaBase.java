/*
 * Base of the function objects.
 */
package app.internal;

public abstract class LambdaBase {
}

/*
 * Sentinel held by SynchronizedLazy until its value is computed.
 */
package app.result;

public final class UninitializedValue {
    public static final UninitializedValue INSTANCE = new UninitializedValue();
}

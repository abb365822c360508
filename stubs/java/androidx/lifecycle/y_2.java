/*
 * Stand-in for an androidx.lifecycle internal that no registry here serves: an initializer that
 * callers hand in, whose b computes the value.
 */
package androidx.lifecycle;

public interface y_2 {
    Object b();
}

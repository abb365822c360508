/*
 * Stand-in for an androidx.lifecycle internal that no registry here serves: lifecycle events.
 */
package androidx.lifecycle;

public enum j_2 {
    ON_PAUSE,
    ON_STOP
}

/*
 * Wraps a Throwable as a value that compares and hashes by the exception it holds.
 */
package app.result;

import app.internal.Checks;

import java.io.Serializable;

public final class Failure implements Serializable {
    public final Throwable exception;

    public Failure(Throwable exception) {
        this.exception = exception;
    }

    public final boolean equals(Object obj) {
        return (obj instanceof Failure) && Checks.areEqual(this.exception, ((Failure) obj).exception);
    }

    public final int hashCode() {
        // The hash is taken directly from the exception, so a Failure built with a null exception
        // throws here.
        return this.exception.hashCode();
    }

    public final String toString() {
        return "Failure(" + this.exception + ')';
    }
}

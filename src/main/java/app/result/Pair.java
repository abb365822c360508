/*
 * Immutable two-value holder with value equality, so it can serve as a map key and as the input to
 * MapUtils.toMap.
 */
package app.result;

import app.internal.Checks;

import java.io.Serializable;

public final class Pair implements Serializable {
    public final Object first;
    public final Object second;

    public Pair(Object first, Object second) {
        this.first = first;
        this.second = second;
    }

    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof Pair)) {
            return false;
        }
        Pair pair = (Pair) obj;
        return Checks.areEqual(this.first, pair.first) && Checks.areEqual(this.second, pair.second);
    }

    public final int hashCode() {
        // The hash is 31 * hash(first) + hash(second), with null counted as 0; hashes 2 and 3 give
        // 65.
        return (first == null ? 0 : first.hashCode()) * 31 + (second == null ? 0 : second.hashCode());
    }

    public final String toString() {
        // Prints as a parenthesized, comma-separated pair, so ("a", 1) prints as (a, 1).
        return "(" + this.first + ", " + this.second + ')';
    }
}

/*
 * Builds maps from lists of Pair, choosing the map form by list size and sizing hash maps with
 * expandCapacity.
 */
package app.collections;

import app.base.MapsBase;
import app.internal.Checks;
import app.result.Pair;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public abstract class MapUtils extends MapsBase {
    /**
     * Returns a capacity for expectedSize entries under a 0.75 load factor; for example 10 gives
     * (int)(13.33 + 1) = 14. Sizes below 3 only add one, negative input comes back unchanged, and
     * 2^30 or more gives Integer.MAX_VALUE.
     */
    public static int expandCapacity(int expectedSize) {
        if (expectedSize >= 0) {
            if (expectedSize < 3) {
                expectedSize++;
            } else if (expectedSize < 1073741824) {
                expectedSize = (int) ((expectedSize / 0.75f) + 1.0f);
            } else {
                return Integer.MAX_VALUE;
            }
        }
        return expectedSize;
    }

    public static Map toMap(ArrayList pairs) {
        int size = pairs.size();
        if (size != 0) {
            if (size != 1) {
                // A LinkedHashMap keeps the order of the pairs, and when two pairs share a first
                // value the later pair's value wins.
                LinkedHashMap map = new LinkedHashMap(expandCapacity(pairs.size()));
                Iterator iterator = pairs.iterator();
                while (iterator.hasNext()) {
                    Pair pair = (Pair) iterator.next();
                    map.put(pair.first, pair.second);
                }
                return map;
            }
            Pair single = (Pair) pairs.get(0);
            Checks.checkParameterNotNull(single, "pair");
            // A single pair gives an immutable singleton map and an empty list gives the shared
            // EMPTY map, so neither of these results accepts puts.
            Map singletonMap = Collections.singletonMap(single.first, single.second);
            Checks.checkExpressionNotNull(singletonMap, "singletonMap(pair.first, pair.second)");
            return singletonMap;
        }
        return EmptyMaps.EMPTY;
    }
}

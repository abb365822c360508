/*
 * Unit tests of the small library classes. They cover MapUtils choosing a map form by list size
 * and growing capacity by range, and coroutine contexts adding, replacing and removing elements by
 * key. They also cover value equality and printing of Pair and Failure, and SynchronizedLazy
 * computing once but retrying after a throw. Each test builds its inputs directly and checks
 * results through equality, identity or toString.
 */
package app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;

import app.collections.EmptyMaps;
import app.collections.MapUtils;
import app.coroutines.context.AbstractContextElement;
import app.coroutines.context.ContextElement;
import app.coroutines.context.ContextElementKey;
import app.coroutines.context.CoroutineContext;
import app.coroutines.context.EmptyContext;
import app.coroutines.context.Key;
import app.result.Failure;
import app.result.Pair;
import app.result.SynchronizedLazy;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class LibraryTest {
    @Test
    public void toMapChoosesTheFormBySize() {
        // An empty list is expected to return the shared EmptyMaps.EMPTY object itself, not just
        // an equal map. A one-pair list gives a map that rejects put. A null element makes toMap
        // throw NullPointerException.
        assertSame(EmptyMaps.EMPTY, MapUtils.toMap(new ArrayList()));
        Map single = MapUtils.toMap(new ArrayList(List.of(new Pair("a", 1))));
        assertEquals(Map.of("a", 1), single);
        assertThrows(UnsupportedOperationException.class, () -> single.put("b", 2));
        assertThrows(NullPointerException.class, () -> MapUtils.toMap(new ArrayList(Collections.singletonList(null))));

        // With a duplicate key, the later value for b is expected to win (3), while b keeps its
        // first-seen place ahead of a in the printed order.
        Map several = MapUtils.toMap(new ArrayList(List.of(new Pair("b", 1), new Pair("a", 2), new Pair("b", 3))));
        assertEquals("{b=3, a=2}", several.toString());
    }

    @Test
    public void expandCapacityCoversEachRange() {
        // Expected results across the ranges: a negative size comes back unchanged, 2 becomes 3,
        // 10 becomes 14, and 1 << 30 saturates at Integer.MAX_VALUE.
        assertEquals(-1, MapUtils.expandCapacity(-1));
        assertEquals(3, MapUtils.expandCapacity(2));
        assertEquals(14, MapUtils.expandCapacity(10));
        assertEquals(Integer.MAX_VALUE, MapUtils.expandCapacity(1 << 30));
    }

    /**
     * Two distinct anonymous keys that override nothing, so only identity tells them apart.
     */
    static final Key A = new Key() {
    };
    static final Key B = new Key() {
    };

    static class Named extends AbstractContextElement {
        final String name;

        Named(Key key, String name) {
            super(key);
            this.name = name;
        }

        public String toString() {
            return name;
        }
    }

    /**
     * Outer prints as CE, so the tests can see where an element under ContextElementKey ends up in
     * the printed order.
     */
    static class Outer extends Named implements ContextElement {
        Outer() {
            super(ContextElementKey.INSTANCE, "CE");
        }
    }

    @Test
    public void contextsAddReplaceAndRemoveByKey() {
        Named a = new Named(A, "a");
        Named b = new Named(B, "b");
        CoroutineContext ab = a.plus(b);
        assertEquals("[a, b]", ab.toString());
        assertSame(b, ab.get(B));
        // Adding a2 under key A is expected to replace a, and the replacement prints after b
        // rather than in the old slot of a.
        assertEquals("[b, a2]", a.plus(b.plus(new Named(A, "a2"))).toString());

        Outer outer = new Outer();
        // Whatever is added to outer, CE is expected to print last.
        assertEquals("[a, CE]", outer.plus(a).toString());
        assertEquals("[b, a, CE]", outer.plus(b.plus(a)).toString());

        // ab is a composite with a on the left and b as its element, so minusKey(B) returns the
        // left part, a, itself. Removing A too is expected to give the EmptyContext singleton.
        assertSame(a, ab.minusKey(B));
        assertSame(EmptyContext.INSTANCE, ab.minusKey(B).minusKey(A));
        assertNull(ab.minusKey(A).get(A));
    }

    @Test
    public void pairAndFailureCompareByValue() {
        // Pairs are expected to compare by both components, a null second component included, and
        // to print as a parenthesised tuple.
        assertEquals(new Pair("a", null), new Pair("a", null));
        assertNotEquals(new Pair("a", 1), new Pair("a", 2));
        assertEquals(65, new Pair(2, 3).hashCode());
        assertEquals("(a, 1)", new Pair("a", 1).toString());

        IllegalStateException e = new IllegalStateException("x");
        // Failures are expected to be equal only when they wrap the same exception object; a
        // second exception with the same type and message does not match. The hash is expected to
        // be the wrapped exception's own hash.
        assertEquals(new Failure(e), new Failure(e));
        assertNotEquals(new Failure(e), new Failure(new IllegalStateException("x")));
        assertEquals(e.hashCode(), new Failure(e).hashCode());
        assertEquals("Failure(java.lang.IllegalStateException: x)", new Failure(e).toString());
    }

    @Test
    public void lazyComputesOnceAndRetriesAfterAThrow() {
        int[] calls = {0};
        // The first call throws, and later calls return v followed by the call count, so the
        // assertions can tell a retry from a cached value.
        SynchronizedLazy lazy = new SynchronizedLazy(() -> {
            if (++calls[0] == 1) {
                throw new IllegalStateException("first");
            }
            return "v" + calls[0];
        });
        assertEquals("Lazy value not initialized yet.", lazy.toString());
        // The throw is expected to leave the value uncomputed. The next getValue computes v2, and
        // later getValue and toString calls reuse it, so the supplier runs exactly twice.
        assertThrows(IllegalStateException.class, lazy::getValue);
        assertEquals("v2", lazy.getValue());
        assertEquals("v2", lazy.getValue());
        assertEquals("v2", lazy.toString());
        assertEquals(2, calls[0]);
    }
}

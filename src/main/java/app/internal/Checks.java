/*
 * Null and equality checks shared by the library classes. A failed check throws a
 * NullPointerException naming the parameter or expression, with Checks' own frames dropped from
 * its stack trace.
 */
package app.internal;

import java.util.Arrays;

public final class Checks {
    public static void checkParameterNotNull(Object value, String name) {
        if (value == null) {
            throw trimStackTrace(new NullPointerException("Parameter specified as non-null is null: " + name));
        }
    }

    public static void checkExpressionNotNull(Object value, String expression) {
        if (value == null) {
            throw trimStackTrace(new NullPointerException(expression + " must not be null"));
        }
    }

    public static boolean areEqual(Object first, Object second) {
        return first == null ? second == null : first.equals(second);
    }

    public static <T extends Throwable> T trimStackTrace(T throwable) {
        StackTraceElement[] trace = throwable.getStackTrace();
        int top = 0;
        while (top < trace.length && Checks.class.getName().equals(trace[top].getClassName())) {
            top++;
        }
        throwable.setStackTrace(Arrays.copyOfRange(trace, top, trace.length));
        return throwable;
    }
}

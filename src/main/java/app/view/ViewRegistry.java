/*
 * Views known to the app, held weakly.
 */
package app.view;

import java.util.WeakHashMap;

public final class ViewRegistry {
    public static final WeakHashMap viewMap = new WeakHashMap();
}

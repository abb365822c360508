/*
 * Scrolls a list by a distance in pixels.
 */
package app.autoscroll;

import android.widget.AbsListView;

public final class ListScroll {
    public static void scrollBy(AbsListView list, int dy) {
        list.scrollListBy(dy);
    }
}

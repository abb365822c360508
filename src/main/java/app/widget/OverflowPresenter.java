/*
 * Shows a menu bar's overflow items as a popup menu.
 */
package app.widget;

import android.widget.PopupMenu;

public class OverflowPresenter {
    public final PopupMenu overflowMenu;

    public OverflowPresenter(PopupMenu overflowMenu) {
        this.overflowMenu = overflowMenu;
    }

    public void showOverflow() {
        overflowMenu.show();
    }
}

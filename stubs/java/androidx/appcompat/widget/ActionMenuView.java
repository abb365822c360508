/*
 * Stand-in for androidx.appcompat's ActionMenuView, which no registry here serves: only its
 * overflow presenter t.
 */
package androidx.appcompat.widget;

import app.widget.OverflowPresenter;

public class ActionMenuView {
    public OverflowPresenter t;
}

/*
 * State of one auto-scroll of a list, advanced a frame at a time by DispatchRunnable's default
 * kind: target gets the touch cancel, scrollTarget is the list that scrolls.
 */
package app.autoscroll;

import android.view.View;
import android.widget.AbsListView;

public class AutoScroller {
    public boolean animating;
    public boolean needsReset;
    public boolean needsCancel;
    public final RampScroller scroller = new RampScroller();
    public final View target;
    public final AbsListView scrollTarget;

    public AutoScroller(View target, AbsListView scrollTarget) {
        this.target = target;
        this.scrollTarget = scrollTarget;
    }

    /**
     * True while the list can still scroll in the direction of the scroller's velocity.
     */
    public boolean shouldAnimate() {
        int direction = (int) Math.signum(scroller.velocity);
        return direction != 0 && scrollTarget.canScrollList(direction);
    }
}

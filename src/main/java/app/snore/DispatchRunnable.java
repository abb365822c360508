/*
 * Runs one deferred action on a target object, chosen by kind and usually posted to a handler or
 * view. Case 0 reverts the detection status that DetectListener shows. Cases 1 to 5 act on host,
 * lifecycle, drawable-state and toolbar objects. The default case is an auto-scroll tick that
 * reposts itself once per animation frame while scrolling continues. Each kind expects a target of
 * one matching type, so a mismatched pair fails with a ClassCastException inside run().
 */
package app.snore;

import android.os.Handler;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AnimationUtils;

import androidx.activity.h_2;
import androidx.appcompat.widget.ActionMenuView;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.o_2;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.r_2;
import androidx.lifecycle.v_2;

import app.autoscroll.AutoScroller;
import app.autoscroll.ListScroll;
import app.autoscroll.RampScroller;
import app.base.Holder;
import app.host.HostActivity;
import app.view.AnimationPosting;
import app.widget.DrawableStateView;
import app.widget.OverflowPresenter;

public final class DispatchRunnable implements Runnable {
    // selects which deferred action run() performs on the target
    public final int kind;
    public final Object target;

    public DispatchRunnable(int kind, Object obj) {
        this.kind = kind;
        this.target = obj;
    }

    @Override
    public final void run() {
        Object obj = this.target;
        switch (kind) {
            case 0:
                // Message 1 carrying FALSE resets the status display, ending the highlight that
                // onCryDetect started five seconds earlier.
                Handler handler = ((DetectListener) obj).activity.statusView;
                handler.sendMessage(handler.obtainMessage(1, Boolean.FALSE));
                return;
            case 1:
                try {
                    h_2.d((HostActivity) obj);
                    return;
                } catch (IllegalStateException e) {
                    if (!TextUtils.equals(e.getMessage(), "Can not perform this action after onSaveInstanceState")) {
                        throw e;
                    }
                    return;
                }
            case 2:
                ((o_2) obj).e(true);
                return;
            case 3:
                v_2 owner = (v_2) obj;
                r_2 registry = owner.f;
                // ON_PAUSE is dispatched only when owner.b is zero, and owner.c records that it
                // happened so the ON_STOP check below can depend on it.
                if (owner.b == 0) {
                    owner.c = true;
                    registry.d(Lifecycle.Event.ON_PAUSE);
                }
                // ON_STOP also needs owner.a to be zero, so it can never be dispatched before
                // ON_PAUSE has set owner.c.
                if (owner.a == 0 && owner.c) {
                    registry.d(Lifecycle.Event.ON_STOP);
                    owner.d = true;
                    return;
                }
                return;
            case 4:
                DrawableStateView stateView = (DrawableStateView) obj;
                // The pending reference is cleared before the refresh, so the view no longer sees
                // this task as queued once it has run.
                stateView.pendingStateTask = null;
                stateView.drawableStateChanged();
                return;
            case 5:
                ActionMenuView actionMenuView = ((Toolbar) obj).a;
                if (actionMenuView != null) {
                    OverflowPresenter presenter = actionMenuView.t;
                    if (presenter != null) {
                        presenter.showOverflow();
                        return;
                    }
                    return;
                }
                return;
            case 6:
                Object held = ((Holder) obj).value;
                return;
            default:
                // One animation frame of auto-scroll. It runs only while animating is true and
                // stops once the ramp-down has ended or shouldAnimate() returns false.
                AutoScroller autoScroller = (AutoScroller) obj;
                if (autoScroller.animating) {
                    RampScroller rampScroller = autoScroller.scroller;
                    // A reset restarts the ramp at the current time. A stopTime of -1 means no
                    // stop is scheduled, so the check below cannot end the animation yet.
                    if (autoScroller.needsReset) {
                        autoScroller.needsReset = false;
                        long currentAnimationTimeMillis = AnimationUtils.currentAnimationTimeMillis();
                        rampScroller.startTime = currentAnimationTimeMillis;
                        rampScroller.stopTime = -1L;
                        rampScroller.lastTickTime = currentAnimationTimeMillis;
                        rampScroller.stopValue = 0.5f;
                    }
                    if (rampScroller.stopTime > 0 && AnimationUtils.currentAnimationTimeMillis() > rampScroller.stopTime + rampScroller.rampDownDuration) {
                        autoScroller.animating = false;
                        return;
                    }
                    if (!autoScroller.shouldAnimate()) {
                        autoScroller.animating = false;
                        return;
                    }
                    View view = autoScroller.target;
                    // A single ACTION_CANCEL event is sent to the target view once, so
                    // it drops any touch gesture in progress before scrolling starts.
                    if (autoScroller.needsCancel) {
                        autoScroller.needsCancel = false;
                        long uptimeMillis = SystemClock.uptimeMillis();
                        MotionEvent cancelEvent = MotionEvent.obtain(uptimeMillis, uptimeMillis, MotionEvent.ACTION_CANCEL, 0.0f, 0.0f, 0);
                        view.onTouchEvent(cancelEvent);
                        cancelEvent.recycle();
                    }
                    // A lastTickTime of zero means the ramp was never started, which is the error
                    // thrown below.
                    if (rampScroller.lastTickTime != 0) {
                        long now = AnimationUtils.currentAnimationTimeMillis();
                        float value = rampScroller.valueAt(now);
                        // The step is elapsed * 4v(1 - v) * velocity. For example, 16 ms at v =
                        // 0.5 with velocity 2 gives 16 * 1.0 * 2 = 32, and v = 0 or v = 1 gives 0.
                        long elapsed = now - rampScroller.lastTickTime;
                        rampScroller.lastTickTime = now;
                        // the ramp value is eased before it scales the scroll distance
                        ListScroll.scrollBy(autoScroller.scrollTarget, (int) (elapsed * (value * 4.0f + -4.0f * value * value) * rampScroller.velocity));
                        // Reposting itself keeps this tick running on each frame until one of the
                        // checks above clears animating.
                        AnimationPosting.postOnAnimation(view, this);
                        return;
                    }
                    throw new RuntimeException("Cannot compute scroll delta before calling start()");
                }
                return;
        }
    }

    /**
     * The second argument is ignored and kind is always 6.
     */
    public DispatchRunnable(Holder holder, int ignoredKind) {
        this.kind = 6;
        this.target = holder;
    }
}

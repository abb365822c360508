/*
 * Shows or hides the activity's animated container when voice activity starts or ends. The
 * container's visibility and its scale animators always change together: hiding sets the container
 * to GONE (8) and cancels every animator, and showing sets it to VISIBLE (0) and starts them all.
 * The scaleAnimators array is read from the activity each time the task runs.
 */
package app.snore;

import android.animation.ObjectAnimator;
import android.view.View;

public final class AnimatorToggleTask implements Runnable {
    // 0 hides the container and stops its animators, any other value shows it and starts them
    public final int kind;
    public final DetectListener owner;

    public AnimatorToggleTask(DetectListener owner, int kind) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                this.owner.activity.container.setVisibility(View.GONE);
                for (ObjectAnimator animator : this.owner.activity.scaleAnimators) {
                    animator.cancel();
                }
                break;
            default:
                this.owner.activity.container.setVisibility(View.VISIBLE);
                for (ObjectAnimator animator : this.owner.activity.scaleAnimators) {
                    animator.start();
                }
                break;
        }
    }
}

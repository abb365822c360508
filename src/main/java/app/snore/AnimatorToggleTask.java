/*
 * Shows or hides the activity's animated container when voice activity starts or ends. The
 * container's visibility and its scale animators always change together: hiding sets the container
 * to GONE (8) and cancels every animator, and showing sets it to VISIBLE (0) and starts them all.
 * The scaleAnimators array is read from the activity each time the task runs.
 */
package app.snore;

import android.animation.ObjectAnimator;

import com.melleLin.snoredetect.MainActivity;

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
                MainActivity activity = this.owner.activity;
                activity.container.setVisibility(8);
                ObjectAnimator[] stoppingAnimators = activity.scaleAnimators;
                for (ObjectAnimator animator : stoppingAnimators) {
                    animator.cancel();
                }
                break;
            default:
                MainActivity mainActivity = this.owner.activity;
                mainActivity.container.setVisibility(0);
                ObjectAnimator[] startingAnimators = mainActivity.scaleAnimators;
                for (ObjectAnimator animator : startingAnimators) {
                    animator.start();
                }
                break;
        }
    }
}

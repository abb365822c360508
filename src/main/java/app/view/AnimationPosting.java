/*
 * Runs a task on a view's next animation frame.
 */
package app.view;

import android.view.View;

public final class AnimationPosting {
    public static void postOnAnimation(View view, Runnable action) {
        view.postOnAnimation(action);
    }
}

/*
 * Shows a detection level on the progress bar as a percentage on the UI thread, then reschedules
 * the activity's progressTask to run two seconds after this latest update.
 */
package app.snore;

import com.melleLin.snoredetect.MainActivity;

public final class ProgressUpdateTask implements Runnable {
    public final DetectListener owner;
    public final float progress;

    public ProgressUpdateTask(DetectListener owner, float progress) {
        this.owner = owner;
        this.progress = progress;
    }

    @Override
    public final void run() {
        // The cast truncates the result, so a level of 0.377 becomes 37; levels above 1 give
        // values above 100.
        int percent = (int) (this.progress * 100.0f);
        MainActivity activity = this.owner.activity;
        activity.progressBar.setProgress(percent);
        // restart the delayed progress task
        activity.handler.removeCallbacks(activity.progressTask);
        activity.handler.postDelayed(activity.progressTask, 2000L);
    }
}

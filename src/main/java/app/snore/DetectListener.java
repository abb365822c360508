/*
 * Receives detection callbacks from the sound SDK and turns them into UI updates. A detected snore
 * increments snoreCount, sends the status handler a detected message and schedules a revert five
 * seconds later. The level of each detection goes to the progress bar, and voice start and end
 * show or hide the animated container. Every change is handed over through the activity's handler
 * or runOnUiThread.
 */
package app.snore;

import android.os.Handler;

import com.melleLin.snoredetect.MainActivity;
import com.melleLin.speech.CryDetectListener;
import com.melleLin.speech.CryDetectListener2;
import com.melleLin.speech.VADListener;

public final class DetectListener implements CryDetectListener, CryDetectListener2, VADListener {
    public final MainActivity activity;

    public DetectListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCryDetect(long time, float score) {
        activity.snoreCount++;
        Handler handler = activity.statusView;
        handler.sendMessage(handler.obtainMessage(1, Boolean.TRUE));
        // Each detection posts its own revert, so closely spaced detections can each reset the
        // status to not-detected five seconds after them.
        handler.postDelayed(new DispatchRunnable(0, this), 5000L);
    }

    @Override
    public void onOnceDetect(long time, float score, float level) {
        activity.runOnUiThread(new ProgressUpdateTask(this, level));
    }

    @Override
    public void onVADData(long time, byte[] data, int length) {
    }

    @Override
    public void onVADEnd(long time) {
        activity.runOnUiThread(new AnimatorToggleTask(this, 0));
    }

    @Override
    public void onVADStart(long time) {
        activity.runOnUiThread(new AnimatorToggleTask(this, 1));
    }
}

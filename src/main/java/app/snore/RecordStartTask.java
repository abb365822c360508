/*
 * Runs one of two deferred actions on the activity, chosen by kind: it either clears the progress
 * bar or starts the recognizer, showing a short toast if starting fails.
 */
package app.snore;

import android.widget.Toast;

import com.melleLin.snoredetect.MainActivity;

public final class RecordStartTask implements Runnable {
    // 0 resets the progress bar, any other value starts recording
    public final int kind;
    public final MainActivity activity;

    public RecordStartTask(MainActivity activity, int kind) {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0:
                activity.progressBar.setProgress(0);
                break;
            default:
                try {
                    // Any exception from start() is caught here, so a failed start only shows the
                    // toast and never reaches the caller.
                    activity.recognizer.start();
                } catch (Exception e) {
                    Toast.makeText(activity, "启动录音失败，请重新打开应用", Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }
}

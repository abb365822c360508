package app.snore;

import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.widget.TextView;

import com.melleLin.snoredetect.MainActivity;

/**
 * Handles status messages with what == 1 and a Boolean payload: it writes the detection count into
 * the result text and, on a detection, plays the sound and turns the text green.
 */
public final class ResultHandler extends Handler {
    public final MainActivity activity;
    public final TextView resultText;

    public ResultHandler(MainActivity activity, TextView resultText) {
        this.activity = activity;
        this.resultText = resultText;
    }

    @Override
    public final void handleMessage(Message message) {
        if (message.what == 1) {
            // A message with what == 1 must carry a Boolean in obj; a null obj would throw when it
            // is unboxed below.
            Boolean detected = (Boolean) message.obj;
            String text = String.format("已识别到次数:%d, 鼾声识别中...", activity.snoreCount);
            // green while a detection is shown, black otherwise
            int color = Color.BLACK;
            if (detected) {
                text = String.format("已识别到次数:%d, 当前识别到鼾声...", activity.snoreCount);
                // Plays at full left and right volume with priority 1, no loop and normal rate,
                // once for each detected message.
                activity.soundPool.play(activity.soundId, 1.0f, 1.0f, 1, 0, 1.0f);
                color = Color.GREEN;
            }
            resultText.setText(text);
            resultText.setTextColor(color);
        }
        // Every message reaches the base handler, including the ones with what == 1 that were
        // handled above.
        super.handleMessage(message);
    }
}

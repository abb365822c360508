/*
 * Each microphone read blocks on a semaphore until the loop hands it a permit, so audio is
 * delivered in fixed steps. Each step releases one permit and gives the reading thread 40 ms of
 * real time. It then advances the main looper 250 ms and prints the report lines that changed.
 * Reads return at most STEP_BYTES and pad with zeros once the file runs out, which supplies the
 * trailing silence.
 */
package com.melleLin.snoredetect;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.Arrays;
import java.util.concurrent.Semaphore;

/**
 * The start, not a test: runs the main screen with Robolectric as the phone. The PCM file named by
 * -Dpcm (16 kHz mono 16-bit little-endian) is the microphone, followed by eight seconds of
 * silence; the main looper advances in step with the audio, and every change that the screen
 * shows is printed. Run: mvn -q test -Dtest=SnoreLauncher -Dpcm=FILE
 */
@RunWith(RobolectricTestRunner.class)
public class SnoreLauncher {
    /**
     * 16000 samples a second times 2 bytes is 32000 bytes a second, and a quarter of that is 8000.
     */
    private static final int STEP_BYTES = 8000; // 250 ms of audio
    /**
     * The last printed report, compared line by line with the next one.
     */
    private String shown = "";

    @Test
    public void run() throws Exception {
        byte[] pcm = Files.readAllBytes(Paths.get(System.getProperty("pcm")));
        Semaphore steps = new Semaphore(0);
        int[] position = {0};
        ShadowAudioRecord.setSourceProvider(record -> new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] buf, int offset, int size, boolean blocking) {
                // Waits for the loop's permit, so each read delivers one step of audio in time
                // with the simulated clock.
                steps.acquireUninterruptibly();
                int n = Math.min(size, STEP_BYTES);
                // Bytes still left in the file, clamped to 0 once position passes the end. The
                // rest of the n bytes are zeroed.
                int fromFile = Math.max(0, Math.min(n, pcm.length - position[0]));
                System.arraycopy(pcm, Math.min(position[0], pcm.length), buf, offset, fromFile);
                Arrays.fill(buf, offset + fromFile, offset + n, (byte) 0);
                // Position grows by n even past the file's end; the clamps above keep the copy
                // inside the array.
                position[0] += n;
                return n;
            }
        });
        ShadowEnvironment.addExternalDir("sdcard");
        // Animation frames then come as the clock advances, so the screen's clock follows the audio.
        ShadowChoreographer.setPaused(true);

        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        activity.onRequestPermissionsResult(1, new String[]{Manifest.permission.RECORD_AUDIO}, new int[]{PackageManager.PERMISSION_GRANTED});
        report(activity, 0);
        // Covers the file's length in milliseconds (32 bytes per ms) plus 8000 ms of silence, in
        // 250 ms steps.
        for (int ms = 250; ms <= pcm.length / 32 + 8000; ms += 250) {
            steps.release();
            // Real time for the reading thread to take its permit and process the step before the
            // looper advances.
            Thread.sleep(40);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
            report(activity, ms);
        }
        // Releases enough permits that reads still waiting, or made while the screen shuts down,
        // do not block.
        steps.release(Integer.MAX_VALUE / 2);
        controller.pause().stop().destroy();
        System.out.println("screen closed; snores counted: " + activity.snoreCount);
    }

    private void report(MainActivity activity, int ms) {
        TextView text = activity.findViewById(R.id.wpm_text_view);
        int color = text.getCurrentTextColor();
        String now = "text \"" + text.getText() + "\" in " + (color == 0xFF00FF00 ? "green" : color == 0xFF000000 ? "black" : Integer.toHexString(color))
                + "\nprogress " + activity.progressBar.getProgress()
                + "\nbars " + (activity.container.getVisibility() == View.VISIBLE ? "shown" : "hidden")
                + "\ntoast " + ShadowToast.getTextOfLatestToast()
                + "\nsound played " + (activity.soundPool == null ? 0 : shadowOf(activity.soundPool).getResourcePlaybacks(R.raw.xiaoshui).size()) + " times";
        // Prints only the lines that differ from the previous report, each prefixed with the time
        // in seconds; shown then becomes the new baseline.
        String[] before = shown.split("\n");
        String[] lines = now.split("\n");
        for (int i = 0; i < lines.length; i++) {
            if (i >= before.length || !lines[i].equals(before[i])) {
                System.out.printf("%7.2f s  %s%n", ms / 1000.0, lines[i]);
            }
        }
        shown = now;
    }
}

/*
 * Robolectric tests of MainActivity, which counts snores heard through the TestAudio microphone.
 * Tests open the screen and answer its record-audio request. They then feed PCM and drive the main
 * looper until the bars container shows and hides. Finally they check the counter, the status text
 * and its colour, the progress bar and the sound playbacks. Separate tests cover the missing
 * all-files-access path, the denied-permission path, and pausing and resuming the listening.
 */
package com.melleLin.snoredetect;

import static com.melleLin.TestAudio.await;
import static com.melleLin.TestAudio.concat;
import static com.melleLin.TestAudio.silence;
import static com.melleLin.TestAudio.snore;
import static com.melleLin.TestAudio.whistle;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AppOpsManager;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.os.Process;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import app.snore.RecordStartTask;

import com.melleLin.TestAudio;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Plugged in per test instance, so every AudioRecord in a test reads a fresh buffer.
     */
    private final TestAudio mic = new TestAudio().plug();
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    @Before
    public void giveStorage() {
        // Gives the screen external storage before any test opens it.
        ShadowEnvironment.addExternalDir("sdcard");
    }

    @After
    public void close() {
        // Destroys a screen a test left alive. One already destroyed, as at the end of the pause
        // test, is left alone.
        if (activity != null && !activity.isDestroyed()) {
            controller.pause().stop().destroy();
        }
    }

    /** Opens the screen and answers its record-audio request with the given result. */
    private void open(int grant) {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        // setup is expected to have requested RECORD_AUDIO already. On a grant, the permission is
        // given to the application before the result arrives, so the screen's own permission check
        // agrees with the result.
        assertEquals(Manifest.permission.RECORD_AUDIO, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        if (grant == PackageManager.PERMISSION_GRANTED) {
            shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        }
        activity.onRequestPermissionsResult(1, new String[]{Manifest.permission.RECORD_AUDIO}, new int[]{grant});
    }

    private String text() {
        return ((TextView) activity.findViewById(R.id.wpm_text_view)).getText().toString();
    }

    private int color() {
        return ((TextView) activity.findViewById(R.id.wpm_text_view)).getCurrentTextColor();
    }

    /** Plays one sound, seeing the bars shown while it lasts and hidden after its silence. */
    private void sound(byte[] pcm) {
        mic.feed(pcm);
        // Waiting for the bars to show, and then to hide after 1200 ms of silence, separates one
        // detected sound from the next.
        await(() -> activity.container.getVisibility() == View.VISIBLE);
        mic.feed(silence(1200));
        await(() -> activity.container.getVisibility() == View.GONE);
    }

    private void idleFor(int ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    @Test
    public void opensTheScreen() {
        controller = Robolectric.buildActivity(MainActivity.class).create();
        activity = controller.get();
        assertEquals(View.GONE, activity.container.getVisibility());
        // Only create runs here, so these assertions see only what onCreate built, before any
        // permission answer.
        assertEquals(3, activity.scaleAnimators.length);
        assertEquals(500, activity.scaleAnimators[2].getDuration());
        assertEquals(100, activity.progressBar.getMax());
        assertTrue(activity.soundId > 0);

        // A restart that throws, here for want of a recognizer, only shows the toast.
        new RecordStartTask(activity, 1).run();
        assertEquals("启动录音失败，请重新打开应用", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void withoutAllFilesAccessOpensTheSettings() {
        // With all-files access denied, the screen is expected to open that settings page instead
        // of asking for record audio.
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(AppOpsManager.class))
                .setMode(AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE, Process.myUid(), "com.melleLin.snoredetect", AppOpsManager.MODE_ERRORED);
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        assertEquals(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION, shadowOf(activity).getNextStartedActivity().getAction());
        assertNull(shadowOf(activity).getLastRequestedPermission());
    }

    @Test
    public void recordPermissionDeniedClosesTheScreen() {
        open(PackageManager.PERMISSION_DENIED);
        assertEquals("需要录音权限才能使用此功能", ShadowToast.getTextOfLatestToast());
        // A denied request is expected to toast, finish the screen and never create a recognizer.
        assertTrue(activity.isFinishing());
        assertNull(activity.recognizer);
    }

    @Test
    public void countsSnoresFromTheMicrophone() throws Exception {
        open(PackageManager.PERMISSION_GRANTED);
        assertNotNull(activity.recognizer);
        // The model is expected to be copied byte for byte from the assets into snoredetect under
        // the files directory.
        assertArrayEquals(Files.readAllBytes(new File("src/main/assets/mel_snore.mymodel").toPath()),
                Files.readAllBytes(new File(activity.getFilesDir(), "snoredetect/mel_snore.mymodel").toPath()));

        // One 800 ms snore is expected to count once, turn the text green (0xFF00FF00), play the
        // sound once and push the progress past 60 of 100.
        sound(concat(silence(300), snore(800)));
        assertEquals(1, activity.snoreCount);
        assertEquals("已识别到次数:1, 当前识别到鼾声...", text());
        assertEquals(0xFF00FF00, color());
        assertEquals(1, shadowOf(activity.soundPool).getResourcePlaybacks(R.raw.xiaoshui).size());
        assertTrue(activity.progressBar.getProgress() > 60);
        // After two more seconds the progress is expected back at 0. Three seconds after that, the
        // text returns to the listening message in black.
        idleFor(2000);
        assertEquals(0, activity.progressBar.getProgress());
        idleFor(3000);
        assertEquals("已识别到次数:1, 鼾声识别中...", text());
        assertEquals(0xFF000000, color());

        sound(snore(800));
        assertEquals("已识别到次数:2, 当前识别到鼾声...", text());
        assertEquals(2, shadowOf(activity.soundPool).getResourcePlaybacks(R.raw.xiaoshui).size());

        // The high whistle is expected to count nothing and leave the progress at 0.
        sound(whistle(800));
        assertEquals(2, activity.snoreCount);
        assertEquals(0, activity.progressBar.getProgress());
    }

    @Test
    public void pauseStopsListeningAndResumeRestartsIt() throws Exception {
        open(PackageManager.PERMISSION_GRANTED);
        // While paused, a snore and its silence are fed, and real time is given for any reading
        // thread. The test expects nothing counted and the bars still hidden.
        controller.pause();
        mic.feed(concat(snore(800), silence(1200)));
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, activity.snoreCount);
        assertEquals(View.GONE, activity.container.getVisibility());

        // Skips the audio fed while paused so the resumed reader does not pick it up. The 500 ms
        // idle lets the restart happen before the next sound.
        mic.clear();
        controller.resume();
        idleFor(500);
        sound(snore(800));
        assertEquals(1, activity.snoreCount);

        // Closed within half a second of a resume, the screen does not start listening again.
        controller.pause().resume().pause().stop().destroy();
        // The destroyed screen is expected to have released its sound pool.
        assertNull(activity.soundPool);
        int[] opened = {0};
        // A new provider counts opened records. After the clock passes the half second and the
        // worker gets 100 ms of real time, none should have been opened.
        ShadowAudioRecord.setSourceProvider(record -> {
            opened[0]++;
            return mic;
        });
        idleFor(500);
        Thread.sleep(100);
        assertEquals(0, opened[0]);
    }
}

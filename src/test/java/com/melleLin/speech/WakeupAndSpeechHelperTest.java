/*
 * Drives WakeupAndSpeechHelper through wakeups, VAD segments and timeouts, either by feeding
 * synthetic audio to a running recognizer or by calling the helper's callbacks directly, and
 * records each outcome as a string in results. With logging on, tests also read back the pcm files
 * and recog.log lines that the log proxy writes into a temporary folder. The last test checks that
 * PcmRecorder with logging saves exactly the bytes it reads.
 */
package com.melleLin.speech;

import static com.melleLin.TestAudio.await;
import static com.melleLin.TestAudio.concat;
import static com.melleLin.TestAudio.silence;
import static com.melleLin.TestAudio.snore;
import static com.melleLin.TestAudio.whistle;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.melleLin.PcmRecorder;
import com.melleLin.TestAudio;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WakeupAndSpeechHelperTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Filled in callback order by both listeners, so each assertion checks sequence as well as
     * content.
     */
    private final List<String> results = new ArrayList<>();
    private byte[] speech;
    private SpeechRecognizer recognizer;
    private WakeupAndSpeechHelper helper;

    /** A helper whose caller starts listening for speech on every wakeup, as an app would. */
    private void helper(boolean log, int seconds) throws Exception {
        // The two modes are OR-ed so one recognizer reports both wakeups and VAD segments. seconds
        // caps the kept utterance at 16000 samples × 2 bytes per second: with 1 it is 32000 bytes.
        recognizer = new SpeechRecognizer(SpeechRecognizer.RECOGNIZE_MODE_WAKEUP | SpeechRecognizer.RECOGNIZE_MODE_VAD, 16000, log);
        if (log) {
            // Points the proxy's output directory and wakeup log into the temporary folder, so the
            // tests can read the files back.
            recognizer.logListenerProxy.dir = tmp.getRoot() + "/";
            recognizer.logListenerProxy.wakeupLog = new FileWriter(tmp.newFile("recog.log"));
        }
        helper = new WakeupAndSpeechHelper(recognizer, seconds);
        helper.setWakeupListener((time, length, score) -> {
            helper.startWaitSpeech();
            // startSpeech's result counts wakeups from 1 here, and speechTimeOut takes that number
            // later.
            results.add("listening " + helper.startSpeech());
        });
        helper.setWakeupAndSpeechListener(new WakeupAndSpeechListener() {
            public void onSpeechOK(long start, long end, byte[] bytes, int len) {
                // bytes may be longer than len, so only the first len bytes are kept.
                speech = Arrays.copyOf(bytes, len);
                results.add("ok " + start + ".." + end);
            }

            public void onSpeechFail() {
                results.add("fail");
            }
        });
    }

    @After
    public void release() {
        // Tests that drive the helper without building a recognizer leave this null.
        if (recognizer != null) {
            recognizer.release();
        }
    }

    @Test
    public void capturesTheUtteranceAfterAWakeup() throws Exception {
        helper(true, 2);
        recognizer.setVADMaxGapsilence(300);
        // Wake word 200..700 ms closes at 990 ms; the utterance 1100..2100 ms, led by the 100 ms
        // of silence before it, closes at 2390 ms.
        byte[] audio = concat(silence(200), whistle(500), silence(400), snore(1000), silence(400));
        recognizer.writeBuf(audio, audio.length);
        recognizer.start();
        // Recognition runs after start() on its own, so the test waits until both results arrive.
        await(() -> results.size() == 2);

        assertEquals(List.of("listening 1", "ok 1000..2390"), results);
        // At 32 bytes per ms, bytes 32000..76800 span 1000..2400 ms of the input.
        assertArrayEquals(Arrays.copyOfRange(audio, 32000, 76800), speech);
        String id = tmp.getRoot() + "/" + recognizer.logListenerProxy.myid;
        assertArrayEquals(speech, Files.readAllBytes(new File(id + ".speech1.pcm").toPath()));
        assertArrayEquals(speech, Files.readAllBytes(new File(id + ".vad2.pcm").toPath()));
        List<String> log = Files.readAllLines(new File(tmp.getRoot(), "recog.log").toPath());
        // The wake-word segment is logged as a wakeup, the utterance after it as a failed
        // wakeup/keyword.
        assertTrue(log.get(0), log.get(0).matches(".*\\.vad1\\.pcm wakeup\\(1\\) ok .* \\(filler\\)"));
        assertTrue(log.get(1), log.get(1).endsWith(".vad2.pcm wakeup/keyword fail "));
    }

    @Test
    public void failsAShortUtteranceThatTimedOut() throws Exception {
        helper(false, 2);
        // Replays a wakeup and a 100 ms segment (3200 bytes at 32 per ms) without any audio.
        helper.onWakeUp(990, 25600, 0.5f);
        helper.onVADStart(1000);
        helper.onVADData(1000, new byte[3200], 3200);
        // Inside a segment the timeout waits for its end, which then fails for want of speech.
        helper.speechTimeOut(1);
        assertEquals(List.of("listening 1"), results);
        helper.onVADEnd(1100);
        assertEquals(List.of("listening 1", "fail"), results);
    }

    @Test
    public void endsEarlyWhenTheBufferIsFull() throws Exception {
        helper(false, 1);
        helper.onWakeUp(990, 25600, 0.5f);
        helper.onVADStart(1000);
        // 40000 bytes exceed the 32000-byte cap for one second, so the helper reports ok before
        // any VAD end and keeps only the first 32000 bytes.
        helper.onVADData(1000, new byte[40000], 40000);
        assertTrue(results.get(1).startsWith("ok 1000.."));
        assertEquals(32000, speech.length);
    }

    @Test
    public void ignoresTheTimeoutOfAnOlderWakeup() throws Exception {
        helper(false, 2);
        helper.onWakeUp(990, 25600, 0.5f);
        // The second wakeup starts speech 2; the timeout for speech 1 then no longer applies and
        // is ignored.
        helper.onWakeUp(1990, 25600, 0.5f);
        helper.speechTimeOut(1);
        assertEquals(List.of("listening 1", "listening 2"), results);
        helper.speechTimeOut(2);
        assertEquals(List.of("listening 1", "listening 2", "fail"), results);
    }

    @Test
    public void logsCryDetectionsAndQuietSegments() throws Exception {
        helper(true, 2);
        WakeupLogListenerProxy proxy = recognizer.logListenerProxy;
        byte[] snoring = snore(1200);
        proxy.onVADStart(0);
        proxy.onVADData(0, snoring, snoring.length);
        // A cry detection inside the first segment makes its log line crydetect with the score,
        // not a wakeup line.
        proxy.onCryDetect(300, 1.0f);
        proxy.onVADEnd(1200);
        proxy.onVADStart(2000);
        // A second, silent 100 ms segment is logged as wakeup/keyword fail (filler).
        proxy.onVADData(2000, new byte[3200], 3200);
        proxy.onVADEnd(2100);

        // myid names every file the proxy writes for this recognizer.
        String id = proxy.myid + "";
        assertEquals(List.of(id + ".vad1.pcm crydetect ok 1.000000 ", id + ".vad2.pcm wakeup/keyword fail (filler)"),
                Files.readAllLines(new File(tmp.getRoot(), "recog.log").toPath()));
        assertArrayEquals(snoring, Files.readAllBytes(new File(tmp.getRoot(), id + ".vad1.pcm").toPath()));
    }

    @Test
    public void recorderLogsWhatItReads() throws Exception {
        TestAudio mic = new TestAudio().plug();
        byte[] audio = concat(snore(300), whistle(300));
        // The fake microphone holds these 600 ms of audio for the recorder to read.
        mic.feed(audio);
        ByteArrayOutputStream read = new ByteArrayOutputStream();
        PcmRecorder recorder = new PcmRecorder(16000, true) {
            public void onRecordBuf(byte[] buf, int n) {
                read.write(buf, 0, n);
            }
        };
        recorder.start();
        // The recorder reads on its own, so the test waits until every fed byte has arrived.
        await(() -> read.size() == audio.length);
        recorder.stop();
        // The recorder's log files start with adata_; the newest by modification time is the one
        // from this run.
        File newest = Arrays.stream(new File("/sdcard/wave").listFiles((dir, name) -> name.startsWith("adata_")))
                .max(Comparator.comparingLong(File::lastModified)).get();
        assertArrayEquals(audio, Files.readAllBytes(newest.toPath()));
    }
}

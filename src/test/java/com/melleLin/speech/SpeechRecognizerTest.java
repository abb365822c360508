/*
 * Checks that a recognizer built with logging on sends raw onVAD2 callbacks through its log proxy,
 * which turns them into start, data and end events for the app's listener.
 */
package com.melleLin.speech;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SpeechRecognizerTest {
    @Test
    public void segmentsVADCallbacksThroughTheLogProxy() {
        SpeechRecognizer recognizer = new SpeechRecognizer(SpeechRecognizer.RECOGNIZE_MODE_VAD, 16000, true);
        List<String> events = new ArrayList<>();
        recognizer.setVADListener(new VADListener() {
            public void onVADStart(long time) {
                events.add("start " + time);
            }

            public void onVADData(long time, byte[] data, int length) {
                events.add("data " + length);
            }

            public void onVADEnd(long time) {
                events.add("end " + time);
            }
        });
        // With logging on, setVADListener stores the log proxy rather than the given listener, so
        // every event below passes through it.
        assertSame(recognizer.logListenerProxy, recognizer.vadListener);

        // The first chunk both opens a segment (start 10) and delivers its 320 bytes.
        recognizer.onVAD2(10, new byte[320], 320);
        recognizer.onVAD2(20, new byte[320], 320);
        // A null, zero-length chunk closes the open segment; the repeat at 40 finds none open, so
        // end is reported once.
        recognizer.onVAD2(30, null, 0);
        recognizer.onVAD2(40, null, 0);
        assertEquals(List.of("start 10", "data 320", "data 320", "end 30"), events);
        recognizer.release();
    }
}

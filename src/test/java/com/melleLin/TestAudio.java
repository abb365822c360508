/*
 * Test microphone and PCM builders. Tests build buffers from tones and silence and append them to
 * one growing buffer with feed. Every AudioRecord reads from that buffer through readInByteArray,
 * which returns unread bytes or, when there are none, sleeps briefly and returns 0. await then
 * drives the main looper until the screen has reacted to what was read.
 */
package com.melleLin;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.robolectric.shadows.ShadowAudioRecord;

import java.io.ByteArrayOutputStream;
import java.util.function.BooleanSupplier;

/**
 * Test audio at 16 kHz, 16-bit little-endian mono: low-pitched snore bursts, a high whistle and
 * silence, and a microphone that plays what a test feeds it.
 */
public final class TestAudio implements ShadowAudioRecord.AudioRecordSource {
    private final ByteArrayOutputStream pending = new ByteArrayOutputStream();
    private int readPos;

    public static byte[] snore(int ms) {
        return tone(110, ms);
    }

    public static byte[] whistle(int ms) {
        return tone(2500, ms);
    }

    public static byte[] silence(int ms) {
        // 32 bytes per millisecond: 16000 samples a second times 2 bytes, divided by 1000. For
        // example, 800 ms is 25600 bytes.
        return new byte[ms * 32];
    }

    private static byte[] tone(int hz, int ms) {
        byte[] pcm = new byte[ms * 32];
        for (int i = 0; i < pcm.length / 2; i++) {
            // An amplitude of 9000 stays inside the signed 16-bit range. The low byte is stored
            // first, then the high byte after the shift.
            short s = (short) (9000 * Math.sin(2 * Math.PI * hz * i / 16000.0));
            pcm[2 * i] = (byte) s;
            pcm[2 * i + 1] = (byte) (s >> 8);
        }
        return pcm;
    }

    public static byte[] concat(byte[]... parts) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (byte[] part : parts) {
            out.write(part, 0, part.length);
        }
        return out.toByteArray();
    }

    /** Becomes the microphone of every AudioRecord made from now on. */
    public TestAudio plug() {
        // The provider returns this same object for each record, so every recorder shares one read
        // position and one buffer.
        ShadowAudioRecord.setSourceProvider(record -> this);
        return this;
    }

    public synchronized void feed(byte[] pcm) {
        pending.write(pcm, 0, pcm.length);
    }

    public synchronized void clear() {
        // Skips everything fed so far instead of discarding it, so bytes fed later are read from
        // the new position.
        readPos = pending.size();
    }

    @Override
    public int readInByteArray(byte[] buf, int offset, int size, boolean blocking) {
        synchronized (this) {
            // Copies the whole buffer on each read. n is capped both by the request and by what
            // remains after readPos.
            byte[] all = pending.toByteArray();
            int n = Math.min(size, all.length - readPos);
            if (n > 0) {
                System.arraycopy(all, readPos, buf, offset, n);
                readPos += n;
                return n;
            }
        }
        // With nothing unread, the sleep happens outside the lock so feed is not held up, and 0 is
        // returned instead of waiting for data.
        try {
            Thread.sleep(2);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        return 0;
    }

    /** Runs the main looper's due tasks until the condition holds, for about ten seconds at most. */
    public static void await(BooleanSupplier condition) {
        for (int tries = 0; ; tries++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            // The condition is checked before the limit, so a condition first met on the last try
            // still passes.
            if (tries == 2000) {
                throw new AssertionError("condition not reached");
            }
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}

/*
 * Result of one WakeupAndSpeechHelper cycle: the captured speech, or a failure.
 */
package com.melleLin.speech;

public interface WakeupAndSpeechListener {
    void onSpeechOK(long start, long end, byte[] speech, int speechLen);

    void onSpeechFail();
}

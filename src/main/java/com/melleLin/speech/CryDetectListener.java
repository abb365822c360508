/*
 * Callback receiving a timestamp and one score from SpeechRecognizer.onCryDetect.
 */
package com.melleLin.speech;

public interface CryDetectListener {
    void onCryDetect(long timestamp, float score);
}

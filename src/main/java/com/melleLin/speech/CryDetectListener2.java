/*
 * Callback receiving a timestamp and two scores from SpeechRecognizer.onCryDetect2.
 */
package com.melleLin.speech;

public interface CryDetectListener2 {
    void onOnceDetect(long timestamp, float score1, float score2);
}

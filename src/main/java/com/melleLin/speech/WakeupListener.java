/*
 * Callback receiving a timestamp, the woken segment's length and a score from
 * SpeechRecognizer.onWakeUp.
 */
package com.melleLin.speech;

public interface WakeupListener {
    void onWakeUp(long time, long originLen, float originAngle);
}

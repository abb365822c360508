/*
 * Callback receiving keyword index, text, timestamp, duration and confidence from
 * SpeechRecognizer.onKeyword.
 */
package com.melleLin.speech;

public interface KeywordListener {
    void onKeyword(int id, String keyword, long timestamp, long duration, float confidence);
}

/*
 * Callback receiving PCM bytes and their valid length from SpeechRecognizer.onFinalData.
 */
package com.melleLin.speech;

public interface DataListener {
    void onData(byte[] data, int size);
}

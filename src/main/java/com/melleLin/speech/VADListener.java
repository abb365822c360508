/*
 * Callbacks for one voice-activity segment, made by SpeechRecognizer.onVAD2: a start, its PCM
 * data, and an end.
 */
package com.melleLin.speech;

public interface VADListener {
    void onVADStart(long time);

    void onVADData(long time, byte[] data, int length);

    void onVADEnd(long time);
}

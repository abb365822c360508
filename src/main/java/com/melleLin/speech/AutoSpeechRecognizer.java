/*
 * Adds microphone capture to SpeechRecognizer. An inner PcmRecorder subclass forwards every
 * recorded buffer to the native writeBuf. start, stop and release drive that recorder together
 * with the native engine, recorder first.
 */
package com.melleLin.speech;

import com.melleLin.PcmRecorder;

public class AutoSpeechRecognizer extends SpeechRecognizer {
    MyAndroidRecorder recorder;
    private boolean logPCM = false;

    public AutoSpeechRecognizer(int mode) {
        super(mode);
        recorder = new MyAndroidRecorder(16000, false);
    }

    public AutoSpeechRecognizer(int mode, int sampleRate) {
        super(mode, sampleRate);
        recorder = new MyAndroidRecorder(sampleRate, false);
    }

    public AutoSpeechRecognizer(int mode, int sampleRate, boolean logPCM) {
        super(mode, sampleRate, logPCM);
        this.logPCM = logPCM;
        recorder = new MyAndroidRecorder(sampleRate, logPCM);
    }

    @Override
    public void release() {
        // Stopping the recorder waits for its thread to exit, so no writeBuf call arrives after
        // the native side is released.
        recorder.stop();
        super.release();
    }

    @Override
    public void start() {
        // Skips restarting a recorder that is already running. PcmRecorder.start also returns
        // early in that case.
        if (recorder.isStopped())
            recorder.start();
        super.start();
    }

    @Override
    public void stop() {
        recorder.stop();
        super.stop();
    }

    public class MyAndroidRecorder extends PcmRecorder{
        public MyAndroidRecorder(int sampleRate, boolean logPCM) {
            super(sampleRate, logPCM);
        }

        @Override
        public void onRecordBuf(byte[] tmpBuf,int nread) {
            // Runs on the recording thread. The two-argument writeBuf forwards with offset 0.
            AutoSpeechRecognizer.super.writeBuf(tmpBuf, nread);
        }
    }
}
